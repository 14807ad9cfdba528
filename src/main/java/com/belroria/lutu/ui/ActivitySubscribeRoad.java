/*
 * Plans driving routes for a subscribed road and shows traffic items along whichever plan is
 * chosen. onCreate either shows an item list passed in the intent, or parses a JSON array of
 * points and asks AMapNavi for a route. Each onCalculateRouteSuccess stores one plan and starts
 * the next calculation, so up to three plans are filled in turn and then drawn by initPlanLine.
 * Picking a plan recolors the lines and, the first time, sends its points through
 * RoadSubscribeUtil to myCallback, which posts them to the server. The reply is filtered, matched
 * to the plan and handed to handler, with olderPosition tying each reply to the plan it belongs
 * to.
 */
package com.belroria.lutu.ui;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.utils.MyMapUtils;
import com.belroria.lutu.utils.RoadSubscribeUtil;
import com.belroria.lutu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击订阅路线跳转的activity
 */
public class ActivitySubscribeRoad extends BaseSubscribeInfoActivity implements View.OnClickListener, AMapNaviListener {

    /**
     * Loading overlay, hidden in postHttpDetailRoad's onFinish after either a successful or a
     * failed request.
     */
    private View layoutLoading;
    private String TAG = "ActivitySubscribeRoad";
    /**
     * Navigation instance obtained in onCreate. Its route results arrive through this activity's
     * AMapNaviListener methods, and it is destroyed in onDestroy.
     */
    private AMapNavi AmapNavi;
    /**
     * 起始点
     */
    private LinkedList<NaviLatLng> startPoints;
    /**
     * 目的点
     */
    private LinkedList<NaviLatLng> endPoints;
    /**
     * 途经点
     */
    private LinkedList<NaviLatLng> wayPoints;
    /**
     * Latest path read from AmapNavi in onCalculateRouteSuccess; only read there.
     */
    private AMapNaviPath aMapNaviPath;
    /**
     * Coordinate lists of plans 1 to 3, matching positions 0 to 2; each stays null until its route
     * calculation succeeds.
     */
    private List<NaviLatLng> plan1, plan2, plan3;
    /**
     * Cached items per plan. Null means not fetched yet, so selecting the plan sends a request. An
     * empty list means the server returned no list. A non-empty list is shown again without a new
     * request.
     */
    private List<ItemPm> itemPmList1, itemPmList2, itemPmList3;
    /**
     * Number of route results received so far. Its value picks which plan slot the next
     * onCalculateRouteSuccess fills; from 3 upward results are only counted.
     */
    private int successCount = 0;
    /**
     * Map bounds of each plan, copied into bounds when that plan is selected or its items arrive,
     * so the overview button frames that plan.
     */
    private LatLngBounds latLngBounds1, latLngBounds2, latLngBounds3;
    private Polyline polyline1, polyline2, polyline3;
    /**
     * Opaque color of the selected plan's line; grayColor is used for the other plans.
     */
    private int greenColor = Color.argb(255, 23, 191, 0);
    private int grayColor = Color.argb(255, 184, 189, 199);
    private RadioButton radio_plan1, radio_plan2, radio_plan3;
    private RadioGroup rg_plan;
    /**
     * 上一次选中的路径
     */
    private int olderPosition = -1;

