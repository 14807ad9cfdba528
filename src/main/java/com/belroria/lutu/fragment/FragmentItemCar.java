/*
 * Shows the detail of one driving trip on a shared map, together with a picture slideshow or a
 * video panel for a chosen time range. initView hides the shared map manager's polylines.
 * initLayout wires the views and listeners. When data arrives, onLoadData builds an
 * ItemCarDetailManager, fills the flipper through setTimeDetail, and calls moveMap. moveMap draws
 * the route and calls hide(), and the end of that animation fits the camera to the route. After
 * the map settles, the map change listener places markers and can start the slideshow and music.
 * The radio group switches between picture and video mode through isImage. onDestroyView removes
 * everything this fragment drew and shows the index line again.
 */
package com.belroria.lutu.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.GPSSpeed;
import com.belroria.lutu.entity.ItemCarDetailManager;
import com.belroria.lutu.entity.ItemDetailPic;
import com.belroria.lutu.entity.ItemDetailPicEx;
import com.belroria.lutu.imp.AdapterHandler;
import com.belroria.lutu.imp.OnFlipperClickListener;
import com.belroria.lutu.imp.OnImageChangedListener;
import com.belroria.lutu.imp.OnMapChangeListener;
import com.belroria.lutu.imp.OnProgressChangedListener;
import com.belroria.lutu.ui.ActivityPicture;
import com.belroria.lutu.ui.ActivityVideo;
import com.belroria.lutu.utils.DateUtil;
import com.belroria.lutu.utils.DensityUtil;
import com.belroria.lutu.utils.DialogUtil;
import com.belroria.lutu.utils.GameSound;
import com.belroria.lutu.utils.MapUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.altalin.utils.GPSHelper;
import org.altalin.widget.ProgressCar;
import org.altalin.widget.ViewFlipperEx;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentItemCar extends FragmentItemBasic implements
        AdapterHandler,Animation.AnimationListener{
    private static final String TAG = FragmentItemCar.class.getSimpleName();
    private View view;
    private LinearLayout layout_white;
    /**
     * Markers returned by mapUtils after the route is drawn in moveMap; they are removed in
     * onDestroyView.
     */
    private LinkedList<Marker> bearingMarkers;
    /**
     * Bounds builder taken from mapUtils in moveMap; it stays null until data has loaded, and
     * onAnimationEnd checks that before fitting the camera.
     */
    private LatLngBounds.Builder builder;
    /**
     * First and last GPS points of the route after moveMap filters it with jumpLstGPS.
     */
    private LatLng start, stop;
    private LinearLayout layout_blue;
    private View imageView, videoView, videoNullView;
    private ViewFlipperEx viewFlipper = null;
    /**
     * Each marker is created once in drawCarPathIcon and only moved on later calls; all three are
     * destroyed in onDestroyView.
     */
    private Marker mkCarStart, mkCarStop, mkCarSpeed;// 地图标注
    private ItemCarDetailManager detailMgr;
    private ProgressCar progressCar;
    private ImageButton imageButtonImagePlay;// 播放
    private ImageButton ib_last_mine, ib_next_mine;
    private ImageButton imageButton_music;
    private TextView tvImage;
    /**
     * The flipper's item list for the current time range, or null when the range has no images
     * (see showEmptyImages); the segment buttons and the progress seek check it before use.
     */
    private List<ItemDetailPic> itemDetailPics;
    /**
     * Range string of the form "a-b"; it is the key passed to detailMgr.getJson, and the progress
     * listener, setTimeDetail and onLoadData each overwrite it.
     */
    private String time_interval;
    private LinearLayout layout_top;
    /**
     * Background music plays only while the user has not muted it, the slideshow is playing and
     * the fragment is in picture mode.
     */
    private boolean isPlayMusic = true;
    private boolean isPlayPicture = true;
    private GameSound gameSound;
    private LinkedList<Marker> markers;// 所有行程marker（照片marker 或视频marker）
    private String video_url,video_img;
    private LinkedList<Polyline> lines;
    private MapUtils mapUtils;
    private AlertDialog dialogWifi;
    /**
     * Number of segments stepped back from the newest one: ib_last_mine raises it and ib_next_mine
     * lowers it. At 2 the previous button is disabled, and at 0 the next button is disabled, so it
     * stays within 0 to 2.
     */
    private int Count = 0;
    /**
     * Detail JSON of the current time range, read when opening the picture viewer and the video
     * player.
     */
    private JSONObject jsDetail;
    /**
     * Last flipper index reported to setImagePos; it is passed to the picture viewer and used when
     * returning to picture mode.
     */
    private int position;
    /**
     * Set in onDestroyView so a late onAnimationEnd does not measure layout_blue or move the
     * camera after teardown.
     */
    boolean isDestroyView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("InflateParams")
    public View initView(Context context) {
        // Hide the polylines the shared map manager already shows so that only this trip's route
        // is visible; onDestroyView calls showIndexLine to bring the index line back.
        if (Local.G_MAP_MGR.lstPolyline != null && Local.G_MAP_MGR.lstPolyline.size() > 0) {
            for (Polyline line : Local.G_MAP_MGR.lstPolyline) {
                if(line!=null)
                line.setVisible(false);
            }
        }
        Local.G_MAP_MGR.clearTripView();
        // Inflated without a parent, so layout params on the root of the layout XML are not
        // applied; that is what the lint suppression covers.
        View view = LayoutInflater.from(context).inflate(  R.layout.view_item_car, null);
        return view;
    }

    @Override
    public void initLayout(View vw) {
        super.initLayout(vw);
        mapUtils = new MapUtils(mContext);
        view = vw;
        layout_white = (LinearLayout) vw.findViewById(R.id.layout_white);
        layout_blue = (LinearLayout) vw.findViewById(R.id.layout_blue);
        layout_top = (LinearLayout) vw.findViewById(R.id.layout_top);
        imageButton_music = (ImageButton) vw
                .findViewById(R.id.imageButton_music);
        imageButtonImagePlay = (ImageButton) vw
                .findViewById(R.id.imageButtonImagePlay);
        ib_last_mine = (ImageButton) vw.findViewById(R.id.ib_last_mine);
        ib_next_mine = (ImageButton) vw.findViewById(R.id.ib_next_mine);
        // The fragment starts on the newest segment (Count 0), so the next button starts selected
        // and disabled.
        ib_next_mine.setSelected(true);
        ib_next_mine.setEnabled(false);
        TextView tv_speed = (TextView) vw.findViewById(R.id.tv_speed);

        // The shared speed value is parsed with Double.valueOf and then formatted by
        // Local.getSpeed.
        tv_speed.setText(Local.getSpeed(Double.valueOf(Local.G_MAP_MGR.speed)));
        //底部照片view
        imageView = vwFragment.findViewById(R.id.layoutImage);
        //底部视频view
        videoView = vwFragment.findViewById(R.id.layoutVideo);
        //底部无视频view
        videoNullView = vwFragment.findViewById(R.id.layoutVideoNull);
        // Dragging the progress bar records the chosen range and moves the flipper to the picture
        // closest in time to the start of that range.
        progressCar = (ProgressCar) vw.findViewById(R.id.progressCar);
        progressCar.setProgressChangedListener(new OnProgressChangedListener() {
            @Override
            public void onProgressChanged(String time) {
                time_interval = time;
                String[] strs = time.split("-");
                // Only the part before the first "-" is used. ":60" is appended to it, and the
                // result is converted by DateUtil.getLong_HSM so it can be compared with each
                // picture's t.
                long s1 = DateUtil.getLong_HSM(strs[0] + ":60");
                if (itemDetailPics != null) {
                    // 找到时间最接近的图片
                    int num = 0;
                    // cut is the best distance found so far and starts at 9999999. With distances
                    // 500, 120 and 300 the loop picks index 1. If every picture is further than
                    // the start value, num stays 0.
                    long cut = 9999999;
                    for (int i = 0; i < itemDetailPics.size(); i++) {
                        long t = DateUtil.getLong_HSM(itemDetailPics.get(i).t);
                        if (Math.abs(t - s1) < cut) {
                            num = i;
                            cut = Math.abs(t - s1);
                        }
                    }
                    viewFlipper.goTo(num);
                }
            }
        });

        setViewOnClickListener(R.id.imageButtonPlay);
        viewFlipper = (ViewFlipperEx) vwFragment.findViewById(R.id.viewFlipper);
        viewFlipper.setProgressCar(progressCar);
        viewFlipper.setOnImageChanged(new OnImageChangedListener() {
            @Override
            public void onImageChanged(int pos, boolean seek, Object obj) {
                setImagePos(pos, seek, obj);
            }
        });
        viewFlipper.setOnFlipperClickListener(new OnFlipperClickListener() {
            @Override
            public void onFlipperClick() {
                // The picture viewer opens only when the current range has a non-empty images
                // array. Music is stopped first, and the full detail JSON is passed along with the
                // current index.
                boolean bEmpty = true;
                if (jsDetail != null && !jsDetail.isNull("images")) {
                    try {
                        JSONArray list = jsDetail.getJSONArray("images");
                        if (list.length() > 0)
                            bEmpty = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!bEmpty) {
                    gameSound.stop_background();
                    Bundle data = new Bundle();
                    data.putString("type", "car");
                    data.putString("json", jsDetail.toString());
                    data.putInt("position", position);
                    Local.G_FRAG_MGR.onNewActivity(mContext,ActivityPicture.class, 0, data);
                }
            }
        });
        tvImage = (TextView) vwFragment.findViewById(R.id.textViewTitle);
        setViewOnClickListener(R.id.imageButtonLeft);
        setViewOnClickListener(R.id.ImageButtonRight);
        setViewOnClickListener(R.id.imageButtonImagePlay);
        setViewOnClickListener(R.id.imageButton_music);
        setViewOnClickListener(R.id.ib_last_mine);
        setViewOnClickListener(R.id.ib_next_mine);

        RadioGroup rgType = (RadioGroup) vw.findViewById(R.id.radioGroupType);
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // isImage flips on every change; with two radio buttons each change moves to the
                // other button, so the flag follows the checked one.
                isImage = !isImage;
                switch (checkedId) {
                    case (R.id.radio0):
                        // mRt is set to 4 here for pictures and to 5 below for video.
                        mRt = 4;
                        imageView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        videoNullView.setVisibility(View.GONE);
                        imageButton_music.setVisibility(View.VISIBLE);//播放音乐按钮
                        // If the slideshow was in the playing state, the blue panel is hidden
                        // again and the flipper's play state is switched.
                        if (isPlayPicture) {
                            hide();
                            viewFlipper.switchPlay(view);
                        }
                        if (isPlayMusic && isPlayPicture)// 音乐是否停止播放
                            gameSound.play_background(R.raw.car_backgroud);
                        // changeMode(true) puts the progress bar in picture mode, and invalidate
                        // redraws it at once.
                        progressCar.changeMode(true);
                        progressCar.invalidate();
                        mkCarSpeed.setVisible(true);
                        // The speed bubble is anchored at 0.8 of its height in picture mode; video
                        // mode uses the centre (0.5) for the camera icon.
                        mkCarSpeed.setAnchor(0.5f, 0.8f);
                        // Only shown with loaded, non-empty pictures. position is the last index
                        // reported by the flipper.
                        if (itemDetailPics != null && position < itemDetailPics.size())
                            ChangeView(itemDetailPics.get(position));
                        // Markers are rebuilt from the image point list, because isImage is now
                        // true.
                        setMarkers();
                        break;
                    case (R.id.radio1):
                        mRt = 5;
                        videoView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        videoNullView.setVisibility(View.GONE);
                        // Video mode turns off swiping in the flipper, hides the music button and
                        // stops the background music.
                        viewFlipper.setCanTouch(false);
                        imageButton_music.setVisibility(View.GONE);//播放音乐按钮
                        gameSound.stop_background();
                        progressCar.changeMode(false);
                        progressCar.invalidate();
                        // With isImage false, ChangeView ignores its argument and reads the video
                        // entry of time_interval from detailMgr.
                        ChangeView(null);
                        // A hidden panel means the slideshow was playing; showing the panel and
                        // switching the flipper's play state matches what the pause button does.
                        if (!isShow) {
                            show();
                            viewFlipper.switchPlay(view);
                        }
                        if (mkCarSpeed != null) {
                            mkCarSpeed.setAnchor(0.5f, 0.5f);
                            // In video mode the speed marker shows the selected camera icon
                            // centred on its point, and this branch leaves it hidden.
                            mkCarSpeed.setIcon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapFactory.decodeResource(
                                            getResources(),
                                            R.drawable.car_mode_camera_selected)));
                            mkCarSpeed.setVisible(false);
                            setMarkers();
                            }
                        break;
                }

            }
        };
        rgType.setOnCheckedChangeListener(onCheckedChangeListener);

        // Sets the detail icon in the mark layout provided by the base fragment.
        ImageView imageViewMark = (ImageView) vwLayoutMark.findViewById(R.id.imageViewMark);
        imageViewMark.setImageResource(R.drawable.ic_car_detail);

        gameSound = GameSound.getInstance(mContext);

        // Runs after a map change finishes. It redraws the trip markers, places the start, stop
        // and speed markers, and points the speed marker from the first image point toward the
        // second. It then restarts the slideshow, and the music when allowed, if pictures are
        // loaded in picture mode.
        onMapChangeListener = new OnMapChangeListener() {
            @Override
            public void onMapChangeFinish() {
                if (detailMgr != null) {
                    setMarkers();
                    drawCarPathIcon(start, stop);
                    LatLng last;
                    // With at least two image points the second one gives the direction; otherwise
                    // start is used for both ends of the bearing.
                    if (detailMgr.getImgSpeeds().size() > 1) {
                        last = detailMgr.getImgSpeeds().get(1).GPS;
                    } else {
                        last = start;
                    }
                    if (detailMgr.getImgSpeeds().size() > 0)
                        setSpeedIcon(start, last,
                                detailMgr.getImgSpeeds().getFirst().Speed + "");

                    if(itemDetailPics != null && itemDetailPics.size() > 0 && isImage){
                        if (isPlayPicture && isPlayMusic)
                            gameSound.play_background(R.raw.car_backgroud);
                        viewFlipper.switchPlay(view);
                    }
                }
            }
        };
        // These local strings hide the LatLng field start inside this method; they only fill the
        // address labels from the arguments, and stay "" when the bundle or a key is missing.
        String start="",end="";
        if(data!=null) {
            if (data.getString("start") != null) {
                start = data.getString("start");
            }

            if (data.getString("end") != null) {
                end = data.getString("end");
            }
        }
        ((TextView) vw.findViewById(R.id.textViewAddrStart)).setText(start);
        ((TextView) vw.findViewById(R.id.textViewAddrStop)).setText(end);
    }

    /**
     * Records the flipper index, refreshes the panel and the progress time from the picture, and
     * sets the counter title: index 0 of 12 pictures shows "1/12".
     */
    void setImagePos(int pos, boolean seek, Object obj) {
        position=pos;
        if (null != obj) {
            // The flipper items are the ItemDetailPicEx objects that setTimeDetail adds, so this
            // cast matches them.
            ItemDetailPicEx item = (ItemDetailPicEx) obj;
            ChangeView(obj);

            // The first two strings from Local.getDescX for the picture time become the progress
            // bar's time labels.
            String[] tt = Local.getDescX(item.t, null, null);
            progressCar.setTimeString(tt[0], tt[1]);
        }

        int count = viewFlipper.getImageCount();
        String title = (pos + 1) + "/" + count;
        tvImage.setText(title);
    }

    @Override
    public void onClick(View vw) {
        super.onClick(vw);
        switch (vw.getId()) {
            // tv_cancel and tv_confirm belong to the cellular-network dialog, which is built with
            // this fragment as its click listener.
            case (R.id.tv_cancel):
                dialogWifi.dismiss();
                break;
            case (R.id.tv_confirm):
                // Confirming turns off the prompt for later plays, then starts the video.
                Deeper.getInstance().mUser.setToastWifi(false);
                dialogWifi.dismiss();
                IntentVideoActivity();
                break;
            case (R.id.imageButtonPlay):
                // The dialog is built once on first use and reused afterwards.
                if (Deeper.getInstance().mUser.isToastWifi(mContext)) {
                    if (dialogWifi == null)
                        dialogWifi = DialogUtil.customDialog(mContext,"您正在使用蜂窝网络，是否继续播放", "取消", "确定", this);
                    dialogWifi.show();
                }else {
                  IntentVideoActivity();
                }
                break;
            case (R.id.imageButtonImagePlay):
                // The slideshow is playing: show the play icon, stop the music and show the panel.
                // Otherwise do the reverse. The flag is flipped after the branch, and switchPlay
                // runs in both cases.
                if (isPlayPicture) {
                    imageButtonImagePlay
                            .setImageResource(R.drawable.ic_mode_car_play);// 暂停
                    if (isPlayMusic)
                        gameSound.stop_background();
                    show();
                } else {
                    imageButtonImagePlay
                            .setImageResource(R.drawable.ic_mode_car_pause);// 播放
                    if (isPlayMusic)
                        gameSound.play_background(R.raw.car_backgroud);
                    hide();
                }
                isPlayPicture = !isPlayPicture;
                viewFlipper.switchPlay(view);
                break;
            case (R.id.imageButtonLeft):
                viewFlipper.goPrev();
                break;
            case (R.id.ImageButtonRight):
                viewFlipper.goNext();
                break;
            // The mute toggle only changes the music and its icon; it does not touch the slideshow
            // state.
            case (R.id.imageButton_music):
                if (isPlayMusic) {
                    imageButton_music
                            .setImageResource(R.drawable.ic_mute_music);
                    gameSound.stop_background();
                } else {
                    imageButton_music
                            .setImageResource(R.drawable.ic_play_music);
                    gameSound.play_background(R.raw.car_backgroud);
                }
                isPlayMusic = !isPlayMusic;
                break;
            // 前一段
            case (R.id.ib_last_mine):
                // Example: from Count 0, two presses give Count 2 and disable this button; one
                // press of next then gives Count 1 with both buttons enabled.
                if (itemDetailPics == null || itemDetailPics.size() == 0)
                    break;
                Count++;
                ib_next_mine.setSelected(false);
                ib_next_mine.setEnabled(true);
                if (Count == 2){
                    ib_last_mine.setSelected(true);
                    ib_last_mine.setEnabled(false);
                }
                // Requests the 15 minutes before the first loaded picture; the response arrives in
                // onLoadData.
                loadData(true);
                break;
            // 后一段
            case (R.id.ib_next_mine):
                if (itemDetailPics == null || itemDetailPics.size() == 0)
                    break;
                // Requests the 15 minutes after the last loaded picture; the response arrives in
                // onLoadData.
                Count--;
                ib_last_mine.setSelected(false);
                ib_last_mine.setEnabled(true);
                if (Count == 0){
                    ib_next_mine.setSelected(true);
                    ib_next_mine.setEnabled(false);
                }
                loadData(false);
                break;
        }
    }

    /**
     * The player starts only when the current detail has a video. video_url and video_img come
     * from the last ChangeView in video mode.
     */
    private void IntentVideoActivity(){
        if(jsDetail!=null&&!jsDetail.isNull("video")) {
            Bundle data = new Bundle();
            data.putString("url", video_url);
            data.putString("type", "car");
            data.putString("image", video_img);
            Local.G_FRAG_MGR.onNewActivity(mContext, ActivityVideo.class, 0, data);
        }
    }

    /**
     * Builds the request from the fragment's "api" and "param" arguments and adds start_time and
     * end_time. For the previous segment, end is the first picture's t and start is 15 minutes
     * earlier.
     */
    private void loadData(boolean is_last) {
        Bundle bundle = getArguments();
        String api = bundle.getString("api");
        String param = bundle.getString("param");

        String start = null, end = null;
        if (is_last) {
            start = DateUtil.getMineLast(itemDetailPics.get(0).t,
                    15 * 60 * 1000L);// 往前15分钟
            end = itemDetailPics.get(0).t;
        } else {
            start = itemDetailPics.get(itemDetailPics.size() - 1).t;
            end = DateUtil.getMineNext(start, 15 * 60 * 1000L);// 往后15分钟
        }
        // Both bounds use the current date from DateUtil.getNow, joined to the time with a space.
        String YMD = DateUtil.getStringYMD(DateUtil.getNow());
        param += "&start_time=" + YMD + " " + start + "&end_time=" + YMD + " "
                + end;
        mDataLoader.loadData(api, param);
    }

    @Override
    public View getAdapterView(int position, View convertView,
                               ViewGroup parent, Object item) {
        return null;
    }

    /**
     * Leaves the fragment when no data arrived or the manager finds no time entries. Otherwise it
     * fills the progress bar, loads the range from the last to the first time entry, and draws the
     * route.
     */
    @Override
    public void onLoadData(String... arg) {
        super.onLoadData(arg);
        if (jsData == null){
            getFragmentManager().popBackStack();
        }else {

            detailMgr = new ItemCarDetailManager();
            detailMgr.setJson(jsData);
            if (detailMgr.lstTime.isEmpty()) {
                getFragmentManager().popBackStack();
                return;
            }

            progressCar.setTimeRange(detailMgr.lstTime);
            // The range string joins the last and first entries of lstTime with "-"; setTimeDetail
            // uses it as the key into detailMgr.
            setTimeDetail(detailMgr.lstTime.get(detailMgr.lstTime.size() - 1) + "-"
                    + detailMgr.lstTime.get(0));
            progressCar.setItemDetailPics(detailMgr.lstItem);
            // Replaces the interval that setTimeDetail just stored with the last two entries of
            // the progress bar's time list, so that list needs at least two entries.
            time_interval = progressCar.getLstTime().get(progressCar.getLstTime().size() - 2) + "-"
                    + progressCar.getLstTime().get(progressCar.getLstTime().size() - 1);

            moveMap();
        }
    }

    /**
     * Clears the flipper, stores the detail JSON for the range, and adds one ItemDetailPicEx per
     * image. After a JSONException part way through, the flipper keeps the images added so far and
     * itemDetailPics keeps its previous value.
     */
    private void setTimeDetail(String time_range) {
        viewFlipper.clearViews();
        time_interval = time_range;
        JSONObject detail = detailMgr.getJson(time_range);
        jsDetail = detail;
        viewFlipper.clearList();
        // With no images, showEmptyImages() clears itemDetailPics.
        if (detail.isNull("images")) {
            showEmptyImages();
        } else {
            try {
                JSONArray list = detail.getJSONArray("images");
                int size = list.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject one = (JSONObject) list.get(i);
                        String url = one.getString("u");
                        ItemDetailPicEx item = new ItemDetailPicEx(i, url);
                        item.setJson(one);
                        viewFlipper.addImageView(item, ImageView.ScaleType.CENTER_CROP);
                    }
                    viewFlipper.goFirst(false);
                    // itemDetailPics is taken from the flipper after all images are added, so its
                    // indices match the flipper positions.
                    itemDetailPics = viewFlipper.getItems();
                } else {
                    showEmptyImages();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Resets the picture panel to placeholders and "0/0". The null list makes the segment buttons
     * do nothing and the progress seek skip the flipper.
     */
    void showEmptyImages() {
        itemDetailPics = null;
        ((TextView) imageView.findViewById(R.id.textViewTM))
                .setText("--:--:--");
        ((TextView) imageView.findViewById(R.id.textViewRS)).setText("");
        ((TextView) imageView.findViewById(R.id.textViewASpeed))
                .setText(R.string.tip_emptyspd);

        tvImage.setText("0/0");
    }

    void moveMap() {
        // The speed list is replaced by its filtered form from jumpLstGPS before the route ends
        // are read, so start and stop are taken from the filtered points.
        detailMgr.setAllSpeeds(mapUtils.jumpLstGPS(detailMgr.getAllSpeeds()));
        start = detailMgr.getAllSpeeds().getFirst().GPS;
        stop = detailMgr.getAllSpeeds().getLast().GPS;
        // 划线
        mapUtils.setObject("detail");
        mapUtils.drawLine(detailMgr.getAllSpeeds(), aMap);

        // The polylines, bounds builder and bearing markers are kept for the camera fit and for
        // cleanup in onDestroyView.
        lines = mapUtils.getPolylines();
        builder = mapUtils.getBuilder();
        bearingMarkers = mapUtils.getMarkers();
        // hide() starts the panel animation, and its end callback fits the camera to the new
        // bounds.
        hide();
    }

    private void drawCarPathIcon(LatLng start, LatLng stop) {
        // Start and stop markers are anchored at the bottom centre so that the pin tip sits on the
        // point.
        if (mkCarStart == null)
            mkCarStart = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_car_start))
                    .anchor(0.5f, 1).position(start).draggable(false));
        else
            mkCarStart.setPosition(start);

        if (mkCarStop == null)
            mkCarStop = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_car_stop)).anchor(0.5f,
                            1).position(stop).draggable(false));
        else
            mkCarStop.setPosition(stop);

        if (mkCarSpeed == null) {
            // The first speed marker uses the unfilled bubble layout; setSpeedIcon later replaces
            // the icon with speed and direction.
            View vw = LayoutInflater.from(mContext).inflate(R.layout.view_mark_car_speed, null);
            mkCarSpeed = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(vw))
                    .anchor(0.5f, 0.8f).position(start).draggable(false));
        } else
            mkCarSpeed.setPosition(start);
    }

    // 设置一行程所有marker
    private void setMarkers() {
        // Destroys the markers of the previous call, then adds one draggable marker for each point
        // of the image list or the video list, as chosen by isImage.
        if (markers == null)
            markers = new LinkedList<Marker>();

        if (markers != null && markers.size() > 0) {
            for (Marker marker : markers)// 清空markers
                marker.destroy();
            markers.clear();
        }

        if (detailMgr != null) {
            LinkedList<GPSSpeed> lstGPS = null;
            int drawable = 0;
            if (isImage) {// 图片
                lstGPS = detailMgr.getImgSpeeds();
                drawable = R.drawable.info_have_pic;
            } else {// 视频
                lstGPS = detailMgr.getVideoSpeeds();
                drawable = R.drawable.car_mode_detail_camera;
            }

            for (int i = 0; i < lstGPS.size(); i++) {
                GPSSpeed gs = lstGPS.get(i);
                Marker marker = aMap
                        .addMarker(new MarkerOptions()
                                .anchor(0.5f, 0.5f)
                                .position(gs.GPS)
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(BitmapFactory
                                                .decodeResource(getResources(),
                                                        drawable)))
                                .draggable(true));
                markers.add(marker);
            }
        }
    }

    /**
     * Rebuilds the speed bubble: the arrow is rotated by bearing, and the background is red below
     * 20 and orange below 40. A speed of 35 gives orange, and 60 keeps the layout's own
     * background. In video mode the icon is replaced by the camera image and the marker is hidden.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setSpeedIcon(LatLng latLng, LatLng lastLatLng, String as) {
        if (mkCarSpeed != null) {
            View vw_mark = LayoutInflater.from(mContext).inflate(R.layout.view_mark_car_speed, null);
            ImageView img_marker = (ImageView) vw_mark
                    .findViewById(R.id.imageMark);

            // The bearing from lastLatLng to latLng returned by GPSHelper.getRag is subtracted
            // from a fixed offset to get the arrow rotation.
            float fBearing = (float) (-176.85840734641022 - GPSHelper.getRag(lastLatLng,
                    latLng));
            img_marker.setRotation(fBearing);
            // Callers pass the speed as a number concatenated with "", so it is parsed back here.
            Double n_as = Double.parseDouble(as);
            ((TextView) vw_mark.findViewById(R.id.textViewSpeed))
                    .setText(Local.getSpeed(n_as));
            if (n_as < 20) {
                vw_mark.findViewById(R.id.layout_bg).setBackgroundResource(
                        R.drawable.mk_red_bg);
            } else if (n_as < 40) {
                vw_mark.findViewById(R.id.layout_bg).setBackgroundResource(
                        R.drawable.mk_orange_bg);
            }

            mkCarSpeed.setIcon(BitmapDescriptorFactory.fromView(vw_mark));
            mkCarSpeed.setPosition(latLng);
            // setToTop keeps the speed marker drawn above the trip markers at the same point.
            mkCarSpeed.setToTop();
            if (!isImage) {
                mkCarSpeed.setAnchor(0.5f, 0.5f);
                mkCarSpeed
                        .setIcon(BitmapDescriptorFactory
                                .fromBitmap(BitmapFactory.decodeResource(
                                        getResources(),
                                        R.drawable.car_mode_camera_selected)));
                mkCarSpeed.setVisible(false);
            }
        }
    }

    /**
     * In picture mode it fills the panel and share fields from the given ItemDetailPicEx and moves
     * the speed bubble. In video mode it ignores the argument and fills the video panel from the
     * detail JSON of time_interval.
     */
    private void ChangeView(Object obj) {
        if (isImage) {
            ItemDetailPicEx item = (ItemDetailPicEx) obj;
            // share_address, share_time and share_pic follow whichever picture or video is
            // currently shown.
            share_address=item.rs;
            share_time=item.t;
            share_pic=item.img_url;
            ((TextView) imageView.findViewById(R.id.textViewTM)).setText(item.t);
            ((TextView) imageView.findViewById(R.id.textViewRS)).setText(item.rs);
            ((TextView) imageView.findViewById(R.id.textViewASpeed))
                    .setText(Local.getSpeed(item.is));
            ((TextView) imageView.findViewById(R.id.textViewDirection))
                    .setText("("
                            + getResources().getString(
                            Local.getDirectionByBearing(item.fBearing))
                            + ")");

            setSpeedIcon(item.gps, item.lastLaLng, item.is + "");
        } else {
            try {
                JSONObject detail = detailMgr.getJson(time_interval);
                if (detail.isNull("video")) {
                    videoView.setVisibility(View.GONE);
                    videoNullView.setVisibility(View.VISIBLE);
                    // With no video, videoId is cleared and the empty-video panel replaces the
                    // video panel.
                    videoId=null;
                } else {
                    videoView.setVisibility(View.VISIBLE);
                    videoNullView.setVisibility(View.GONE);
                    JSONObject video = detail.getJSONObject("video");
                    video_url = video.getString("u");
                    videoId = video.getString("id");
                    String t = video.getString("t");
                    ((TextView) videoView.findViewById(R.id.textViewTM)).setText(t);
                    String rs = video.getString("rs");
                    ((TextView) videoView.findViewById(R.id.textViewRS)).setText(rs);
                    String as = video.getString("as");
                    ((TextView) videoView.findViewById(R.id.textViewASpeed))
                            .setText(Local.getSpeed(Double.parseDouble(as)));
                    // mt is formatted by Local.getTimeString. ms is divided by 1024*1024 to get
                    // megabytes, formatted with one decimal using US symbols, then parsed back.
                    // Example: 5767168 gives 5.5 and "5.5MB".
                    int mt = video.getInt("mt");
                    double ms = video.getDouble("ms");
                    // US symbols make the decimal separator '.', so Double.parseDouble accepts the
                    // formatted text whatever the device locale.
                    DecimalFormat formatter = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
                    ms = ms / (1024 * 1024);
                    String info = Local.getTimeString(mt) + "  "
                            + Double.parseDouble(formatter.format(ms)) + "MB";
                    ((TextView) videoView.findViewById(R.id.textViewVideoInfo))
                            .setText(info);

                    share_address = rs;
                    share_time = t;
                    String g = video.getString("g");
                    // g holds coordinates separated by ","; the direction label uses the bearing
                    // from the point given by getLastGPSLatLng to the one given by getGPSLatLng.
                    LatLng gps = Local.getGPSLatLng(g, ",");
                    LatLng gps2 = Local.getLastGPSLatLng(g, ",");
                    float fBearing = GPSHelper.getRag(gps2, gps);
                    ((TextView) videoView.findViewById(R.id.textViewDirection))
                            .setText("("
                                    + getResources().getString(
                                    Local.getDirectionByBearing(fBearing))
                                    + ")");
                    video_img = video.getString("tu");
                    share_pic=video_img;
                    ImageView iv = (ImageView) videoView.findViewById(R.id.imageViewPreview);
                    // The preview image at the "tu" URL is loaded into the video panel through the
                    // data loader.
                    mDataLoader.loadImage(video_img, iv);
                    // The speed marker is moved to the video's point and shown, after setMarkers
                    // or setSpeedIcon may have hidden it.
                    if (mkCarSpeed != null) {
                        mkCarSpeed.setVisible(true);
                        mkCarSpeed.setPosition(gps);
                        mkCarSpeed.setToTop();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // isActivity starts as true and only onStop clears it, so music resumes here when the
        // fragment returns to the foreground, not on the first start.
        if (!isActivity) {
            isActivity = true;
            if (isPlayMusic && isPlayPicture && isImage) {
                gameSound.play_background(R.raw.car_backgroud);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Marks the fragment as stopped so that the next onStart can resume the music.
        isActivity = false;
        if (isPlayMusic)
            gameSound.stop_background();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops the slideshow before the fragment is destroyed.
        viewFlipper.stopPlay();
        super.onDestroy();
    }

    boolean isActivity = true;


    @Override
    public void onDestroyView() {
        // Setting this flag first makes any pending onAnimationEnd return early.
        isDestroyView=true;
        if (isPlayMusic)
            gameSound.stop_background();
        // Only the animation from hide() is stored in the field, so this cleanup depends on hide()
        // having run.
        if (isImage && isPlayPicture && anim != null)
            layout_blue.clearAnimation();

        if (mkCarSpeed != null)
            mkCarSpeed.destroy();
        if (mkCarStart != null)
            mkCarStart.destroy();
        if (mkCarStop != null)
            mkCarStop.destroy();

        if (lines != null) {
            for (Polyline polyline : lines) {
                if (polyline != null)
                    polyline.remove();
            }
            lines.clear();
        }

        if (markers != null) {
            for (Marker marker : markers) {
                marker.destroy();
            }
            markers.clear();
        }
        if (bearingMarkers != null) {
            for (Marker marker : bearingMarkers) {
                marker.remove();
            }
            bearingMarkers.clear();
        }

        // Shows the index line again, which initView hid together with the shared polylines.
        Local.G_MAP_MGR.showIndexLine();
        super.onDestroyView();
    }

    /**
     * True while the blue panel is shown and the slideshow is paused; hide() and show() keep it in
     * step with the animation played.
     */
    private boolean isShow = true;

    private void show() {
        isShow = true;
        // This local anim hides the field, so show() leaves the field pointing at the last hide()
        // animation.
        Animation anim = AnimationUtils.loadAnimation(mContext,
                R.anim.push_up_in);
        layout_blue.startAnimation(anim);
        // The listener set after startAnimation still receives the start callback, because the
        // animation begins on the next draw.
        anim.setAnimationListener(this);
    }

    /**
     * True in picture mode and false in video mode; the radio group flips it, and setMarkers,
     * ChangeView and setSpeedIcon branch on it.
     */
    private boolean isImage = true;
    Animation anim;

    private void hide() {
        isShow = false;
        anim = AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
        layout_blue.startAnimation(anim);
        anim.setAnimationListener(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onAnimationStart(Animation animation) {
        // The white layout is hidden as soon as the panel starts moving out, and shown as soon as
        // it starts moving in.
        if (!isShow)
            layout_white.setVisibility(View.GONE);
        else
            layout_white.setVisibility(View.VISIBLE);
    }

    /**
     * Places the map centre in the screen area below the middle of the blue panel, fits the route
     * bounds into that area, and then centres the map on the bounds.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(isDestroyView)return;
        int[] lb = new int[2];
        layout_blue.getLocationOnScreen(lb);
        // Example: screen height 1920, panel top 1500 and panel height 200 give height 1920-1600 =
        // 320 and center_y = 1600+160 = 1760.
        int height = Local.G_SCR_H - (lb[1] + layout_blue.getHeight() / 2);
        int center_x = (int) (Local.G_SCR_W / 2f);
        int center_y = Local.G_SCR_H - height + height / 2;
        aMap.setPointToCenter(center_x, center_y);

        // builder is only set in moveMap(). Before data has loaded there is no route to fit.
        if (builder == null) return;
        LatLngBounds bounds = builder.build();
        // Fits the bounds into a full-width area of the computed height, with 100 pixels of
        // padding.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, Local.G_SCR_W,
                height, 100));

        LatLng center = DensityUtil.getAreaCenter(bounds.northeast,
                bounds.southwest);
        Local.G_MAP_MGR.bShowItemBasic = true;
        // After the fit, the camera moves to the midpoint of the bounds' corners; the flag tells
        // the shared map manager that the item view is showing.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
