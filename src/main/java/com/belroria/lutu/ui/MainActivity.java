/*
 * Drives the main map screen: onCreate starts an update check, registers the push token and
 * initialises helpers, then either locates the user or asks to enable GPS. Location and
 * reverse-geocode callbacks fill the shared User with the located city and position, move the
 * camera, draw the own-position marker and build the FMain fragment through initMainView. The
 * camera listener broadcasts "refresh" or "dataChange" intents so items get reloaded, and
 * showMapItems redraws them for the current mode. Selecting an ItemSmallCM draws its
 * speed-coloured track and a trip summary, and playBack moves a marker along the points on a
 * Handler timer.
 */
package com.belroria.lutu.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.MapActivity;
import com.belroria.lutu.R;
import com.belroria.lutu.asynctask.CheckUpdateHttp;
import com.belroria.lutu.asynctask.PostTokenAsync;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.entity.CheckUpdate;
import com.belroria.lutu.entity.CityListEntity;
import com.belroria.lutu.entity.GPSSpeed;
import com.belroria.lutu.entity.ItemDetailPic;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.fragment.FMain;
import com.belroria.lutu.fragment.FragmentPlayBack;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.utils.DateUtil;
import com.belroria.lutu.utils.DensityUtil;
import com.belroria.lutu.utils.DialogUtil;
import com.belroria.lutu.utils.MapUtils;
import com.belroria.lutu.utils.MyMapOnclickListener;
import com.belroria.lutu.utils.XunFeiVoiceUtils;
import com.belroria.lutu.view.ItemMovie;
import com.belroria.lutu.view.ItemSmallCM;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.altalin.utils.AMapUtil;
import org.altalin.utils.GPSHelper;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.ToastUtil;
import org.altalin.utils.UIHelper;

/**
 * Inherits aMap, mContext, aMapLocation, aMapLocManager, animated, changeCamera, doLocManager and
 * getAddress from MapActivity, and registers itself as the AMapLocationListener that receives the
 * location fixes handled below.
 */
