/*
 * Shows a destination from the launch intent, waits for the map to load, takes a network location
 * fix, and then asks the navigation engine for three driving routes in turn: default, shortest and
 * money-saving. Each success callback reads the engine's latest path and draws it as a polyline
 * with a numbered marker. It also scores the path's traffic from per-segment traffic statuses and
 * appends a summary bean, and after the third route the summaries go to the cover-flow adapter and
 * the flow becomes visible. Picking a flow item turns the chosen line green and raises it, greys
 * the previously chosen one, swaps the marker icons and refits the camera. State shared across
 * these steps includes the static guide and coordinate lists, successCount, olderPosition and the
 * progress dialog, which a delayed handler message dismisses if calculation takes too long.
 */
package com.belroria.lutu.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.RoutePlanAdapter;
import com.belroria.lutu.entity.GuideLatLngBean;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.RouteLinePlanBean;
import com.belroria.lutu.utils.MyMapUtils;
import com.belroria.lutu.utils.RoutePlayUtil;
import com.belroria.lutu.utils.ToastUtils;
import com.belroria.lutu.view.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 路途导航计划选择
 */
public class NavMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMapLoadedListener {
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private ImageButton ib_minus, ib_add, ib_location;
    private ImageView iv_back;
    Button bt_walk;
    private Marker mStartMarker, mEndMarker, mGPSMarker;
    private AMapNavi mAmapNavi;
    /**
     * Stays true until the first accepted location fix. While true, the route chain has not
     * started and the flow selection listener ignores selections.
     */
    private boolean isFristIn = true;
    /**
     * Flow index i maps to driverMode[i], which is also the order of calculation. Index 0, 1 and 2
     * correspond to route 1, 2 and 3 and to POSITION_1..3.
     */
    private int[] driverMode = {AMapNavi.DrivingDefault, AMapNavi.DrivingShortDistance, AMapNavi.DrivingSaveMoney};
    /**
     * A null list means that route has not been drawn yet. RoutePlanN uses this null check to
     * choose between first drawing and reselection. Because the lists are static, onDestroy clears
     * and nulls them so a new instance starts from the first-drawing branch.
     */
    public static List<AMapNaviGuide> naviGuideList1, naviGuideList2, naviGuideList3;//存放导航路线段信息列表
    public static List<NaviLatLng> naviLatLngList1, naviLatLngList2, naviLatLngList3;//储存路线经纬度点列表
    private AMapNaviPath naviPath1, naviPath2, naviPath3;//储存规划好的路线总的信息
    private RouteOverLay mRouteOverLay;
    private Context mContext;
    /**
     * The single start and end points are mirrored into mStartPoints and mEndPoints, which are the
     * one-element lists passed to calculateDriveRoute.
     */
    private NaviLatLng mStartPoint = new NaviLatLng();
    private NaviLatLng mEndPoint = new NaviLatLng();
    public List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    public List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    private boolean mIsMapLoaded = false;
    /**
     * Counts successful route calculations. Values 0, 1 and 2 pick which RoutePlanN handles the
     * engine's current path and which strategy is requested next.
     */
    private int successCount = 0;
    /**
     * Static and set in onCreate from the intent's NavAddressEntity address.
     */
    public static String endAddressName;
    private FancyCoverFlow gallery_flow;
    private Marker marker1, marker2, marker3;
    private ProgressDialog dialog;
    private RoutePlanAdapter mRoutePlanAdapter;
    private Polyline polyline1, polyline2, polyline3;//路线1，2，3
    private static final String TAG = NavMapActivity.class.getSimpleName();
    private AMapNaviListener mAmapNaviListener;
    /**
     * CALCULATEERROR is both the "what" of the delayed timeout message and the failure code
     * returned by calculateDriverRoute.
     */
    private static final int CALCULATEERROR = 1;
    private static final int CALCULATESUCCESS = 2;
    /**
     * Built once on the first fix from the start and destination. The selection listener reuses it
     * to refit the camera with 150 px padding.
     */
    private LatLngBounds bounds;
    private static final int POSITION_1 = 0, POSITION_2 = 1, POSITION_3 = 2;
    private LatLng myLocation;
    private LatLng myEndLocation;
    /**
     * -1 means no route has been picked through the flow yet. setLineToGray handles -1 like route
     * 1, because route 1 is first drawn green and on top.
     */
    public int olderPosition = -1;
    /**
     * Holds one bean per guide segment that had traffic data, pairing the segment's coordinate
     * with its length-weighted mean traffic status.
     */
    private List<GuideLatLngBean> guideLatLngBeanList1 = new ArrayList<>();
    private List<GuideLatLngBean> guideLatLngBeanList2 = new ArrayList<>();
    private List<GuideLatLngBean> guideLatLngBeanList3 = new ArrayList<>();
    private List<RouteLinePlanBean> routeLinePlanBeansList = new ArrayList<>();
    /**
     * The selected polyline gets z-index 10, so it draws above the unselected lines at 5.
     */
    private int ZIndexTop = 10;
    private int ZIndexBottom = 5;//位置在下面
    private List<Polyline> listPoline1 = new ArrayList<>();
    private List<Polyline> listPoline2 = new ArrayList<>();
    private List<Polyline> listPoline3 = new ArrayList<>();
    private List<PolylineOptions> listPolyOptions1 = new ArrayList<>();
    private List<PolylineOptions> listPolyOptions2 = new ArrayList<>();
    private List<PolylineOptions> listPolyOptions3 = new ArrayList<>();