    /**
     * Accepts either a "gps" extra or a "list" extra. With no gps string, the parcelable list is
     * shown directly and no route is calculated. A gps string must contain "[" and parse as a JSON
     * array of at least two point strings. The first becomes the start, the last the end, and any
     * in between become waypoints, so four entries give one start, two waypoints and one end. Any
     * other form shows a parameter error and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateView(savedInstanceState);
        AmapNavi = AMapNavi.getInstance(this);
        AmapNavi.setAMapNaviListener(this);
        layoutLoading = findViewById(R.id.layoutLoading);
        //判断传过来的是什么
        String gps = null;
        try {
            gps = getIntent().getStringExtra("gps");
        } catch (MissingResourceException e) {
            try {
                itemPms = getIntent().getParcelableArrayListExtra("list");
            } catch (MissingResourceException e1) {
                ToastUtils.showStringToast(this, "参数错误");
                finish();
            }
        }
        if (gps == null) {
            itemPms = getIntent().getParcelableArrayListExtra("list");
            setDataIntoView();
        } else {
            //判断gps是什么格式
            if (gps.contains("[")) {
                LinkedList<String> gpsList = new LinkedList<>();
                try {
                    JSONArray jsonArray = new JSONArray(gps);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Each element is kept as its string form and later parsed by
                        // Local.getGPSNaviLatLng with a comma separator.
                        gpsList.add(jsonArray.get(j).toString());
                    }
                } catch (JSONException e) {
                    ToastUtils.showStringToast(this, "参数错误");
                    finish();
                }
                if (gpsList.size() < 2) {
                    ToastUtils.showStringToast(this, "参数错误");
                    finish();
                    return;
                }
                startPoints = new LinkedList<>();
                startPoints.add(Local.getGPSNaviLatLng(gpsList.getFirst(), ","));
                endPoints = new LinkedList<>();
                endPoints.add(Local.getGPSNaviLatLng(gpsList.getLast(), ","));
                wayPoints = new LinkedList<>();
                // Indexes 1 to size-2 are the interior points. With exactly two entries the loop
                // does not run, wayPoints stays empty, and the default-strategy calculation below
                // starts the chain of results.
                for (int i = 1; i < gpsList.size() - 1; i++) {
                    NaviLatLng naviLatLng = Local.getGPSNaviLatLng(gpsList.get(i), ",");
                    wayPoints.add(naviLatLng);
                }

                //开始规划路径
                AmapNavi.calculateDriveRoute(startPoints, endPoints, wayPoints, AMapNavi.DrivingDefault);
            } else {
                ToastUtils.showStringToast(this, "参数错误");
                finish();
            }
        }
    }

    /**
     * Binds the plan selector and the overview button. Choosing plan N clears markers, makes its
     * line green and points bounds at its area. It then requests the plan's items if itemPmListN
     * is null, showing the loading overlay, or shows the cached items when there are any. An empty
     * cached list adds nothing. At the end of each case the other two buttons are enabled again.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        iv_look = (ImageView) findViewById(R.id.iv_look);
        rg_plan = (RadioGroup) findViewById(R.id.rg_plan);
        radio_plan1 = (RadioButton) findViewById(R.id.radio_plan1);
        radio_plan2 = (RadioButton) findViewById(R.id.radio_plan2);
        radio_plan3 = (RadioButton) findViewById(R.id.radio_plan3);
        iv_look.setOnClickListener(this);
        rg_plan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                clearMarkerData();
                switch (i) {
                    case R.id.radio_plan1://路径1
                        changeLineColor(0);
                        bounds = latLngBounds1;
                        if (itemPmList1 == null) {
                            layoutLoading.setVisibility(View.VISIBLE);
                            // The reply is stored for plan 1 because changeLineColor has already
                            // set olderPosition to 0 before this request starts.
                            RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(plan1, myCallback);
                        } else if (itemPmList1.size() > 0) {
                            itemPms = itemPmList1;
                            setDataIntoView();
                        }
                        radio_plan3.setEnabled(true);
                        radio_plan2.setEnabled(true);
                        break;
                    case R.id.radio_plan2://路径2
                        changeLineColor(1);
                        bounds = latLngBounds2;
                        if (itemPmList2 == null) {
                            layoutLoading.setVisibility(View.VISIBLE);
                            RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(plan2, myCallback);
                        } else {
                            if (itemPmList2.size() > 0) {
                                itemPms = itemPmList2;
                                setDataIntoView();
                            }
                        }
                        radio_plan1.setEnabled(true);
                        radio_plan3.setEnabled(true);
                        break;
                    case R.id.radio_plan3://路径3
                        changeLineColor(2);
                        bounds = latLngBounds3;
                        if (itemPmList3 == null) {
                            layoutLoading.setVisibility(View.VISIBLE);
                            RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(plan3, myCallback);
                        } else {
                            if (itemPmList3.size() > 0) {
                                itemPms = itemPmList3;
                                setDataIntoView();
                            }
                        }
                        radio_plan1.setEnabled(true);
                        radio_plan2.setEnabled(true);
                        break;
                }

            }
        });
    }

    /**
     * Toggles the camera between the selected plan's bounds and littleBounds, each with 100 pixels
     * of padding. iv_look gets the state from before the toggle, so it is selected exactly when
     * the camera moves to littleBounds.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_look:
                iv_look.setSelected(isOverview);
                isOverview = !isOverview;
                if (isOverview) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } else {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(littleBounds, 100));
                }
                break;
        }
    }

    /**
     * Takes the matched item list from msg.obj and stores it in the slot of the currently selected
     * plan, with olderPosition -1 counting as plan 1. It then points bounds at that plan and calls
     * setDataIntoView. It is called from the matching handler in postHttpDetailRoad only while
     * that plan is still selected.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            clearMarkerData();
            itemPms = (List<ItemPm>) msg.obj;
            switch (olderPosition) {
                case -1:
                case 0:
                    itemPmList1 = itemPms;
                    bounds = latLngBounds1;
                    break;
                case 1:
                    itemPmList2 = itemPms;
                    bounds = latLngBounds2;
                    break;
                case 2:
                    itemPmList3 = itemPms;
                    bounds = latLngBounds3;
                    break;
            }
            setDataIntoView();
        }
    };
    /**
     * Called by RoadSubscribeUtil with a plan's points as a JSON array. It wraps them as {"gps":
     * [...]} in a UTF-8 string body and posts that; a null array sends no request.
     */
    private RoadSubscribeUtil.JsonArrayCallback myCallback = new RoadSubscribeUtil.JsonArrayCallback() {
        @Override
        public void callback(boolean gpsFlag, List<String> chainIdGroup, List symbolPointsBlocks, JSONArray jsonArray) {
            HttpEntity httpEntity = null;
            if (jsonArray != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("gps", jsonArray);
                    httpEntity = new StringEntity(jsonObject.toString(), "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 通知服务器
                postHttpDetailRoad(httpEntity);
            }
        }
    };

    /**
     * get json form service
     *
     * @param httpEntity
     */
    private void postHttpDetailRoad(final HttpEntity httpEntity) {
        // The selected position is captured when the request starts. A reply that arrives after
        // the user picks another plan still fills the list of the plan it was requested for, while
        // display steps are skipped unless position still equals olderPosition.
        final int position = olderPosition;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(mContext, "http://traffic.example/getsubtraffic", httpEntity,
                "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject js) {
                        super.onSuccess(js);
                        // A result of 0 means success. For any other value, the server's msg is
                        // shown only when one is present.
                        if (js.optInt("result") == 0) {
                            JSONArray items = js.optJSONArray("list");
                            if (items == null) {
                                // A missing "list" stores an empty list for the plan, so selecting
                                // it again sends no new request. noneData runs only if that plan
                                // is still selected.
                                switch (position) {
                                    case -1:
                                    case 0:
                                        itemPmList1 = new ArrayList<>();
                                        break;
                                    case 1:
                                        itemPmList2 = new ArrayList<>();
                                        break;
                                    case 2:
                                        itemPmList3 = new ArrayList<>();
                                        break;
                                }
                                if (position == olderPosition)
                                    noneData();
                            } else {
                                List<ItemPm> itemPmList = new LinkedList<ItemPm>();
                                for (int i = 0; i < items.length(); ++i) {
                                    JSONObject data = (JSONObject) items.optJSONObject(i);
                                    // Each item is built with its index in the reply, and items
                                    // without gps are dropped before filterSame.
                                    ItemPm item = new ItemPm(data, i);
                                    if (item != null && item.gps != null)
                                        itemPmList.add(item);
                                }
                                itemPmList = filterSame(itemPmList);
                                List<NaviLatLng> putData = null;
                                switch (position) {
                                    case -1:
                                    case 0:
                                        putData = plan1;
                                        break;
                                    case 1:
                                        putData = plan2;
                                        break;
                                    case 2:
                                        putData = plan3;
                                        break;
                                }
                                // Matching is skipped when the plan has not been calculated or the
                                // user has moved to another plan. In that case the plan's cached
                                // list stays null, so returning to it requests again.
                                if (putData != null && position == olderPosition) {
                                    // The matched result comes back asynchronously through handler
                                    // rather than being shown here, and only while its plan is
                                    // still the chosen one.
                                    RoadSubscribeUtil.resourceToMatchGpsPointNew(new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (position == olderPosition)
                                                handler.handleMessage(msg);
                                        }
                                    }, itemPmList, putData);
                                }
                            }
                        } else {
                            String errString = js.optString("msg", null);
                            if (errString != null)
                                ToastUtils.showStringToast(mContext, js.optString("msg", "操作出错"));
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, JSONObject js) {
                        super.onFailure(arg0, js);
                        // Failures show a generic error toast; onFinish below hides the overlay
                        // after either outcome.
                        ToastUtils.showStringToast(mContext, "操作出错");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        layoutLoading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 去掉规划路线过于靠近的点
     */
    private List<ItemPm> filterSame(List<ItemPm> list) {
        // Keeps the first of any items lying under 1 metre apart, unless a later item with nRT
        // equal to 2 takes the earlier one's place. Each item is appended, then compared with
        // every earlier kept item; on a match the appended copy is removed. For A then B, 0.5 m
        // apart, the result is [B] when B.nRT is 2 and [A] otherwise. Kept items stay in order of
        // first appearance.
        List<ItemPm> itemPmList = new LinkedList<>();
        for (int i = 0; i < list.size(); i++) {
            ItemPm itemPm1 = list.get(i);
            itemPmList.add(itemPm1);
            for (int j = 0; j < itemPmList.size() - 1; j++) {
                ItemPm itemPm2 = itemPmList.get(j);
                float value = AMapUtils.calculateLineDistance(itemPm1.gps, itemPm2.gps);
                if (value < 1) {
                    if (itemPm1.nRT == 2)
                        itemPmList.set(j, itemPm1);
                    itemPmList.remove(itemPmList.size() - 1);
                    break;
                }
            }
        }
        return itemPmList;
    }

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

    /**
     * Fills one plan per call, in the order the calculations were started. The first result
     * (default strategy, with waypoints) becomes plan 1 and starts both the shortest-distance
     * calculation and plan 1's item request. The second becomes plan 2 and starts the save-money
     * calculation. The third becomes plan 3 and draws the lines. The later calculations pass null
     * waypoints, so only plan 1 is asked to pass through the given waypoints.
     */
    @Override
    public void onCalculateRouteSuccess() {
        aMapNaviPath = AmapNavi.getNaviPath();

        int allTime = aMapNaviPath.getAllTime();
        // Total time divided by 60 and rounded up for the minutes label: 61 gives (61+59)/60 = 2,
        // and 120 gives 2.
        allTime = (allTime + 59) / 60;
        // Length divided by 1000 and truncated to one decimal: 12345 becomes 123.45, cut to 123,
        // then 12.3 kilometres.
        double allLength = (int) ((double) aMapNaviPath.getAllLength() / 1000 * 10) / 10.0;
        if (successCount == 0) {
            plan1 = aMapNaviPath.getCoordList();
            latLngBounds1 = aMapNaviPath.getBoundsForPath();
            radio_plan1.setText(allTime + "分钟" + "\n" + allLength + "公里");
            AmapNavi.calculateDriveRoute(startPoints, endPoints, null, AMapNavi.DrivingShortDistance);
            // olderPosition is still -1 here, so this first reply is stored as plan 1's items.
            RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(plan1, myCallback);
        } else if (successCount == 1) {
            plan2 = aMapNaviPath.getCoordList();
            latLngBounds2 = aMapNaviPath.getBoundsForPath();
            radio_plan2.setText(allTime + "分钟" + "\n" + allLength + "公里");
            AmapNavi.calculateDriveRoute(startPoints, endPoints, null, AMapNavi.DrivingSaveMoney);
        } else if (successCount == 2) {
            plan3 = aMapNaviPath.getCoordList();
            latLngBounds3 = aMapNaviPath.getBoundsForPath();
            radio_plan3.setText(allTime + "分钟" + "\n" + allLength + "公里");
            initPlanLine();
        }
        successCount++;
    }


    /**
     * Draws plan 1 green and any calculated plans 2 and 3 gray, all 20 px wide. It adds markers at
     * the first start and end points, shows the plan selector and frames plan 1 with 150 px
     * padding. It runs from the third route result, after plan1 has been filled.
     */
    private void initPlanLine() {
        polyline1 = aMap.addPolyline(new PolylineOptions().
                addAll(MyMapUtils.getNavList2LanLngList(plan1)).width(20).color(greenColor).geodesic(true));
        if (plan2 != null)
            polyline2 = aMap.addPolyline(new PolylineOptions().
                    addAll(MyMapUtils.getNavList2LanLngList(plan2)).width(20).color(grayColor).geodesic(true));
        if (plan3 != null)
            polyline3 = aMap.addPolyline(new PolylineOptions().
                    addAll(MyMapUtils.getNavList2LanLngList(plan3)).width(20).color(grayColor).geodesic(true));
        // Z-index 3 keeps the selected line above the others; changeLineColor later drops a
        // deselected line to 1.
        polyline1.setZIndex(3);
        aMap.addMarker((new MarkerOptions())
                .position(MyMapUtils.NaviLatLngToLatLng(startPoints.getFirst()))
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.icon_nav_start))));
        aMap.addMarker((new MarkerOptions())
                .position(MyMapUtils.NaviLatLngToLatLng(endPoints.getFirst()))
                .icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.icon_nav_end))));
        rg_plan.setVisibility(View.VISIBLE);
        aMap.moveCamera(CameraUpdateFactory
                .newLatLngBounds(latLngBounds1, 150));
    }


    @Override
    public void onCalculateRouteFailure(int i) {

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

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Destroys the navigation instance obtained in onCreate, after the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AmapNavi != null)
            AmapNavi.destroy();
    }

    /**
     * Grays and lowers the previously selected line (olderPosition -1 counts as plan 1) and
     * disables the two buttons other than that plan's. It then makes the new line green at z-index
     * 3 and records position in olderPosition. This must run before any request in
     * onCheckedChanged, because replies compare their captured position with olderPosition. Moving
     * from plan 1 to plan 3 turns polyline1 gray at 1, disables buttons 2 and 3, turns polyline3
     * green at 3 and sets olderPosition to 2; the caller then re-enables buttons 1 and 2.
     */
    private void changeLineColor(int position) {
        switch (olderPosition) {
            case -1:
            case 0:
                polyline1.setColor(grayColor);
                polyline1.setZIndex(1);
                radio_plan2.setEnabled(false);
                radio_plan3.setEnabled(false);
                break;
            case 1:
                polyline2.setColor(grayColor);
                polyline2.setZIndex(1);
                radio_plan1.setEnabled(false);
                radio_plan3.setEnabled(false);
                break;
            case 2:
                polyline3.setColor(grayColor);
                polyline3.setZIndex(1);
                radio_plan1.setEnabled(false);
                radio_plan2.setEnabled(false);
                break;
        }
        switch (position) {
            case 0:
                polyline1.setColor(greenColor);
                polyline1.setZIndex(3);
                break;
            case 1:
                polyline2.setColor(greenColor);
                polyline2.setZIndex(3);
                break;
            case 2:
                polyline3.setColor(greenColor);
                polyline3.setZIndex(3);
                break;
        }
        olderPosition = position;
    }

}