public class MainActivity extends MapActivity implements AMapLocationListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Milliseconds subtracted from every playback step delay, so a larger value speeds playback
     * up; for example a base delay of 360 with fast_time 100 reschedules after 260 ms.
     */
    public long fast_time;
    public View tripView;
    /**
     * When set, receives onCameraChangeFinish after this activity's own handling, except when that
     * handling returns early after broadcasting "refresh" or the "remove" data change.
     */
    @SuppressWarnings("deprecation")
    public AMap.OnCameraChangeListener listenerCamera = null;
    /**
     * When true, the next finished camera move only clears this flag and skips the centre update,
     * the broadcasts and the trip view.
     */
    public boolean bShowItemBasic = false;
    /**
     * Marks that the trip summary should be on screen: doPolylineSection sets it before any view
     * exists so the camera-finish handler calls showTripView, and clearTripView and showIndexLine
     * check it to avoid removing or adding tripView twice.
     */
    public boolean isShowTrip = false;
    /**
     * When true and tv_item_speed exists, initPlayBackView also writes the trip's average speed
     * into tv_item_speed.
     */
    public boolean isShowSpeed = false;
    /**
     * Track segments, track markers and photo or video markers of the selected trip; all three
     * lists are emptied and their map objects removed before a new trip or a new item set is
     * drawn.
     */
    public LinkedList<Polyline> lstPolyline;
    public LinkedList<Marker> polyMarker;
    public LinkedList<Marker> picMarker;
    /**
     * The single own-position marker, created on first use by showMyPosition and then only moved,
     * re-iconed and rotated.
     */
    public Marker markMyPos;
    public ItemSmallCM itemSmallCM;
    public FMain fMain;
    /**
     * Exists only while playback runs; a marker click removes it and cancels the playback handler,
     * and the handler stops stepping once it is null.
     */
    public Marker playBcakMarker;
    public TextView tv_item_speed;
    /**
     * Per-step playback delay in milliseconds, chosen by playBack from the number of points.
     */
    public double time;
    public RelativeLayout relativeLayout;
    /**
     * Removes viewSearch 5000 ms after it is shown unless clearSearchView cancels it first.
     */
    Handler searchHandler;
    /**
     * Label for the last searched address, kept centred over searchLatLng on every camera move.
     */
    View viewSearch;
    /**
     * Segment counts and distances per speed colour, filled by drawLine from MapUtils and passed
     * to the playback fragment.
     */
    int orangeCount;
    float orange_distance;
    int redCount;
    float red_distance;
    int greenCount;
    float green_distance;
    long span;
    /**
     * Trip start time, the base for the time label at each playback point.
     */
    long startTime;
    /**
     * Average trip speed computed in doPolylineSection from dis and count_time.
     */
    public int speed;
    private FragmentManager fm;
    private LinearLayout layout;
    private FrameLayout frameLayout;
    private TextView tv_distance;
    private TextView tv_time;
    private TextView tv_speed;
    private ImageView iv_marker;
    private LinearLayout layout_back;
    /**
     * Filtered points of the selected trip; playBack replays this list when the trip view's back
     * layout is clicked.
     */
    private LinkedList<GPSSpeed> gpsSpeeds;
    /**
     * Playback handler; non-null from playBack until a marker click cancels it.
     */
    private Handler handler;
    private LatLng searchLatLng;
    /**
     * Index of the next playback point, shared with the playback handler and reset to 0 by
     * playBack.
     */
    private int i = 0;
    /**
     * Set when onScrollToMapItem selects an item outside mode 2004, so the next finished camera
     * move only stores zoom and centre instead of reloading data.
     */
    private boolean bScrollMapItem = false;
    private ItemMovie selectItemMovie;
    /**
     * Trip distance built from the three colour distances, each divided by 1000 and rounded to one
     * decimal.
     */
    private double dis;
    /**
     * Trip duration: the stime-to-etime difference divided by 60 and truncated to an int.
     */
    private double count_time;
    /**
     * True when the activity was recreated from saved state; localYourCity then skips locating.
     */
    private boolean isBack = false;
    /**
     * Reference coordinate string; afterInitViewChange skips the own-position marker when its
     * target equals this point after parsing.
     */
    private String initGps = "39.904987, 116.405281";
    /**
     * Last bearing reported by a fix that had one, reused for fixes without a bearing.
     */
    private float lastBearing = 0.0F;
    private User user;
    private Dialog appUpgradeDialog;
    private MapUtils mapUtils;
    private ImageView ivLaunch;
    /**
     * Set by useFakeLoction once a picked city replaces the real fix.
     */
    private boolean m_bFakeLoc;
    /**
     * Whether GPS is on, read in onCreate and refreshed in onResume and after returning from the
     * GPS settings screen.
     */
    private boolean m_bOpenGPS;
    /**
     * Kept so onLocationChanged and initMainView can tell a fresh start (null) from a recreation.
     */
    private Bundle savedInstanceState;

    /**
     * Stores the User as a Parcelable under "user"; onCreate reads it back from the same key on
     * recreation.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Order matters: the update check, push registration and helper initialisation run first, then
     * the User is taken from the Deeper singleton on a fresh start or restored from the bundle on
     * recreation, then the token is posted, and finally locating starts either directly when GPS
     * is on or after the GPS dialog.
     */
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        updateApk();
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        String device_token = UmengRegistrar.getRegistrationId(this);
        // Without a registration id the global token falls back to the literal "token", and the
        // token post below is skipped.
        Local.G_TOKEN = ((device_token == null) ? "token" : device_token);
        XunFeiVoiceUtils.getInstance(this).init();
        Local.init(this);
        ServerHelper.init(this);
        ivLaunch = (ImageView) findViewById(R.id.imageViewLaunch);
        frameLayout = (FrameLayout) findViewById(R.id.FrameLayout1);
        if (!ServerHelper.isConnect(this)) {
            UIHelper.Toast(this, R.string.tip_no_net);
        }
        m_bFakeLoc = false;
        m_bOpenGPS = GPSHelper.isOPen(this);

        // Fresh start: the main view is built later, once a fix arrives, the locating runnable
        // gives up, or a dialog choice leads there.
        if (savedInstanceState == null) {
            isBack = false;
            user = Deeper.getInstance().mUser;
        } else {
            isBack = true;
            // Recreation: the restored User is written back to the singleton, its first-use flag
            // cleared, and the main view built at once, because no new first fix will reach the
            // first branch of onLocationChanged while savedInstanceState is non-null.
            if (user == null) {
                user = (User) savedInstanceState.getParcelable("user");
                Deeper.getInstance().mUser = user;

                if (user.isFirstUse()) {
                    user.setFirstUse(false);
                }
                initMainView();
                // The camera centres on the first available of the saved map centre, the located
                // city position and the last stored GPS string, at zoom 15; with none of them the
                // camera is left alone.
                if (user.getCenterLatLng() != null) {
                    changeCamera(CameraUpdateFactory.newLatLngZoom(user.getCenterLatLng(), 15f), null);
                } else if (user.getLocatedCityGPS() != null) {
                    changeCamera(CameraUpdateFactory.newLatLngZoom(user.getLocatedCityGPS(), 15f), null);
                } else if (user.getLastGps() != null) {
                    changeCamera(CameraUpdateFactory.newLatLngZoom(Local.getGPSLatLng(user.getLastGps(), ","), 15f), null);
                }

            }
        }

        // The token is posted only with both a User and a real device token; version stays null if
        // the package lookup throws.
        if (user != null) {
            if (device_token != null) {
                String version = null;
                try {
                    PackageManager manager = this.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                    version = info.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PostTokenAsync mPostTokenAsync = new PostTokenAsync();
                mPostTokenAsync.getHttpClient(this, user, device_token, version);
            }
        }
        // Created before locating because drawLine and doPolylineSection depend on it.
        mapUtils = new MapUtils(this);
        if (m_bOpenGPS) {
            localYourCity();
        } else {
            confirmGPS();
        }
    }

    /**
     * 处理推送消息
     *
     * @param itt
     */
    private void dealPushMsg(Intent itt) {
        // Routes a push intent: the "gps" and "address" extras are read, a gps string containing
        // "[" opens ActivitySubscribeRoad, any other opens ActivitySubscribeAddress with the
        // address, and gps is forwarded in both cases; without gps nothing starts.
        String gps = null;
        String address = null;
        try {
            gps = itt.getStringExtra("gps");
            address = itt.getStringExtra("address");
        } catch (MissingResourceException e) {
        }
        if (gps != null) {
            Intent intent;
            if (gps.contains("[")) {//道路
                intent = new Intent(mContext, ActivitySubscribeRoad.class);
            } else {
                intent = new Intent(mContext, ActivitySubscribeAddress.class);
                intent.putExtra("address", address);
            }
            if (intent != null) {
                intent.putExtra("gps", gps);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * After the base map setup, installs the camera, marker-click and map-click listeners that tie
     * map gestures to the User state and to the broadcasts consumed elsewhere.
     */
    protected void initMap(Bundle savedInstanceState) {
        super.initMap(savedInstanceState);
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            // Runs on every camera frame to keep the search label over searchLatLng by converting
            // it to screen pixels and subtracting half the label size, for example point (540,
            // 960) with a 200 by 80 label gives x 440 and y 920.
            public void onCameraChange(CameraPosition cameraPosition) {
                if (viewSearch != null) {
                    int[] xy = DensityUtil.latlng2xy(searchLatLng);
                    viewSearch.setX(xy[0] - viewSearch.getWidth() / 2);
                    viewSearch.setY(xy[1] - viewSearch.getHeight() / 2);
                }
            }

            // Three cases: a move caused by selecting an item, a move to be ignored, and a user or
            // programmatic move that may trigger a reload.
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                LatLng pos = cameraPosition.target;
                // Selection move: only zoom and centre are stored, and in mode 2001 the trip view
                // is re-placed if it should be showing.
                if (bScrollMapItem) {
                    user.setMapZoom(cameraPosition.zoom);
                    user.setCenterLatLng(pos);
                    bScrollMapItem = false;
                    if (Local.G_MODE == 2001) {
                        if (isShowTrip) {
                            showTripView();
                        }
                    }
                } else if (bShowItemBasic) {
                    bShowItemBasic = false;
                } else {
                    // Straight-line distance in metres from the previous stored centre; it stays 0
                    // when there was none, which blocks the reload check below.
                    float dis = 0;
                    if (user.getCenterLatLng() != null)
                        dis = AMapUtils.calculateLineDistance(user.getCenterLatLng(), pos);
                    user.setMapZoom(cameraPosition.zoom);
                    user.setCenterLatLng(pos);
                    // The search label is shown once per search because the address is cleared
                    // right after; trimmed text longer than 10 characters is cut to the first 10
                    // plus "...", so a 12-character address shows its first 10 and the dots.
                    if (user.getSearchAddress() != null) {
                        viewSearch = LayoutInflater.from(mContext).inflate(R.layout.view_marker_search, null);
                        String address = user.getSearchAddress();
                        if (address.trim().length() > 10) {
                            address = address.substring(0, 10) + "...";
                        }
                        ((TextView) viewSearch.findViewById(R.id.tv_address)).setText(address);
                        user.setSearchAddress(null);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        viewSearch.setLayoutParams(params);
                        frameLayout.addView(viewSearch);
                        // Removes the label after 5000 ms; clearSearchView cancels this message if
                        // the label goes away earlier.
                        searchHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                if (viewSearch != null) {
                                    frameLayout.removeView(viewSearch);
                                    searchHandler = null;
                                    viewSearch = null;
                                }
                            }
                        };
                        searchHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                    // A pending refresh wins: it broadcasts "refresh", clears the flag and returns
                    // without the reload check or listenerCamera.
                    if (user.isRefresh()) {
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        sendBroadcast(intent);
                        user.setRefresh(false);
                        return;
                    }
                    // percent is on-screen markers over the size of the list for the current mode,
                    // 0 when that list is null or the mode is another one; for example 30 of 200
                    // gives 0.15. An empty list gives infinity or NaN, which never falls inside
                    // the range test.
                    if (aMap.getMapScreenMarkers() != null) {
                        float percent = 0;
                        switch (Local.G_MODE) {
                            case 2001:
                                if (LocationChangeService.CarList != null)
                                    percent = aMap.getMapScreenMarkers().size() / (float) LocationChangeService.CarList.size();
                                break;
                            case 2002:
                                if (LocationChangeService.PMList != null)
                                    percent = aMap.getMapScreenMarkers().size() / (float) LocationChangeService.PMList.size();
                                break;
                            case 2003:
                                if (LocationChangeService.LightList != null)
                                    percent = aMap.getMapScreenMarkers().size() / (float) LocationChangeService.LightList.size();
                                break;
                        }
                        Circle circle = user.getCircle();
                        // Data is dropped for reload only when few markers are visible (at most 4,
                        // or a share between 0 and 0.2), a circle exists, the new centre lies
                        // outside it and the map moved more than 10 m.
                        if ((aMap.getMapScreenMarkers().size() <= 4 || (percent > 0.0f && percent < 0.2f)) && circle != null && !circle.contains(pos) && dis > 10) {
                            Intent intent = new Intent();
                            intent.setAction("dataChange");
                            intent.putExtra("status", "remove");
                            sendBroadcast(intent);
                            return;
                        }
                    }
                    // Re-places the trip view at the new screen position of the trip's first
                    // point.
                    if (Local.G_MODE == 2001 && isShowTrip) {
                        showTripView();
                    }
                }
                if (listenerCamera != null) {
                    listenerCamera.onCameraChangeFinish(cameraPosition);
                }
            }
        });
        // Clicks are ignored while the User reports loading; otherwise a running playback is
        // stopped, mode 2004 leaves driving in FMain, and a marker carrying an ItemMovie
        // broadcasts a "click" data change with that item's nPos, while own-position and photo
        // markers carry strings and broadcast nothing. Returning true tells the map the click was
        // handled.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                if (!user.isLoading()) {
                    if (handler != null) {
                        handler.removeMessages(0);//移除所有消息
                        handler = null;
                        playBcakMarker.remove();//移除播放标记
                        playBcakMarker = null;
                    }
                    if (Local.G_MODE == 2004) {
                        fMain.outDriver();
                    }
                    ItemMovie obj = marker.getObject() instanceof ItemMovie ? (ItemMovie) marker.getObject() : null;

                    if (obj != null) {
                        int pos = obj.nPos;
                        Intent intent = new Intent();
                        intent.setAction("dataChange");
                        intent.putExtra("status", "click");
                        intent.putExtra("position", pos);
                        sendBroadcast(intent);
                    }

                }
                return true;
            }
        });
        // Plain map taps go to MyMapOnclickListener with this activity.
        aMap.setOnMapClickListener(new MyMapOnclickListener(this));
    }

    /**
     * Walks every item of the global adapter that has a marker and selects the one whose nPos
     * equals pos, resetting the others. It returns the selected marker's position only when that
     * item was not already selected, so a repeated selection or an unknown pos returns null.
     */
    public LatLng onScrollToMapItem(int pos) {
        LatLng result = null;
        BaseAdapter adapter = Local.G_ADAPTER;
        int count = adapter.getCount();
        ItemMovie item;
        Marker m;
        for (int i = 0; i < count; i++) {
            item = (ItemMovie) adapter.getItem(i);
            m = item.marker;
            if (m != null) {
                if (pos == item.nPos) {
                    // The selected item's rotation is cleared, its icon switched to the selected
                    // view and its marker raised; its track is drawn for every mode.
                    selectItemMovie = item;
                    m.setRotateAngle(0);
                    boolean is_drive = Local.G_MODE == 2004;
                    if (!item.mark_sel) {
                        item.mark_sel = true;
                        View vw = item.getIconView(mContext, true, null);

                        m.setIcon(BitmapDescriptorFactory.fromView(vw));
                        result = m.getPosition();
                        // A failure raising the marker is printed and ignored so the selection
                        // still completes.
                        try{
                          m.setToTop();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    drawCarPath(item);

                    if (!is_drive) {
                        // Outside mode 2004 the flag marks the coming camera move as a selection;
                        // the camera is recentred on the marker in every mode except 2001 and
                        // 2004.
                        bScrollMapItem = true;
                        //地图中心点
                        if (m != null && m.getPosition() != null && Local.G_MODE != 2001) {
                            changeCamera(CameraUpdateFactory.changeLatLng(m.getPosition()), null);
                        }
                    }
                } else {
                    // Mode 2001 resets every other car to the car_pre drawable and no rotation;
                    // the other modes rebuild the unselected icon only for an item that was
                    // selected.
                    if (Local.G_MODE == 2001) {
                        m.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mark_car_pre)));
                        m.setRotateAngle(0);
                        item.mark_sel = false;
                    }
                    if (Local.G_MODE != 2001 && item.mark_sel) {
                        item.mark_sel = false;
                        View vw = item.getIconView(mContext,false, null);
                        m.setIcon(BitmapDescriptorFactory.fromView(vw));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Clears the previous trip drawing, draws the item's filtered track, then derives duration,
     * distance, average speed and the per-point time span, and adds photo or video markers.
     * drawLine must run first because dis is built from the colour distances it stores.
     */
    private void doPolylineSection(ItemSmallCM item) {

        // The three lists are created on the first call so the clearing loops below can always
        // iterate them.
        if (lstPolyline == null) {
            lstPolyline = new LinkedList<Polyline>();

        }
        if (polyMarker == null) {
            polyMarker = new LinkedList<Marker>();
        }
        if (picMarker == null) {
            picMarker = new LinkedList<Marker>();
        }
        for (Polyline line : lstPolyline) {
            if (line != null) {
                line.remove();
            }
        }
        lstPolyline.clear();
        for (Marker marker : polyMarker) {
            marker.destroy();
        }
        polyMarker.clear();
        for (Marker marker : picMarker) {
            marker.destroy();
        }
        picMarker.clear();
        // Filtering runs once per item: the result replaces item.lstGPS and isFilter is set, so
        // selecting the item again reuses the filtered points.
        if (!item.isFilter) {
            gpsSpeeds = mapUtils.jumpLstGPS(item.lstGPS);
            item.lstGPS = gpsSpeeds;
            item.isFilter = true;
        } else {
            gpsSpeeds = item.lstGPS;
        }
        // The flag is set before any view exists so the camera-finish handler, in mode 2001, shows
        // the trip view after drawLine moves the camera.
        if (gpsSpeeds != null && !gpsSpeeds.isEmpty()) {
            isShowTrip = true;
            drawLine(gpsSpeeds);
        }

        //得到数据
        count_time = (int) ((item.etime - item.stime) / 60);
        // Each colour is rounded to one decimal of a thousand separately before summing: red 1234,
        // orange 560 and green 3050 give 1.2 + 0.6 + 3.1 = 4.9. For count_time above, a difference
        // of 1830 gives 30 after truncation.
        dis = (Math.round(red_distance / 100.0)) / 10.0 + Math.round(orange_distance / 100.0) / 10.0 + Math.round(green_distance / 100.0) / 10.0;

        //保留一位小数
        DecimalFormat decimalFormat = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
        // The format with US symbols keeps a dot separator whatever the device locale, so
        // parseDouble can read the text back. The average speed below is dis over count_time/60,
        // so dis 12.0 with count_time 30 gives 24; count_time 0 gives 0 instead of dividing by
        // zero.
        dis = Double.parseDouble(decimalFormat.format(dis));
        //计算平均速度
        speed = count_time > 0 ? (int) Math.round(dis / (count_time / 60)) : 0;

        startTime = item.stime;
        // Time allotted to each GPS point. Playback labels point i with startTime + span * i. For
        // example, a difference of 1800 over 90 points gives 20. A missing or empty item.lstGPS
        // gives 0.
        span = (item.lstGPS == null || item.lstGPS.isEmpty()) ? 0 : (item.etime - item.stime) / item.lstGPS.size();
        int resId;
        LinkedList<ItemDetailPic> itemDetailPics = item.itemDetailPics;
        // An rt of 1 uses the main_pic_anno drawable and any other value main_video_anno; the
        // "flag" object keeps these markers out of the click broadcast.
        for (int i = 0; i < itemDetailPics.size(); i++) {
            if (itemDetailPics.get(i).rt == 1) {
                resId = R.drawable.main_pic_anno;
            } else {
                resId = R.drawable.main_video_anno;
            }
            Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(itemDetailPics.get(i).gps).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), resId))).draggable(true));
            marker.setObject("flag");
            picMarker.add(marker);
        }

    }

    /**
     * Binds the views of the freshly inflated tripView, fills them with the trip totals and wires
     * the back layout to start playback; it must run after tripView is inflated and before
     * showTripView reads the marker's measured size.
     */
    private void initPlayBackView() {
        layout = (LinearLayout) tripView.findViewById(R.id.layout);
        tv_distance = (TextView) tripView.findViewById(R.id.tv_distance);
        tv_time = (TextView) tripView.findViewById(R.id.tv_time);
        tv_speed = (TextView) tripView.findViewById(R.id.tv_speed);
        iv_marker = (ImageView) tripView.findViewById(R.id.iv_marker);
        layout_back = (LinearLayout) tripView.findViewById(R.id.layout_back);

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order: car mode is switched to stop, the trip view detached (playback re-adds it
                // when it ends), playback started, then FragmentPlayBack opened with the totals
                // and colour breakdown.
                Local.G_FRAG_MAIN.fCarMode.switchStop();
                clearTripView();
                playBack(gpsSpeeds);
                Bundle bundle = new Bundle();
                bundle.putDouble("count_distance", dis);
                bundle.putFloat("red", red_distance);
                bundle.putFloat("orange", orange_distance);
                bundle.putFloat("green", green_distance);
                bundle.putInt("redCount", redCount);
                bundle.putInt("orangeCount", orangeCount);
                bundle.putInt("greenCount", greenCount);
                // span is passed as a float under "space_time".
                bundle.putFloat("space_time", span);
                bundle.putInt("speed", speed);
                bundle.putDouble("count_time", count_time);
                fMain.turnToFragment(FMain.class, FragmentPlayBack.class, bundle);
            }
        });

        // Measuring with UNSPECIFIED specs gives the marker a measured size before layout, which
        // showTripView needs for its margins.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        iv_marker.measure(w, h);
        layout.measure(w, h);
        tv_time.setText(Math.round(count_time) + "");
        tv_distance.setText(dis + "");
        tv_speed.setText(speed + "");

        if (isShowSpeed && tv_item_speed != null) {
            tv_item_speed.setText(Local.getSpeed(Double.valueOf(speed)));
        }
    }

    /**
     * Places the trip view at the screen position of the trip's first point: on the right half of
     * the screen it uses the left layout and a right margin, otherwise the right layout and a left
     * margin. For a 1080-wide screen, point (800, 600) and a 40 by 60 marker image this gives
     * rightMargin 260 and topMargin 550. LinkedList.getFirst throws when the item has no points.
     */
    private void showTripView() {
        clearTripView();
        int[] xy = DensityUtil.latlng2xy(itemSmallCM.lstGPS.getFirst().GPS);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (xy[0] > Local.G_SCR_W / 2) {
            tripView = LayoutInflater.from(mContext).inflate(R.layout.view_trip_left, null);
            initPlayBackView();
            params.rightMargin = Local.G_SCR_W - xy[0] - iv_marker.getMeasuredWidth() / 2;
        } else {
            tripView = LayoutInflater.from(mContext).inflate(R.layout.view_trip_right, null);
            initPlayBackView();
            params.leftMargin = xy[0] - iv_marker.getMeasuredWidth() / 2;
        }
        params.topMargin = xy[1] - iv_marker.getMeasuredHeight() + 10;
        tripView.setLayoutParams(params);
        relativeLayout.addView(tripView);
        isShowTrip = true;
    }

    /**
     * Only detaches the view; tripView is kept so showIndexLine or the end of playback can add it
     * again.
     */
    public void clearTripView() {
        if (isShowTrip && tripView != null) {
            relativeLayout.removeView(tripView);
            isShowTrip = false;
        }
    }

    /**
     * Removes the search label now and cancels its pending timed removal.
     */
    public void clearSearchView() {
        if (viewSearch != null) {
            frameLayout.removeView(viewSearch);
            viewSearch = null;
        }
        if (searchHandler != null) {
            searchHandler.removeMessages(0);
            searchHandler = null;
        }
    }

    /**
     * Steps a marker along the points: the delay is 1000 ms for up to 10 points, 600 ms for up to
     * 20 and 360 ms beyond, minus fast_time, and the first step runs immediately.
     */
    private void playBack(final LinkedList<GPSSpeed> gpsSpeeds) {
        i = 0;
        View backView = LayoutInflater.from(mContext).inflate(R.layout.view_marker_back, null);
        playBcakMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.8f).icon(BitmapDescriptorFactory.fromView(backView)).draggable(true));
        if (gpsSpeeds.size() <= 10) {
            time = 1.0;
        } else if (gpsSpeeds.size() <= 20) {
            time = 0.6;
        } else {
            time = 0.36;
        }
        time *= 1000;
        handler = new Handler() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Stepping stops once the marker is null, which a marker click causes by nulling
                // it and removing pending messages.
                if (playBcakMarker != null) {
                    // After the last point the back stack is popped, the marker removed, car mode
                    // switched back to play and the trip view re-attached.
                    if (i >= gpsSpeeds.size()) {
                        try {
                            // popBackStackImmediate can throw IllegalStateException once state has
                            // been saved; it is ignored so the rest of the cleanup still runs.
                            fm.popBackStackImmediate();
                        } catch (IllegalStateException e) {
                        }
                        playBcakMarker.remove();
                        Local.G_FRAG_MAIN.fCarMode.switchPlay();
                        if (tripView != null) {
                            relativeLayout.addView(tripView);
                            isShowTrip = true;
                        }
                    } else {
                        playBcakMarker.setPosition(gpsSpeeds.get(i).GPS);
                        // The last point only moves the marker because each label needs the next
                        // point for its arrow.
                        if (i < gpsSpeeds.size() - 1) {
                            View backView = LayoutInflater.from(mContext).inflate(R.layout.view_marker_back, null);
                            int drawable;
                            // Background colour by speed: below 20 red, below 40 orange, otherwise
                            // green, so 35 is orange.
                            if (gpsSpeeds.get(i).Speed < 20) {
                                drawable = R.drawable.marker_trip_red;
                            } else if (gpsSpeeds.get(i).Speed < 40) {
                                drawable = R.drawable.marker_trip_orange;
                            } else {
                                drawable = R.drawable.marker_trip_green;
                            }
                            backView.findViewById(R.id.layout_bg).setBackgroundResource(drawable);

                            TextView tv_time = (TextView) backView.findViewById(R.id.tv_time);
                            ImageView imageMark = (ImageView) backView.findViewById(R.id.imageMark);
                            TextView textViewSpeed = (TextView) backView.findViewById(R.id.textViewSpeed);
                            // Label time is startTime plus span times the index, so with span 20
                            // the fourth point (index 3) is startTime plus 60.
                            tv_time.setText(DateUtil.getHM(startTime, span * i));
                            // The arrow is rotated toward the next point only when the rounded
                            // speed is above 1; a freshly inflated view otherwise keeps its
                            // unrotated arrow.
                            if (Math.round(gpsSpeeds.get(i).Speed) > 1) {
                                imageMark.setRotation((float) (Math.PI - GPSHelper.getRag(gpsSpeeds.get(i + 1).GPS, gpsSpeeds.get(i).GPS)));
                            }
                            textViewSpeed.setText(Math.round(gpsSpeeds.get(i).Speed) + "");
                            playBcakMarker.setIcon(BitmapDescriptorFactory.fromView(backView));
                            playBcakMarker.setToTop();
                        }
                        i++;
                        // Reschedules itself, so the loop continues until the index passes the end
                        // or the marker is nulled.
                        this.sendEmptyMessageDelayed(0, (long) time - fast_time);
                    }
                }
            }
        };
        handler.sendEmptyMessage(0);
    }

    /**
     * Lets MapUtils draw the track, then copies its polylines, markers, colour distances and
     * counts into fields, and moves the camera to frame the track.
     */
    public void drawLine(LinkedList<GPSSpeed> lstGPS) {
        mapUtils.drawLine(lstGPS, aMap);
        lstPolyline = mapUtils.getPolylines();
        polyMarker = mapUtils.getMarkers();
        float[] distance = mapUtils.getDistance();
        int[] num = mapUtils.getCountDistance();
        // Both arrays are ordered red, orange, green.
        red_distance = distance[0];
        orange_distance = distance[1];
        green_distance = distance[2];
        redCount = num[0];
        orangeCount = num[1];
        greenCount = num[2];

        LatLngBounds.Builder builder = mapUtils.getBuilder();
        LatLng northeast = builder.build().northeast;
        LatLng southwest = builder.build().southwest;
        LatLng centerLatLng = DensityUtil.getAreaCenter(northeast, southwest);
        // A track narrower than 0.02 degrees of longitude and shorter than 0.02 scaled by the
        // screen height-to-width ratio gets zoom 15 on its centre; on a 1080 by 1920 screen the
        // latitude limit is about 0.0356. Larger tracks are fitted into the screen less 100 dp of
        // width and 200 dp of height.
        double maxLongitude = northeast.longitude;
        double minLongitude = southwest.longitude;
        double maxLat = northeast.latitude;
        double minLat = southwest.latitude;
        double defaultSpan = 0.02;
        if (Math.abs(maxLongitude - minLongitude) < defaultSpan && Math.abs(maxLat - minLat) < Local.G_SCR_H * defaultSpan / Local.G_SCR_W) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 15));
        } else {
            int height = Local.G_SCR_H - DensityUtil.dip2px(mContext, 200);
            int width = Local.G_SCR_W - DensityUtil.dip2px(mContext, 100);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 0));
        }
    }

    /**
     * Only ItemSmallCM items have a track; others leave the current drawing as it is.
     */
    void drawCarPath(ItemMovie obj) {
        if (obj instanceof ItemSmallCM) {
            itemSmallCM = (ItemSmallCM) obj;
            doPolylineSection(itemSmallCM);
        }
    }

    /**
     * Makes every track polyline visible and re-attaches the trip view if it exists and is not
     * attached.
     */
    public void showIndexLine() {
        if (lstPolyline != null) {
            for (Polyline line : lstPolyline) {
                if (line != null) {
                    line.setVisible(true);
                }
            }
        }
        if (tripView != null && !isShowTrip) {
            relativeLayout.addView(tripView);
            isShowTrip = true;
        }
    }

    /**
     * Allow opens the GPS settings with request 1010, whose result onActivityResult handles; deny
     * locates immediately with GPS off.
     */
    void confirmGPS() {
        new AlertDialog.Builder(this).setMessage(R.string.tip_usegps).setTitle(R.string.app_name).setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GPSHelper.openGPSSetting(mContext, 1010);
            }
        }).setNegativeButton(R.string.noallow, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                localYourCity();
            }
        }).show();
    }

    /**
     * Skipped on recreation. The runnable handed to doLocManager builds the main view only if no
     * fix has been stored by the time it runs, so the screen still opens without a location.
     */
    private void localYourCity() {
        if (!isBack) {
            ToastUtil.show(mContext, "正在定位您所在城市...");
            doLocManager(new Runnable() {
                public void run() {
                    if (aMapLocation == null) {
                        ToastUtil.show(mContext, "5秒内仍还没有定位成功");
                        initMainView();
                    }
                }
            }, this, m_bOpenGPS);
        }
    }

    /**
     * Location updates stop while paused; onResume restarts them only after a fix has been
     * received.
     */
    protected void onPause() {
        stopLocation();
        super.onPause();
    }

    /**
     * The GPS state is read again before restarting, since it may have changed while paused.
     */
    protected void onResume() {
        super.onResume();
        if (aMapLocation != null) {
            stopLocation();
            m_bOpenGPS = GPSHelper.isOPen(this);
            doLocManager(null, this, m_bOpenGPS);
        }
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the voice helper, stops LocationChangeService, stores the located city and position
     * for the next start, and dismisses a showing upgrade dialog so it is not left attached to a
     * destroyed window.
     */
    protected void onDestroy() {
        XunFeiVoiceUtils.getInstance(this).onDestroy();
        // stop service
        Intent i = new Intent(mContext, LocationChangeService.class);
        stopService(i);
        if (user.getLocatedCityGPS() != null) {
            writeSharedPreferences(user.getLocatedCityGPS(), user.getLocatedCity());
        }
        if (appUpgradeDialog != null && appUpgradeDialog.isShowing()) {
            appUpgradeDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The field is nulled whether or not a manager existed, so a second call does nothing.
     */
    void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destroy();
        }
        aMapLocManager = null;
    }

    /**
     * Replaces the real fix with the picked city: a location with an empty provider is created if
     * none exists, and its city and coordinates become the map centre. Because aMapLocation is
     * then non-null, the first-fix branch of onLocationChanged no longer runs.
     */
    private void useFakeLoction(String city, double lat, double lng) {
        if (aMapLocation == null) {
            aMapLocation = new AMapLocation("");
        }
        aMapLocation.setCity(city);
        aMapLocation.setLatitude(lat);
        aMapLocation.setLongitude(lng);
        user.setCenterLatLng(AMapUtil.convertToLatLng(aMapLocation));
        m_bFakeLoc = true;
    }

    /**
     * Required by the listener interface; these callbacks do nothing.
     */
    public void onProviderDisabled(String msg) {
    }

    public void onProviderEnabled(String msg) {
    }

    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    public void onLocationChanged(Location location) {
    }

    /**
     * In test builds every fix is shown as a toast. The first fix on a fresh start, with no centre
     * yet, stores the location, sets city and centre, draws the marker, moves the camera and
     * builds the main view; later error-free fixes update the located position, the marker and
     * FMain.
     */
    public void onLocationChanged(AMapLocation location) {
        if (Local.G_IS_TEST_VERSION) {
            String log = "onLocationChanged:gps=" + AMapUtil.convertToLatLng(location) + "&bearing=" + location.getBearing() + "&speed=" + location.getSpeed() + "&hasSpeed=" + location.hasSpeed() + "&city=" + location.getProvince();
            Toast.makeText(mContext, log, Toast.LENGTH_LONG).show();
        }
        if (location != null && aMapLocation == null && savedInstanceState == null) {// show your position
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            // Only positive latitude and longitude are accepted, so a 0,0 fix is ignored and waits
            // for the next one.
            if (geoLat > 0 && geoLng > 0 && user.getCenterLatLng() == null) {
                aMapLocation = location;
                LatLng latLng = new LatLng(geoLat, geoLng);
                String address = location.getProvince();
                // A missing or empty province falls back to reverse geocoding, whose answer
                // arrives in onRegeocodeSearched.
                if (address == null || (address != null && address.equals(""))) {
                    getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                } else {
                    user.setLocatedCity(address);
                    user.setLocatedAddress(location.getRoad());
                    writeSharedPreferences(latLng, address);
                }
                user.setCenterLatLng(latLng);
                user.setLocatedCityGPS(latLng);
                try {
                    showMyPosition(latLng, aMapLocation.getBearing());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                changeCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), null);
                initMainView();
            }
        } else if (location != null && 0 == location.getAMapException().getErrorCode()) {
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            if (geoLat > 0 && geoLng > 0) {
                aMapLocation = location;
                LatLng latLng = new LatLng(geoLat, geoLng);
                // The located city is filled only once; later fixes leave it and only move the
                // position.
                if (user.getLocatedCityGPS() == null) {
                    String province = location.getProvince();
                    if (province == null || (province != null && province.equals(""))) {
                        getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
                    } else {
                        user.setLocatedCityGPS(latLng);
                        user.setLocatedCity(province);
                        user.setLocatedAddress(location.getRoad());
                        writeSharedPreferences(latLng, province);
                        // The city code is stored only when the lookup by province returns a
                        // non-empty code.
                        String code = CityListDao.getCityCode(province);
                        if (code != null && code.length() > 0) {
                            user.setLocatedCityCode(code);
                        }
                        // The first centring sets refresh so the camera-finish handler broadcasts
                        // "refresh" once the move completes.
                        if (user.getCenterLatLng() == null) {
                            changeCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), null);
                            user.setRefresh(true);
                        }
                        fMain.setIBCityName();
                    }
                }// show your position to the map
                try {
                    user.setLocatedCityGPS(latLng);
                    float bearing = aMapLocation.getBearing();
                    // A fix with a bearing updates lastBearing; a fix without one reuses a
                    // non-zero lastBearing, so 90 followed by a fix with no bearing still draws
                    // 90.
                    if (aMapLocation.hasBearing()) {
                        bearing = lastBearing = bearing;
                    } else if (lastBearing != 0) {
                        bearing = lastBearing;
                    }
                    showMyPosition(latLng, bearing);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fMain.updateMyPosition();
            }
        }
    }

    /**
     * Hands the city and position to the User with the context; afterInitViewChange reads them
     * back through getLastCity and getLastGps on a later start.
     */
    private void writeSharedPreferences(LatLng latLng, String address) {
        user.setLastCity(address, mContext);
        user.setLastGps(latLng, mContext);
    }

    /**
     * Handles only result code 0 with an address. The query point becomes the located position,
     * the city or province becomes the located city, and the camera moves there only when no
     * centre was set.
     */
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        super.onRegeocodeSearched(result, rCode);
        if (rCode == 0) {
            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
            if (regeocodeAddress != null) {
                String getProvince = regeocodeAddress.getProvince();
                String getCity = regeocodeAddress.getCity();
                String address;
                // The province is used only when the city is an empty string and the province is
                // non-empty, so city "" with province "X" gives "X"; otherwise the city is used as
                // returned, even when null.
                if (getCity != null && (getCity.equals("") && getProvince != null && !getProvince.equals(""))) {
                    address = getProvince;
                } else {
                    address = getCity;
                }
                LatLonPoint latLonPoint = result.getRegeocodeQuery().getPoint();
                LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                user.setLocatedCity(address);
                user.setLocatedAddress(regeocodeAddress.getStreetNumber().getStreet());
                writeSharedPreferences(latLng, address);
                try {
                    showMyPosition(latLng, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (user.getCenterLatLng() == null) {
                    changeCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), null);
                }
                fMain.setIBCityName();
            }

        }

    }

    /**
     * Clears the trip drawing, the track and photo markers and the current selection, then draws
     * the items for the given mode; modes other than 2001 to 2004 draw nothing. Finally the camera
     * is recentred on the stored centre and loading is cleared, which re-enables marker clicks.
     */
    @SuppressWarnings("unchecked")
    public void showMapItems(LinkedList<Item> items, final int mode, boolean isShowFirst) {
        // clear desc marker
        if (isShowTrip && tripView != null) {
            relativeLayout.removeView(tripView);
            isShowTrip = false;
        }
        if (lstPolyline != null && lstPolyline.size() > 0) {
            for (Polyline line : lstPolyline) {
                if (line != null) {
                    line.remove();
                }
            }
            lstPolyline.clear();
        }
        if (polyMarker != null && polyMarker.size() > 0) {
            for (Marker marker : polyMarker) {
                marker.destroy();
            }
            polyMarker.clear();
        }
        if (picMarker != null && picMarker.size() > 0) {
            for (Marker marker : picMarker) {
                marker.destroy();
            }
            picMarker.clear();
        }
        if (selectItemMovie != null) {
            selectItemMovie.mark_sel = false;
            selectItemMovie = null;
        }
        switch (mode) {
            case 2001:
                showMapCar("CAR", items, isShowFirst);
                break;
            case 2002:
                showMapTraffic("PM", items, isShowFirst);
                break;
            case 2003:
                showMapTraffic("LIG", items, isShowFirst);
                break;
            case 2004:
                // Mode 2004 also turns the traffic layer on.
                aMap.setTrafficEnabled(true);
                showMapTraffic("DRIVE", items, isShowFirst);
                break;
        }
        // Any exception from the recentring is printed and ignored so setLoading(false) still
        // runs.
        try {
            if (!aMap.getCameraPosition().target.equals(user.getCenterLatLng())) {
                changeCamera(CameraUpdateFactory.newLatLngZoom(user.getCenterLatLng(), user.getMapZoom()), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        user.setLoading(false);

    }

    /**
     * Destroys the markers of the previous item list, then nulls all three previous lists in
     * LocationChangeService whichever one was passed; callers run it after the new markers are
     * added.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void destroyMarkers(List<Item> lastList) {
        ItemMovie itemMovie;
        if (lastList != null) {
            for (Item item : lastList) {
                itemMovie = (ItemMovie) item;
                Marker marker = itemMovie.marker;
                if (marker != null) {
                    marker.destroy();
                }
            }
        }
        LocationChangeService.LightListLast = null;
        LocationChangeService.PMListLast = null;
        LocationChangeService.CarListLast = null;
    }

    /**
     * Draws the own-position marker, remembers the centre for the search label and, if the camera
     * is elsewhere, jumps there without animation; a jump over 2000 m sets refresh so the
     * camera-finish handler broadcasts "refresh".
     */
    public void showSearchView() {
        try {
            showMyPosition(user.getLocatedCityGPS(), 0);
            searchLatLng = user.getCenterLatLng();
            if (!aMap.getCameraPosition().target.equals(user.getCenterLatLng())) {
                animated = false;
                if (AMapUtils.calculateLineDistance(aMap.getCameraPosition().target, user.getCenterLatLng()) > 2000.0F) {
                    user.setRefresh(true);
                }
                changeCamera(CameraUpdateFactory.newLatLngZoom(user.getCenterLatLng(), user.getMapZoom()), null);
                animated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null position does nothing. Mode 2004 with drive sub-mode 0 uses the driver drawable and
     * other cases ic_point; the marker is rotated by 360 minus the bearing, so bearing 90 gives
     * 270, and its "user_position" object keeps clicks on it from broadcasting.
     */
    public void showMyPosition(LatLng latLng, float bearing) throws Exception {
        if (latLng != null) {
            if (Local.G_MODE == 2004 && Local.mDriveSubMode == 0) {
                if (markMyPos != null) {
                    markMyPos.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_position_driver));
                    markMyPos.setPosition(latLng);
                } else {
                    MarkerOptions optLine = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_position_driver)).anchor(0.5f, 0.5f).position(latLng).setFlat(true).zIndex(-1).draggable(false);
                    markMyPos = aMap.addMarker(optLine);
                }
                markMyPos.setRotateAngle(360 - bearing);
            } else {
                if (markMyPos != null) {
                    markMyPos.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_point));
                    markMyPos.setPosition(latLng);
                } else {
                    MarkerOptions optLine = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_point)).anchor(0.5f, 0.5f).position(latLng).setFlat(true).zIndex(-1).draggable(false);
                    markMyPos = aMap.addMarker(optLine);
                }
                markMyPos.setRotateAngle(360 - bearing);
            }
            markMyPos.setToTop();
            markMyPos.setObject("user_position");
        }
    }

    /**
     * Adds one marker per item whose icon view is non-null, anchored bottom-centre at zIndex 5,
     * with the item stored on the marker for click lookup; nPos is set only for those items.
     * Unselected cars are rotated by their bearing, and the previous car markers are destroyed
     * after the new ones exist.
     */
    @SuppressWarnings("unchecked")
    void showMapCar(String title, LinkedList<Item> linkedList, boolean isShow) {
        int count = linkedList.size();
        ItemMovie item;
        for (int i = 0; i < count; i++) {
            item = (ItemMovie) linkedList.get(i);
            // With isShow the first item starts selected, which the click and scroll logic then
            // treat as the current selection.
            if (i == 0 && isShow) {
                item.mark_sel = true;
            }
            View vw = item.getIconView(mContext, item.mark_sel, null);
            if (vw != null) {
                item.nPos = i;
                MarkerOptions opt = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(vw)).anchor(0.5f, 1).position(item.gps).zIndex(5f).draggable(false);
                Marker marker = aMap.addMarker(opt);
                marker.setObject(item);
                if (!item.mark_sel) {
                    marker.setRotateAngle(item.fBearing);
                }

                marker.setToTop();
                item.addMarker(marker);
            }
        }
        destroyMarkers(LocationChangeService.CarListLast);
    }

    /**
     * Like showMapCar but over a shallow copy of the list, with nPos set for every item and the
     * title passed to the icon view. Previous markers are destroyed only for "PM" and "LIG", so
     * "DRIVE" leaves none destroyed.
     */
    @SuppressWarnings("unchecked")
    void showMapTraffic(String title, LinkedList<Item> itemLinkedList, boolean isShow) {
        LinkedList<Item> items = (LinkedList<Item>) itemLinkedList.clone();
        int count = items.size();
        ItemMovie item;
        for (int i = 0; i < count; i++) {
            item = (ItemMovie) items.get(i);
            item.nPos = i;
            if (i == 0 && isShow) {
                item.mark_sel = true;
            }
            View vw = item.getIconView(mContext, item.mark_sel, title);
            if (vw != null) {
                MarkerOptions opt = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(vw)).anchor(0.5f, 1).position(item.gps).draggable(false);
                Marker marker = aMap.addMarker(opt);
                marker.setObject(item);
                item.addMarker(marker);
            }
        }
        if (title.equals("PM")) {
            destroyMarkers(LocationChangeService.PMListLast);
        } else if (title.equals("LIG")) {
            destroyMarkers(LocationChangeService.LightListLast);
        }

    }

    /**
     * Hides the launch image, reuses an FMain found by tag after recreation or adds a new one to
     * the back stack, then runs afterInitViewChange on a fresh start only and handles any push
     * extras of the launch intent. commitAllowingStateLoss lets the commit go through even after
     * state has been saved.
     */
    void initMainView() {
        ivLaunch.setVisibility(View.GONE);
        Local.G_FRAG_MGR.init(this, getSupportFragmentManager());
        fm = getSupportFragmentManager();
        fMain = (FMain) fm.findFragmentByTag(FMain.class.getSimpleName());
        FragmentTransaction ft = fm.beginTransaction();
        if (fMain == null) {
            fMain = new FMain();
            ft.add(R.id.map, fMain, FMain.class.getSimpleName());
            ft.addToBackStack(FMain.class.getSimpleName());
            ft.commitAllowingStateLoss();
        }
        if (savedInstanceState == null) {
            afterInitViewChange();
        }
        dealPushMsg(getIntent());
    }

    @SuppressLint("InflateParams")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1010) {// from open gps
            m_bOpenGPS = GPSHelper.isOPen(this);
            localYourCity();
        }
        if (resultCode == 1009 && data != null && data.getBundleExtra("data") != null) {
            user.setRefresh(true);
            Bundle bundle = data.getBundleExtra("data");
            String city = bundle.getString("city");
            String gps = bundle.getString("gps");
            boolean init = bundle.getBoolean("init");
            LatLng pos = Local.getGPSLatLng(gps, ",");
            float zoom = 15f;
            if (aMap != null && aMap.getCameraPosition().zoom > 11) {
                zoom = aMap.getCameraPosition().zoom;
            }

            changeCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom), null);
            if (init) {
                useFakeLoction(city, pos.latitude, pos.longitude);
                if (fMain != null)
                    fMain.setIBCityName();
            } else {
                if (fMain != null)
                    fMain.setIBCityName();
            }
        }
        // RESULT_OK for requests 1002, 1003 and 1004 opens the info, camera upload and subscribe
        // screens.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    Local.G_FRAG_MGR.onNewActivity(this, ActivityInfo.class, 0);
                    break;
                case 1003:
                    Local.G_FRAG_MGR.onNewActivity(this, ActivityUploadCamera.class, 0);
                    break;
                case 1004:
                    Local.G_FRAG_MGR.onNewActivity(this, ActivitySubscribe.class, 0);
                    break;

            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last back press, used by onKeyDown to detect a second press.
     */
    long exitTime = 0;

    /**
     * A back press within 2000 ms of the previous one finishes the activity; otherwise a toast is
     * shown and the time recorded. Every key returns false without calling the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return false;
        }
        return false;
    }


    /**
     * Chooses where the map starts. On first use without a located position or a matching city
     * entry it opens the city picker with request 1009 and stops; otherwise it uses the located
     * position, or on later starts without one the last stored city and GPS. A city entry with a
     * non-empty code is copied into the User and sets refresh.
     */
    private void afterInitViewChange() {
        boolean showCity = user.isFirstUse();
        CityListEntity cityEntity = null;
        LatLng removeLatLng = null;
        // The city entry is found by radius around the located position when the city name is
        // unknown, and by name when it is known.
        if (user.getLocatedCityGPS() != null && user.getLocatedCity() == null) {
            cityEntity = Local.includeCityRadius(user.getLocatedCityGPS());
        } else if (user.getLocatedCityGPS() != null && user.getLocatedCity() != null) {
            cityEntity = CityListDao.getCityEntity(user.getLocatedCity());
        }
        if (showCity) {
            if (user.getLocatedCityGPS() == null || cityEntity == null) {// 手动选择城市
                Local.G_FRAG_MGR.onNewActivity((Activity) mContext, ActivityCity.class, 1009);
                return;
            } else {
                removeLatLng = user.getLocatedCityGPS();

            }
        } else {// not first enter,show you last city
            String lastCity = user.getLastCity();
            String lastGps = user.getLastGps();
            if (user.getLocatedCityGPS() == null) {
                cityEntity = CityListDao.getCityEntity(lastCity);
                removeLatLng = Local.getGPSLatLng(lastGps, ",");
                user.setSelectedCity(lastCity);
                user.setSelectCityGPS(lastGps);
            } else {
                removeLatLng = user.getLocatedCityGPS();
            }
        }
        if (cityEntity != null && cityEntity.code.length() > 0) {
            user.setLocatedCity(cityEntity.city);
            user.setLocatedCityCode(cityEntity.code);
            user.setSelectCityGPS(cityEntity.gps);
            user.setSelectCityRadius(cityEntity.radius);
        }

        // The camera goes to the chosen point at zoom 15, and the own-position marker is drawn
        // unless the point equals the reference coordinate in initGps.
        if (removeLatLng != null) {
            if (cityEntity != null && cityEntity.code.length() > 0) {
                user.setRefresh(true);
            }
            changeCamera(CameraUpdateFactory.newLatLngZoom(removeLatLng, 15), null);
            if (!removeLatLng.equals(Local.getGPSLatLng(initGps, ","))) {
                try {
                    showMyPosition(removeLatLng, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 检查版本更新
     */
    @SuppressLint("HandlerLeak")
    private void updateApk() {
        // The handler gets a CheckUpdate in msg.obj; when it reports an update is needed the
        // dialog is shown and kept in appUpgradeDialog so onDestroy can dismiss it.
        new CheckUpdateHttp(new Handler() {
            public void handleMessage(Message msg) {
                CheckUpdate checkUpdate = (CheckUpdate) msg.obj;
                if (checkUpdate != null && checkUpdate.isNeedToUpdate()) {
                    appUpgradeDialog = DialogUtil.showCheckUpdateDialog(MainActivity.this, null, checkUpdate);
                    appUpgradeDialog.show();
                }
            }

        });
    }
}
