/*
 * Shows the car-mode trips from LocationChangeService.CarList in a FancyCoverFlow carousel and
 * keeps the shared map manager in step with the current item. When an ItemSmallCM becomes current,
 * the fragment binds that card's views and starts reverse geocoding for any start or end address
 * that is still null. It then either plays through the trip's pictures or hands the speed label to
 * the map manager. Playback is a Handler loop: each handled PLAY message loads one picture,
 * updates the card text and moves a map marker, and the end of the picture's animation posts the
 * next PLAY. switchStop and the playGen counter end the loop. It is stopped when the fragment is
 * hidden, stopped or destroyed, or when the carousel is hidden.
 */
package com.belroria.lutu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.CarModeAdapter;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.GPSSpeed;
import com.belroria.lutu.entity.ItemDetailPic;
import com.belroria.lutu.imp.FancyCoverFlowItemChange;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.ui.WebActivity;
import com.belroria.lutu.utils.GeocoderUtil;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.ItemSmallCM;

import java.util.LinkedList;

import org.altalin.widget.GFragment;
import org.altalin.widget.TextViewDesc;

public class FCarMode extends GFragment implements GeocoderUtil.OnGeocodeSearchListenerResult {
    private View view;
    private String TAG = "FCarMode";
    private FancyCoverFlow fancyCoverFlow;
    /**
     * Index last reported by onFlowItemChange, or -1 before any change; onHiddenChanged uses -1 to
     * fall back to car_pos or 0.
     */
    private int pos = -1;
    private CarModeAdapter carModeAdapter;
    private LinkedList<Item> linkedList;
    /**
     * Points sent to the geocoder for the current item; each stays null when that address is
     * already known, so getRegeocodeAddress ignores it.
     */
    private LatLonPoint startLatlon;
    private LatLonPoint endLatlon;
    private GeocoderUtil geocoderUtil;
    /**
     * Card view of the current item; switchPlay does nothing while it is null.
     */
    private View selectView;
    private ImageView imageView;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private TextView tv_num;
    private TextViewDesc tv_time;
    private TextView tv_speed;
    private TextView direction;
    private LinkedList<ItemDetailPic> itemDetailPics;
    /**
     * Index of the next picture to show in itemDetailPics; handleMessage wraps it to 0.
     */
    private int i;
    public static final int PLAY = 100;
    private boolean stop = false;
    /**
     * Generation counter raised by every switchPlay and switchStop; an animation callback posts
     * the next PLAY only if the value it captured is still current, so a loop started earlier ends
     * once playback restarts or stops.
     */
    private int playGen;
    private ItemSmallCM itemSmallCM;
    /**
     * marker is the one placed for the picture just shown; lastMarker is removed when the next one
     * is placed, so at most one playback marker stays on the map.
     */
    private Marker marker, lastMarker;
    private TextView tv_start;
    private TextView tv_stop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.f_mode, container, false);
        fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.gallery_flow);
        imageLoader = ImageLoader.getInstance();
        // Failed loads show image_error; pictures are cached on disk only, and RGB_565 uses two
        // bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image_error)
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        geocoderUtil = GeocoderUtil.getInstance(mContext);
        linkedList = LocationChangeService.CarList;
        carModeAdapter = new CarModeAdapter(mContext, linkedList);
        fancyCoverFlow.setAdapter(carModeAdapter);
        Local.G_ADAPTER = carModeAdapter;
        // getArguments() must be non-null; a missing "showFirst" reads as false.
        boolean show = getArguments().getBoolean("showFirst");
        // A null or empty list hides the carousel. Otherwise it is hidden only when showFirst is
        // false, and REFRESH is set true in exactly that case.
        if (linkedList == null || (linkedList != null && linkedList.size() == 0)) {
            fancyCoverFlow.setVisibility(View.GONE);
        } else {
            if (!show) {
                fancyCoverFlow.setVisibility(View.GONE);
            }
            Local.REFRESH = !show;
        }
        // car_pos is used only when it is below the list size.
        if (show && linkedList != null && LocationChangeService.car_pos < linkedList.size()) {
            scrollToItem(LocationChangeService.car_pos);
        }
        // Type code 2001 with false here; onHiddenChanged passes true with the same code.
        Local.G_MAP_MGR.showMapItems(linkedList, 2001, false);
        fancyCoverFlow.setonFlowItemChange(new FancyCoverFlowItemChange() {
            @Override
            public void onFlowItemChange(View view, int position) {
                pos = position;
                if (Local.REFRESH) {
                    Local.REFRESH = false;
                }
                selectView = view;
                imageView = (ImageView) view.findViewById(R.id.imageViewPreview);
                tv_num = (TextView) view.findViewById(R.id.tv_num);
                tv_time = (TextViewDesc) view.findViewById(R.id.textViewTM);
                tv_speed = (TextView) view.findViewById(R.id.textViewASpeed);
                direction = (TextView) view.findViewById(R.id.textViewDirection);
                tv_start = (TextView) view.findViewById(R.id.textViewAddrStart);
                tv_stop = (TextView) view.findViewById(R.id.textViewAddrStop);
                Item itemX = linkedList.get(position);

                if (itemX instanceof ItemSmallCM) {
                    itemSmallCM = (ItemSmallCM) linkedList.get(position);
                    // Both points are cleared so that only points requested for this item can
                    // match in getRegeocodeAddress.
                    startLatlon = null;
                    endLatlon = null;
                    if (itemSmallCM.startAddress == null) {
                        // The start point is the first GPS fix of lstGPS and the end point the
                        // last; lstGPS must be non-empty, since LinkedList.getFirst and getLast
                        // throw on an empty list.
                        GPSSpeed startGPS = ((ItemSmallCM) linkedList.get(position)).lstGPS.getFirst();
                        startLatlon = new LatLonPoint(startGPS.GPS.latitude, startGPS.GPS.longitude);
                        geocoderUtil.getAddressListener(startLatlon);
                        geocoderUtil.setOnGeocodeSearchListenerResult(FCarMode.this);
                    }
                    if (itemSmallCM.endAddress == null) {
                        GPSSpeed endGPS = ((ItemSmallCM) linkedList.get(position)).lstGPS.getLast();
                        endLatlon = new LatLonPoint(endGPS.GPS.latitude, endGPS.GPS.longitude);
                        geocoderUtil.getAddressListener(endLatlon);
                        geocoderUtil.setOnGeocodeSearchListenerResult(FCarMode.this);
                    }

                    itemDetailPics = ((ItemSmallCM) linkedList.get(position)).itemDetailPics;
                    // Any loop and markers left from the previous item are cleared, and i is reset
                    // so playback begins at the first picture.
                    switchStop();
                    i = 0;
                    // Playback needs at least two pictures; with one picture or none the card
                    // shows speed instead, even though switchPlay alone would accept one.
                    if (itemDetailPics != null && itemDetailPics.size() > 1) {
                        //播放途径图片
                        Local.G_MAP_MGR.isShowSpeed = false;
                        switchPlay();
                    } else {
                        //显示速度
                        Local.G_MAP_MGR.isShowSpeed = true;
                        Local.G_MAP_MGR.tv_item_speed = tv_speed;
                    }
                    Local.G_MAP_MGR.onScrollToMapItem(position);
                }
            }
        });
        // A click in range on an item with pictures goes to FMain.setOnItemClick; without pictures
        // it opens WebActivity.
        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < linkedList.size()) {
                    Item itemX = linkedList.get(position);
                    if (itemX instanceof ItemSmallCM) {
                        if (Local.REFRESH) {
                            Local.REFRESH = false;
                        }
                        LinkedList<ItemDetailPic> list = ((ItemSmallCM) linkedList.get(position)).itemDetailPics;
                        if (list != null && list.size() > 0) {
                            FMain.setOnItemClick(linkedList.get(position));
                        } else {
                            startActivity(new Intent(mContext, WebActivity.class));
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires a bound card and at least one picture. Raising playGen orphans any pending
     * animation callback from an earlier loop, and removeMessages drops a queued PLAY, so one
     * message drives the loop. i is not reset here, so calling this after switchStop resumes at
     * the next picture.
     */
    public void switchPlay() {
        if (selectView != null && itemDetailPics != null && itemDetailPics.size() > 0) {
            stop = false;
            playGen++;
            handler.removeMessages(PLAY);
            handler.sendEmptyMessage(PLAY);
        }
    }

    /**
     * Marks playback stopped, invalidates the current generation, drops any queued PLAY, and
     * removes both playback markers from the map.
     */
    public void switchStop() {
        stop = true;
        playGen++;
        handler.removeMessages(PLAY);
        if (marker != null)
            marker.remove();
        if (lastMarker != null)
            lastMarker.remove();
    }

    /**
     * Makes the carousel visible first. If the index is already current, playback and map focus
     * are restarted directly; otherwise only setSelection is called.
     */
    public void scrollToItem(int position) {
        if (getVisibilityFromBottom() == View.GONE) {
            setVisibilityToBottom(View.VISIBLE);
        }
        if (pos == position) {
            if (Local.REFRESH) {
                Local.REFRESH = false;
            }
            switchPlay();
            Local.G_MAP_MGR.onScrollToMapItem(position);
        } else {
            fancyCoverFlow.setSelection(position);
        }
    }

    public void setVisibilityToBottom(int visibility) {
        setVisibilityAnimation(visibility, fancyCoverFlow);
        // Hiding the carousel also ends playback.
        if (visibility == View.GONE) {
            switchStop();
        }
    }

    public int getVisibilityFromBottom() {
        return fancyCoverFlow.getVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            switchStop();
        } else {
            // The list reference and G_ADAPTER are read again each time the fragment is shown.
            linkedList = LocationChangeService.CarList;
            Local.G_ADAPTER = carModeAdapter;
            Local.G_MAP_MGR.showMapItems(linkedList, 2001, true);
            if ((linkedList == null || linkedList.size() == 0) && carModeAdapter != null) {
                fancyCoverFlow.setVisibility(View.GONE);
            } else if (carModeAdapter != null) {
                // The target is pos once one is chosen, else car_pos if it is in range, else 0;
                // for example, pos -1, car_pos 5 and a size of 3 give scrollToItem(0).
                if (pos < 0 && LocationChangeService.car_pos < linkedList.size()) {
                    scrollToItem(LocationChangeService.car_pos);
                } else if (pos < 0) {
                    scrollToItem(0);
                } else {
                    scrollToItem(pos);
                }
            }
            // This acts only if a card is bound and the current item has pictures.
            switchPlay();
        }
    }

    /**
     * Each PLAY shows picture i. The picture loads asynchronously, while the card text and the
     * marker update at once. The next PLAY is posted only when the wave_scale animation ends, so
     * the pace is the load time plus the animation length.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (imageView != null && !stop) {
                // The index wraps here, so playback resumes from the start after
                // the last picture.
                if (i >= itemDetailPics.size()) {
                    i = 0;
                }
                if (!stop) {
                    // Captured so that the animation callback can tell whether this loop is still
                    // the current one.
                    final int gen = playGen;
                    final ItemDetailPic itemDetailPic = itemDetailPics.get(i);
                    String sUrl = itemDetailPic.sUrl;
                    final LatLng latLng = itemDetailPic.gps;
                    // The picture is decoded at a 320x180 target size.
                    ImageSize mImageSize = new ImageSize(320, 180);
                    imageLoader.loadImage(sUrl, mImageSize, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            imageView.setImageBitmap(loadedImage);
                            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.wave_scale);
                            imageView.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    if (gen == playGen)
                                        handler.sendEmptyMessage(PLAY);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    });
                    if(tv_num!=null)
                        tv_num.setText((i + 1) + "");
                    tv_speed.setText(Local.getSpeed(itemDetailPic.is));
                    Integer directionResID = Local.getDirectionByBearing(itemDetailPic.fBearing);
                    direction.setText(directionResID);
                    // The description is built from the picture's time, its location and the
                    // user's located city GPS.
                    final String s = Local.getDesc(itemDetailPic.t, latLng, Deeper.getInstance().mUser.getLocatedCityGPS());
                    tv_time.setTextEx(s);
                    int id;
                    // rt of 1 takes the picture icon; any other value takes the video icon.
                    if (itemDetailPics.get(i).rt == 1) {
                        id = R.drawable.main_pic_anno_selected;
                    } else {
                        id = R.drawable.main_video_anno_selected;
                    }
                    marker = Local.G_MAP_MGR.aMap.addMarker((new MarkerOptions())
                            .anchor(0.5f, 0.5f)
                            .position(latLng)
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory.decodeResource(getResources(), id)))
                            .draggable(true));
                    marker.setObject("flag");
                    if (lastMarker != null)
                        lastMarker.remove();
                    lastMarker = marker;
                    // With three pictures, i runs 0, 1, 2, then 3 wraps to 0 on the next message.
                    i++;
                }
            }
        }
    };

    @Override
    public void getLatLonPoint(LatLonPoint p) {

    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress r, LatLonPoint p) {
        // The street name is cached on itemSmallCM, so the null checks in onFlowItemChange skip
        // geocoding on later selections. With no street number the label is set empty and the
        // address stays null, so it is requested again next time.
        if (startLatlon != null && startLatlon.equals(p)) {
            String str = "";
            if (null != r.getStreetNumber()) {
                str = r.getStreetNumber().getStreet();
                itemSmallCM.startAddress = str;
            }
            tv_start.setText(str);
        }
        if (endLatlon != null && endLatlon.equals(p)) {
            String str = "";
            if (null != r.getStreetNumber()) {
                str = r.getStreetNumber().getStreet();
                itemSmallCM.endAddress = str;
            }
            tv_stop.setText(str);
        }
    }

    /**
     * Playback is stopped in both onStop and onDestroy, so no PLAY keeps running after the
     * fragment leaves.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        switchStop();
    }

    @Override
    public void onStop() {
        super.onStop();
        switchStop();
    }
}