    /***
     * 主要针对计算路线失败，进行的相关UI的操作
     */
    private Handler mHandler = new Handler() {

        // Does not check msg.what, so any message triggers it. It only acts while the dialog is
        // still showing, so a message that arrives after the dialog was hidden does nothing.
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                //dialog对话框消失
                progressDialogHide();
                ToastUtils.showStringToast(mContext, 3000, "网络连接不畅，请稍后再试");
                // Unregisters the RoutePlayUtil instance from the navigation engine before
                // RoutePlayUtil.destory runs, so the engine stops calling into it.
                AMapNavi.getInstance(mContext).removeAMapNaviListener(RoutePlayUtil.getInstance(mContext));
                RoutePlayUtil.destory();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navmap);
        mContext = this;
        // The intent must carry a NavAddressEntity under "bean". If it does not,
        // getSerializableExtra returns null and the next line throws a NullPointerException.
        NavAddressEntity navAddressEntity = (NavAddressEntity) getIntent().getSerializableExtra("bean");
        endAddressName = navAddressEntity.getAddress();
        double latitude = navAddressEntity.getLatitude();
        double longtiude = navAddressEntity.getLongitude();
        myEndLocation = new LatLng(latitude, longtiude);
        mapView = (MapView) findViewById(R.id.mapview);
        // Must come before initMap, which calls getMap. initMapAndNavi adds markers to aMap, so
        // initMap also has to run before it.
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        initMap();
        initView();
        initMapAndNavi();
    }

    /**
     * 初始化导航及地图标记
     */
    private void initMapAndNavi() {
        // While this screen is in front, the hardware volume keys adjust STREAM_MUSIC.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mAmapNavi = AMapNavi.getInstance(this);
        // Markers are created with no position. Start and GPS markers get placed on a location
        // fix, and the numbered markers when their route is drawn. marker1 starts with the
        // selected icon because route 1 is the initial choice.
        mStartMarker = this.aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_nav_start))));
        mEndMarker = this.aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_nav_end))));
        mGPSMarker = this.aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_mypos))));
        marker1 = this.aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.navi_new_1_selected))));
        marker2 = this.aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.navi_new_2_nor))));
        marker3 = this.aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.navi_new_3_nor))));
        // The overlay is created with a null path. onMapLoaded calls zoomToSpan on it.
        mRouteOverLay = new RouteOverLay(aMap, null);
    }

    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Only called from onMapLoaded, so location fixes start arriving after the map has loaded and
     * after onCreate has added the markers.
     */
    private void initLocation() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.setGpsEnable(true);
        mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);

    }

    /**
     * Creates the dialog before the adapter so the adapter receives a non-null dialog along with
     * mHandler. The flow is INVISIBLE, which keeps its layout space, until route 3's summary is
     * added.
     */
    private void initView() {
        ib_minus = (ImageButton) findViewById(R.id.ib_minus);
        ib_location = (ImageButton) findViewById(R.id.ib_location);
        ib_add = (ImageButton) findViewById(R.id.ib_add);
        gallery_flow = (FancyCoverFlow) findViewById(R.id.gallery_flow);
        gallery_flow.setSpacing(30);
        gallery_flow.setVisibility(View.INVISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_location.setOnClickListener(this);
        ib_minus.setOnClickListener(this);
        if (dialog == null) {
            initDialog();
        }
        mRoutePlanAdapter = new RoutePlanAdapter(driverMode, this, dialog, mHandler);
        gallery_flow.setAdapter(mRoutePlanAdapter);
        gallery_flow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Before the first fix, bounds is null and no route exists, so selections are
                // ignored. Example: i = 1 gives DrivingShortDistance, which initRouteLine maps to
                // route 2, acting only if route 2 has been drawn.
                if (!isFristIn) {
                    initRouteLine(driverMode[i]);
                    // Safe to use here because bounds is assigned in the same step that sets
                    // isFristIn to false, so it is non-null whenever this line runs.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The null check keeps it from re-fetching the map. Built-in zoom controls are off because
     * ib_add and ib_minus drive the zoom. The loaded listener starts location updates.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            aMap.setOnMapLoadedListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ib_add:
                if (aMap != null) {
                    // Zooms one step through MyMapUtils.changeZoomCamera with no completion
                    // callback. ib_minus below does the same with zoomOut.
                    MyMapUtils.changeZoomCamera(aMap, CameraUpdateFactory.zoomIn(), null);
                }
                break;
            case R.id.ib_minus:
                if (aMap != null) {
                    MyMapUtils.changeZoomCamera(aMap, CameraUpdateFactory.zoomOut(), null);
                }
                break;
            case R.id.ib_location:
                centerToMyLocation();
                break;
        }
    }

    /**
     * Does nothing before the first accepted fix. CameraPosition takes target, zoom, tilt and
     * bearing, so this is zoom 18, tilt 0 and bearing 30.
     */
    private void centerToMyLocation() {
        if (myLocation != null) {
            mGPSMarker.setPosition(myLocation);
            MyMapUtils.changeZoomCamera(aMap, CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(myLocation, 18, 0, 30)), null
            );
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes whose exception error code is 0 are used; anything else shows a toast. Every
        // accepted fix moves the start and GPS markers and updates the adapter, but route
        // calculation starts only on the first one.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            myLocation = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            mRoutePlanAdapter.setMyLocation(myLocation);
            mStartMarker.setPosition(myLocation);
            mGPSMarker.setPosition(myLocation);
            if (myEndLocation != null) {
                this.mEndMarker.setPosition(myEndLocation);
                NaviLatLng endNav = new NaviLatLng(myEndLocation.latitude, myEndLocation.longitude);
                // The end list is rebuilt on every fix, so it always holds exactly one point: the
                // destination from onCreate.
                mEndPoints.clear();
                mEndPoint = endNav;
                mEndPoints.add(mEndPoint);
                mRoutePlanAdapter.setMyEndLocation(myEndLocation);
            }

            if (isFristIn) {
                // Frames both start and destination with 150 px padding. The same bounds are
                // reused on every later selection.
                bounds = new LatLngBounds.Builder().include(myEndLocation).include(myLocation).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                NaviLatLng naviLatLng = new NaviLatLng(myLocation.latitude, myLocation.longitude);
                mStartPoint = naviLatLng;
                mStartPoints.clear();
                mStartPoints.add(mStartPoint);
                isFristIn = false;
                // The return value only says whether the request was accepted; results arrive in
                // onCalculateRouteSuccess or onCalculateRouteFailure. Only strategy 0 is requested
                // here, and the other two are chained from the success callback.
                if (calculateDriverRoute(driverMode[0]) == CALCULATEERROR) {
                    ToastUtils.showStringToast(this, "路线计算失败,请返回上个页面重新定位.");
                }
            }
        } else {
            ToastUtils.showStringToast(this, "定位出现异常");
        }
    }

    /**
     * Only the AMapLocation overload is used. This method and the three below are empty bodies
     * required by the listener interface.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {


    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {


    }

    /**
     * Created lazily and cached, so the listener registered in onResume is the same object onPause
     * removes. Only the two route-calculation callbacks have bodies.
     */
    private AMapNaviListener getAMapNaviListener() {
        if (mAmapNaviListener == null) {
            mAmapNaviListener = new AMapNaviListener() {
                @Override
                public void onInitNaviFailure() {

                }

                @Override
                public void onInitNaviSuccess() {

                }

                @Override
                public void onStartNavi(int i) {

                }

                @Override
                public void onTrafficStatusUpdate() {

                }

                @Override
                public void onLocationChange(AMapNaviLocation aMapNaviLocation) {


                }

                @Override
                public void onGetNavigationText(int i, String s) {

                }

                @Override
                public void onEndEmulatorNavi() {

                }

                @Override
                public void onArriveDestination() {

                }

                @Override
                public void onCalculateRouteSuccess() {
                    // Chains the three calculations. Success 0 draws route 1 and requests
                    // driverMode[1], success 1 draws route 2 and requests driverMode[2], and
                    // success 2 draws route 3. Each RoutePlanN must read getNaviPath before the
                    // next request replaces it.
                    if (successCount == 0) {
                        RoutePlan1();
                        calculateDriverRoute(driverMode[1]);
                    } else if (successCount == 1) {
                        RoutePlan2();
                        calculateDriverRoute(driverMode[2]);
                    } else if (successCount == 2) {
                        RoutePlan3();
                    }
                    successCount++;
                }

                @Override
                public void onCalculateRouteFailure(int i) {
                    // Shows a toast only. No next request is made, so the routes after the failed
                    // one are never calculated.
                    ToastUtils.showStringToast(mContext, "路线计算失败,请返回上个页面重新定位.");
                }

                @Override
                public void onReCalculateRouteForYaw() {

                }

                @Override
                public void onReCalculateRouteForTrafficJam() {


                }

                @Override
                public void onArrivedWayPoint(int i) {

                }

                @Override
                public void onGpsOpenStatus(boolean b) {

                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

                }

                @Override
                public void onNaviInfoUpdate(NaviInfo naviInfo) {
                }
            };
        }
        return mAmapNaviListener;
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Registers on resume and removes on pause, so calculation results that arrive while
        // paused do not reach this listener.
        AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
        mAmapNavi.startGPS();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Removes the pending timeout message so the handler does not act after leaving the
        // screen, then hides any dialog directly.
        mHandler.removeMessages(CALCULATEERROR);
        progressDialogHide();
        AMapNavi.getInstance(this).removeAMapNaviListener(getAMapNaviListener());
        mAmapNavi.stopGPS();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        // Clearing and nulling these static lists makes the next NavMapActivity take the
        // first-drawing branch of RoutePlan1..3 instead of the reselection branch.
        if (naviGuideList1 != null) {
            naviGuideList1.clear();
            naviGuideList1 = null;
        }
        if (naviGuideList2 != null) {
            naviGuideList2.clear();
            naviGuideList2 = null;
        }
        if (naviGuideList3 != null) {
            naviGuideList3.clear();
            naviGuideList3 = null;
        }
        if (naviLatLngList1 != null) {
            naviLatLngList1.clear();
            naviLatLngList1 = null;
        }
        if (naviLatLngList2 != null) {
            naviLatLngList2.clear();
            naviLatLngList2 = null;
        }
        if (naviLatLngList3 != null) {
            naviLatLngList3.clear();
            naviLatLngList3 = null;
        }
    }

    @Override
    public void onMapLoaded() {
        // Starts location here, not in onCreate, so the first fix finds a loaded map to move and
        // draw on.
        initLocation();
        mIsMapLoaded = true;
        if (mRouteOverLay != null) {
            mRouteOverLay.zoomToSpan();
        }
    }

    /***
     * 开始路线计算
     *
     * @param driverMode
     */
    private int calculateDriverRoute(int driverMode) {
        // Passes null for waypoints. true means the engine accepted the request, not that a route
        // was found.
        if (mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, driverMode)) {
            return CALCULATESUCCESS;
        } else {
            return CALCULATEERROR;
        }
    }

    /***
     *  路线1规划
     */
    int totalLeng1 = 0, leng1 = 0;
    /**
     * Per-segment and whole-route traffic accumulators for route 1. meanValue is reset after each
     * segment that has data; staute1 keeps growing over all segments.
     */
    double meanValue = 0, staute1 = 0;

    /**
     * On the first call it draws route 1 from the engine's latest path and builds its summary.
     * Once naviGuideList1 is set, later calls from initRouteLine only re-highlight the existing
     * polyline1.
     */
    private void RoutePlan1() {
        if (naviGuideList1 == null) {
            // getNaviPath and getNaviGuideList return the most recent calculation. That is why
            // this runs inside the success callback, before calculateDriverRoute asks for the next
            // strategy.
            naviPath1 = mAmapNavi.getNaviPath();//得到上次计算的导航路线
            naviGuideList1 = mAmapNavi.getNaviGuideList();//得到导航路线图段列表
            naviLatLngList1 = naviPath1.getCoordList();//得到路线经纬度点列表
            if (naviGuideList1 != null && naviGuideList1.size() > 0) {
                PolylineOptions polt = new PolylineOptions();
                List<LatLng> listLatLng = MyMapUtils.getNavList2LanLngList(naviLatLngList1);
                polt.addAll(listLatLng);
                polt.width(20).geodesic(true).color(Color.argb(255, 23, 191, 0));//绿色
                polyline1 = aMap.addPolyline(polt);
                // Marker 1 sits one third along the coordinate list, marker 2 at one sixth and
                // marker 3 at one half, which spreads the numbered markers apart. Example: 300
                // points puts marker1 at index 100.
                marker1.setPosition(listLatLng.get(listLatLng.size() / 3));
                polyline1.setZIndex(ZIndexTop);
                // Guide segment i covers the distance range totalLeng1 to totalLeng1 + leng1 along
                // the path, and its traffic statuses are fetched for that range. On the first run
                // totalLeng1 is 0 at i == 0, so both branches ask for the same range.
                for (int i = 0; i < naviGuideList1.size(); i++) {
                    AMapNaviGuide guide = naviGuideList1.get(i);
                    LatLng latLng = MyMapUtils.NaviLatLngToLatLng(guide.getCoord());
                    leng1 = guide.getLength();
                    List<AMapTrafficStatus> trafficStatuses;
                    if (i == 0) {
                        trafficStatuses = mAmapNavi.getTrafficStatuses(0, leng1);
                    } else {
                        trafficStatuses = mAmapNavi.getTrafficStatuses(totalLeng1, totalLeng1 + leng1);
                    }
                    totalLeng1 += leng1;
                    if (trafficStatuses != null && trafficStatuses.size() > 0) {
                        for (int j = 0; j < trafficStatuses.size(); j++) {
                            AMapTrafficStatus aMapTrafficStatus = trafficStatuses.get(j);
                            int aMapTrafficStatusLength = aMapTrafficStatus.getLength();
                            int value = aMapTrafficStatus.getStatus();
                            // Builds a length-weighted mean status for the segment. Example: in a
                            // 1000 m segment, 600 m at status 1 and 400 m at status 3 give 0.6 +
                            // 1.2 = 1.8.
                            meanValue += value * aMapTrafficStatusLength * 1.0 / leng1;
                        }
                        // Segments with no traffic data add no bean and add nothing to staute1,
                        // which pulls the route score toward 0.
                        guideLatLngBeanList1.add(new GuideLatLngBean(latLng, meanValue));
                        // Weights the segment mean by the segment's share of the whole path.
                        // Example: a mean of 1.8 on 1000 m of a 4000 m path adds 0.45.
                        staute1 += meanValue * leng1 / naviPath1.getAllLength();
                        meanValue = 0;
                    }
                }
                // Appends route 1's summary bean. routeLinePlanBeansList is filled in calculation
                // order 1, 2, 3, matching the flow indices.
                setRouteLineInfo(naviPath1, POSITION_1, staute1);
            }
        } else {
            // This is the selection path. setLineToGray dims the one chosen before, the chosen
            // line goes green and on top, and then olderPosition records the new choice.
            setLineToGray();
            // Reached only through initRouteLine after route 1 exists. setLineToGray has already
            // dimmed the previous choice.
            polyline1.setZIndex(ZIndexTop);//由bottom变成top
            polyline1.setColor(Color.argb(255, 23, 191, 0));
            olderPosition = POSITION_1;
        }

    }

    /**
     * Maps a mean status to a color. [0.5, 1.5) gives red, [1.5, 2.5) gives blue, and 2.5 or more,
     * or below 0.5, gives green. Example: 1.8 gives blue.
     */
    private int getColorLine(double meanValue) {
        int color;
        if (meanValue >= 0.5 && meanValue < 1.5) {
            color = Color.argb(255, 241, 43, 16);//强
        } else if (meanValue >= 1.5 && meanValue < 2.5) {
            color = Color.argb(255, 59, 112, 213);//中
        } else if (meanValue >= 2.5) {
            color = Color.argb(255, 23, 191, 0);//弱
        } else {
            color = Color.argb(255, 23, 191, 0);//默认弱
        }
        return color;
    }

    /***
     * 设置路线信息，并添加到导航方式上面
     */
    private void setRouteLineInfo(AMapNaviPath naviPath, int Position, double status) {
        // Minutes are rounded up: 61 s gives 2 and 60 s gives 1. Kilometres are truncated to one
        // decimal: 12345 m gives 12.3.
        int time = (naviPath.getAllTime() + 59) / 60;
        double length = ((int) ((naviPath.getAllLength() / 1000.0) * 10)) / 10.0;
        String byWayStr = "";
        if (Position == POSITION_1) {
            // Re-reads the engine's latest guide list, which belongs to this route because the
            // method runs in the same success callback.
            naviGuideList1 = mAmapNavi.getNaviGuideList();
            byWayStr = "";
            int flag = 0;
            // Collects up to three distinct non-empty road names. Because the check uses contains
            // on the joined string, a name that is a substring of one already collected is
            // skipped. Example: A, A, B, C, D gives "A,B,C,".
            for (int j = 0; j < naviGuideList1.size(); j++) {
                if (flag < 3) {
                    if (naviGuideList1.get(j).getName().length() > 0 && !byWayStr.contains(naviGuideList1.get(j).getName())) {
                        byWayStr += naviGuideList1.get(j).getName() + ",";
                        flag++;
                    }
                } else {
                    break;
                }
            }
            // Strips the trailing comma. An empty string stays empty.
            if (byWayStr.length() > 0) {
                byWayStr = byWayStr.substring(0, byWayStr.length() - 1);
            }
        } else if (Position == POSITION_2) {
            naviGuideList2 = mAmapNavi.getNaviGuideList();
            byWayStr = "";
            int flag = 0;
            for (int j = 0; j < naviGuideList2.size(); j++) {
                if (flag < 3) {
                    if (naviGuideList2.get(j).getName().length() > 0 && !byWayStr.contains(naviGuideList2.get(j).getName())) {
                        byWayStr += naviGuideList2.get(j).getName() + ",";
                        flag++;
                    }
                } else {
                    break;
                }
            }
            if (byWayStr.length() > 0) {
                byWayStr = byWayStr.substring(0, byWayStr.length() - 1);
            }
        } else if (Position == POSITION_3) {
            naviGuideList3 = mAmapNavi.getNaviGuideList();
            byWayStr = "";
            int flag = 0;
            for (int j = 0; j < naviGuideList3.size(); j++) {
                if (flag < 3) {
                    if (naviGuideList3.get(j).getName().length() > 0 && !byWayStr.contains(naviGuideList3.get(j).getName())) {
                        byWayStr += naviGuideList3.get(j).getName() + ",";
                        flag++;
                    }
                } else {
                    break;
                }
            }
            if (byWayStr.length() > 0) {
                byWayStr = byWayStr.substring(0, byWayStr.length() - 1);
            }
            // Route 3's summary is the last one, so the flow is shown only after all three exist.
            gallery_flow.setVisibility(View.VISIBLE);
        }

        String Congestion = "";
        // Below 2, including scores under 0.5 from segments without data, gives 畅通; [2, 3) gives
        // 轻度拥堵; 3 or more gives 严重拥堵. Example: 0.45 gives 畅通.
        if (status >= 0.5 && status < 2) {
            Congestion = "畅通";
        } else if (status >= 2 && status < 3) {
            Congestion = "轻度拥堵";
        } else if (status >= 3) {
            Congestion = "严重拥堵";
        } else {
            Congestion = "畅通";
        }

        // The summary fields are stored as strings, which is what the adapter receives through
        // setListInfo.
        RouteLinePlanBean bean = new RouteLinePlanBean();
        bean.setKm(length + "");
        bean.setTime(time + "");
        bean.setCongestion(Congestion);
        bean.setByWay(byWayStr);
        routeLinePlanBeansList.add(bean);
    }


    /*****
     * 路线2规划
     */
    int totalLeng2 = 0, leng2 = 0;
    double meanValue2 = 0, staute2 = 0;

    /**
     * Same steps as RoutePlan1, except route 2 is drawn grey, keeps the default z-index and puts
     * its marker at one sixth of the points.
     */
    private void RoutePlan2() {
        if (naviGuideList2 == null) {
            naviPath2 = mAmapNavi.getNaviPath();//得到上次计算的导航路线
            naviGuideList2 = mAmapNavi.getNaviGuideList();//得到导航路线图段列表
            naviLatLngList2 = naviPath2.getCoordList();//得到路线经纬度点列表
            if (naviGuideList2 != null && naviGuideList2.size() > 0) {
                PolylineOptions polt = new PolylineOptions();
                List<LatLng> listLatLng = MyMapUtils.getNavList2LanLngList(naviLatLngList2);
                polt.addAll(listLatLng);
                polt.width(20).geodesic(true).color(Color.argb(255, 184, 189, 199));//灰色
                polyline2 = aMap.addPolyline(polt);
                marker2.setPosition(listLatLng.get(listLatLng.size() / 6));
                for (int i = 0; i < naviGuideList2.size(); i++) {
                    AMapNaviGuide guide = naviGuideList2.get(i);
                    LatLng latLng = MyMapUtils.NaviLatLngToLatLng(guide.getCoord());
                    leng2 = guide.getLength();
                    List<AMapTrafficStatus> trafficStatuses;
                    if (i == 0) {
                        trafficStatuses = mAmapNavi.getTrafficStatuses(0, leng2);
                    } else {
                        trafficStatuses = mAmapNavi.getTrafficStatuses(totalLeng2, totalLeng2 + leng2);
                    }
                    // Running distance used to find the next segment's traffic range.
                    totalLeng2 += leng2;
                    if (trafficStatuses != null && trafficStatuses.size() > 0) {
                        for (int j = 0; j < trafficStatuses.size(); j++) {
                            AMapTrafficStatus aMapTrafficStatus = trafficStatuses.get(j);
                            int aMapTrafficStatusLength = aMapTrafficStatus.getLength();
                            int value = aMapTrafficStatus.getStatus();
                            meanValue2 += value * aMapTrafficStatusLength * 1.0 / leng2;
                        }
                        guideLatLngBeanList2.add(new GuideLatLngBean(latLng, meanValue2));
                        // Example: a mean of 2.0 on 500 m of a 2000 m path adds 0.5 to staute2.
                        staute2 += meanValue2 * leng2 / naviPath2.getAllLength();
                        meanValue2 = 0;
                    }
                }
                // Appended second, so it lines up with flow index 1.
                setRouteLineInfo(naviPath2, POSITION_2, staute2);
            }
        } else {
            // Reselection branch: greys the previous choice, then raises route 2 and turns it
            // green.
            setLineToGray();
            polyline2.setZIndex(ZIndexTop);
            polyline2.setColor(Color.argb(255, 23, 191, 0));
            olderPosition = POSITION_2;
        }
    }

    /*****
     * 路线3规划
     */
    int totalLeng3 = 0, leng3 = 0;
    double meanValue3 = 0, staute3 = 0;

    /**
     * Same steps as RoutePlan2, with the marker at the middle point. After route 3's summary is
     * added, the full summary list goes to the adapter.
     */
    private void RoutePlan3() {
        if (naviGuideList3 == null) {
            naviPath3 = mAmapNavi.getNaviPath();//得到上次计算的导航路线
            naviGuideList3 = mAmapNavi.getNaviGuideList();//得到导航路线图段列表
            naviLatLngList3 = naviPath3.getCoordList();//得到路线经纬度点列表
            if (naviGuideList3 != null && naviGuideList3.size() > 0) {
                PolylineOptions polt = new PolylineOptions();
                List<LatLng> listLatLng = MyMapUtils.getNavList2LanLngList(naviLatLngList3);
                polt.addAll(listLatLng);
                polt.width(20).geodesic(true).color(Color.argb(255, 184, 189, 199));//灰色
                polyline3 = aMap.addPolyline(polt);
                // Example: 301 points gives index 150.
                marker3.setPosition(listLatLng.get(listLatLng.size() / 2));
                for (int i = 0; i < naviGuideList3.size(); i++) {
                    AMapNaviGuide guide = naviGuideList3.get(i);
                    LatLng latLng = MyMapUtils.NaviLatLngToLatLng(guide.getCoord());
                    leng3 = guide.getLength();
                    List<AMapTrafficStatus> trafficStatuses;
                    if (i == 0) {
                        trafficStatuses = mAmapNavi.getTrafficStatuses(0, leng3);
                    } else {
                        trafficStatuses = mAmapNavi.getTrafficStatuses(totalLeng3, totalLeng3 + leng3);
                    }
                    totalLeng3 += leng3;
                    if (trafficStatuses != null && trafficStatuses.size() > 0) {
                        for (int j = 0; j < trafficStatuses.size(); j++) {
                            AMapTrafficStatus aMapTrafficStatus = trafficStatuses.get(j);
                            int aMapTrafficStatusLength = aMapTrafficStatus.getLength();
                            int value = aMapTrafficStatus.getStatus();
                            meanValue3 += value * aMapTrafficStatusLength * 1.0 / leng3;
                        }
                        guideLatLngBeanList3.add(new GuideLatLngBean(latLng, meanValue3));
                        staute3 += meanValue3 * leng3 / naviPath3.getAllLength();
                        meanValue3 = 0;
                    }
                }
            }
            // This call sits outside the guide-list check, so a summary is appended even when
            // route 3's guide list is empty.
            setRouteLineInfo(naviPath3, POSITION_3, staute3);
            if (routeLinePlanBeansList.size() > 0 && mRoutePlanAdapter != null) {
                // The adapter receives the summaries only after all three routes are calculated,
                // in order 1, 2, 3.
                mRoutePlanAdapter.setListInfo(routeLinePlanBeansList);
            }
        } else {
            setLineToGray();
            polyline3.setZIndex(ZIndexTop);
            polyline3.setColor(Color.argb(255, 23, 191, 0));
            olderPosition = POSITION_3;
        }
    }

    /**
     * Greys and lowers only the line chosen before. -1 is treated as route 1 because route 1
     * starts green and on top.
     */
    private void setLineToGray() {
        switch (olderPosition) {
            case -1:
                polyline1.setColor(Color.argb(255, 184, 189, 199));
                polyline1.setZIndex(ZIndexBottom);//由top变为bottom
                break;
            case POSITION_1:
                polyline1.setColor(Color.argb(255, 184, 189, 199));
                polyline1.setZIndex(ZIndexBottom);//由top变为bottom
                break;
            case POSITION_2:
                polyline2.setColor(Color.argb(255, 184, 189, 199));
                polyline2.setZIndex(ZIndexBottom);
                break;
            case POSITION_3:
                polyline3.setColor(Color.argb(255, 184, 189, 199));
                polyline3.setZIndex(ZIndexBottom);
                break;

        }
    }

    /**
     * The parameter is a driving-strategy constant, not a flow index. Each branch acts only if its
     * route has been drawn, re-highlights that line, and gives only its marker the selected icon.
     */
    private void initRouteLine(int postion) {
        if (postion == AMapNavi.DrivingDefault) {
            if (naviGuideList1 != null && naviGuideList1.size() > 0) {
                RoutePlan1();
                marker1.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_1_selected)));
                marker2.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_2_nor)));
                marker3.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_3_nor)));
            }

        } else if (postion == AMapNavi.DrivingShortDistance) {
            if (naviGuideList2 != null && naviGuideList2.size() > 0) {
                RoutePlan2();
                marker1.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_1_nor)));
                marker2.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_2_selected)));
                marker3.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_3_nor)));
            }

        } else if (postion == AMapNavi.DrivingSaveMoney) {
            if (naviGuideList3 != null && naviGuideList3.size() > 0) {
                RoutePlan3();
                marker1.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_1_nor)));
                marker2.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_2_nor)));
                marker3.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.navi_new_3_selected)));
            }
        }
    }

    /**
     * 开始显示进度条
     */
    public void progressDialogShowing() {
        // Arms the 10,000 ms timeout before showing the dialog. If the dialog is still up when the
        // message arrives, the handler hides it and shows the network toast.
        mHandler.sendEmptyMessageDelayed(CALCULATEERROR, 10000);
        if (dialog != null) {
            dialog.show();
        } else {
            initDialog();
            dialog.show();
        }
    }

    private void initDialog() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("导航准备中，请稍等...");
        // Not cancelable, so the dialog only goes away through progressDialogHide, which the
        // handler and onPause call.
        dialog.setCancelable(false);
    }


    /**
     * 隐藏进度条
     */
    public void progressDialogHide() {
        // Does nothing when there is no dialog or it is already hidden, so onPause and the handler
        // can call it at any time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
