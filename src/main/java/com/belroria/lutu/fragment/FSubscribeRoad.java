/*
 * Builds a screen for subscribing to a driving road: the user picks a start, an end and up to
 * three via points, plus a reminder time and repeat days, and the fragment turns these into a
 * route and a save request. Each location is picked in ActivitySubscribeAddLoc and comes back
 * through onActivityResult, which fills startPoint, endPoint or a centerPoints slot. getRouteGPS
 * asks AMapNavi to calculate a drive route, and onCalculateRouteSuccess passes the path
 * coordinates to the stored callback and keeps the mileage. getSaveData reads those same fields
 * plus mMile and isNotChange, so it depends on getRouteGPS having run first. When the arguments
 * carry a SubscribeBean, the screen loads it and works in update mode.
 */
package com.belroria.lutu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.SubscribeBean;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.imp.SubscribeChangeData;
import com.belroria.lutu.ui.ActivitySubscribeAddLoc;
import com.belroria.lutu.utils.RoadSubscribeUtil;
import com.belroria.lutu.view.AlertTimerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.altalin.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own views' clicks, serves the SubscribeChangeData save contract and receives
 * AMapNavi route callbacks, all through this one instance.
 */
public class FSubscribeRoad extends Fragment implements View.OnClickListener, SubscribeChangeData, AMapNaviListener {
    private String TAG = "FSubscribeRoad";
    private ImageView iv_add;
    private LinearLayout layout_add;
    private RelativeLayout layout_time, layout_day;
    private TextView tv_end, tv_start;
    private TextView tv_setTime, tv_setDay;
    /**
     * Three slots indexed the same as views; a null slot is empty, and empty slots are skipped
     * when building the route and the JSON.
     */
    public NavAddressEntity[] centerPoints;// 订阅的经由点
    /**
     * Null until chosen; in update mode null means the start was not changed, and getRouteGPS then
     * rebuilds it from the saved gps list.
     */
    public NavAddressEntity startPoint;
    public NavAddressEntity endPoint;
    /**
     * Via-point rows by slot: addCenterView fills the first null slot and the delete click sets it
     * back to null.
     */
    private View[] views;
    /**
     * These codes tell onActivityResult which field a picked address belongs to.
     */
    public static final int REQ_CLICK_START = 1003, REQ_CLICK_END = 1004, REQ_CLICK_CENTER = 1005;
    /**
     * Index 0 is Monday through index 6 Sunday, matching day numbers 1 to 7 in week strings minus
     * one.
     */
    private boolean[] mbDayCheck = null;
    /**
     * Number of via rows on screen; it decides when the add button is hidden.
     */
    private int count;
    /**
     * Route length divided by 1000 with integer division, set by onCalculateRouteSuccess and sent
     * by getSaveData.
     */
    private int mMile = 0;
    private AlertTimerDialog alertTimerDialog;
    private SubscribeBean subscribeBean;
    private View changeView;
    private User user;
    /**
     * Set when the arguments carry a SubscribeBean; it switches getRouteGPS and getSaveData to
     * update behaviour.
     */
    private boolean isUpdate = false;
    /**
     * Written by getRouteGPS and read by getSaveData, so it reflects the last route request.
     */
    private boolean isNotChange = false;//专为更新起终点订阅时的isNotChange标志
    /**
     * Set by adding or deleting a via row; picking a new address for an existing row does not set
     * it.
     */
    Boolean isCenterPointerChange = false;//经由点是否改变

    /**
     * Holds the coordinate list of the last calculated route.
     */
    private List<NaviLatLng> plan = new ArrayList<NaviLatLng>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe_road, container, false);
        // Three slots, the most via points the screen allows.
        views = new View[3];
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        layout_add = (LinearLayout) view.findViewById(R.id.layout_add);
        layout_time = (RelativeLayout) view.findViewById(R.id.layout_time);
        layout_day = (RelativeLayout) view.findViewById(R.id.layout_day);
        tv_setTime = (TextView) view.findViewById(R.id.tv_setTime);
        tv_setDay = (TextView) view.findViewById(R.id.tv_setDay);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        iv_add.setOnClickListener(this);
        layout_time.setOnClickListener(this);
        layout_day.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sized to match views, so a row's slot tag indexes both arrays.
        centerPoints = new NavAddressEntity[3];
        mbDayCheck = new boolean[7];
        // Defaults to Monday to Friday, so getPostWeek gives "1,2,3,4,5" and the label reads 工作日.
        for (int i = 0; i < 7; i++) {
            if (i < 5) {
                mbDayCheck[i] = true;
            } else {
                mbDayCheck[i] = false;
            }
        }
        // The reminder defaults to the current time as HH:mm, e.g. "08:05"; the time click later
        // splits this text on ':'.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        tv_setTime.setText(df.format(new Date()));
        tv_setDay.setText(getWeeks(getPostWeek()));

        //更新订阅，当subscirbeBean有数据时
        if (getArguments() != null && getArguments().getParcelable("data") != null) {
            subscribeBean = (SubscribeBean) (getArguments().getParcelable("data"));
            isUpdate = true;
            if (subscribeBean != null) {
                // A week such as "1,3,7" clears every flag and then sets indices 0, 2 and 6; an
                // empty week keeps the weekday default.
                if (!"".equals(subscribeBean.week)) {
                    String[] week = subscribeBean.week.split(",");
                    int weekLength = week.length;
                    for (int i = 0; i < 7; i++) {
                        mbDayCheck[i] = false;
                    }// 先全部置为false
                    for (int i = 0; i < weekLength; i++) {
                        mbDayCheck[Integer.parseInt(week[i]) - 1] = true;
                    }
                }

                LinkedList<String> gpsList = subscribeBean.gpsList;
                // roadname and gpsList run in parallel: the first entry is the start, the last is
                // the end, and those between are via points, e.g. "A,B,C,D" puts B and C into
                // slots 0 and 1.
                String[] name = subscribeBean.roadname.split(",");
                if (name.length > 2) {//把经由点先画出来
                    for (int i = 1; i < name.length - 1; i++) {//只有大于2才会存在经由点
                        NavAddressEntity center = new NavAddressEntity();
                        LatLng coordinate = Local.getGPSLatLng(gpsList.get(i), ",");
                        center.latitude = coordinate.latitude;
                        center.longitude = coordinate.longitude;
                        center.address = name[i];
                        centerPoints[i - 1] = center;
                        // Slots start empty here, so the slot addCenterView picks equals i - 1.
                        addCenterView(name[i]);
                    }
                }
                //更新界面起终点
                Drawable dr = getResources().getDrawable(R.drawable.icon_cricle_red);
                tv_start.setTextColor(getResources().getColor(R.color.black_light));
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                tv_start.setCompoundDrawables(dr, null, null, null);
                tv_start.setText(name[0]);

                tv_end.setTextColor(getResources().getColor(R.color.black_light));
                tv_end.setCompoundDrawables(dr, null, null, null);
                tv_end.setText(name[name.length - 1]);

                // The saved time and week replace the defaults set above.
                tv_setTime.setText(subscribeBean.time);
                tv_setDay.setText(getWeeks(subscribeBean.week));

            }
        }

        alertTimerDialog = new AlertTimerDialog(getActivity());
        // Registers for route results; onDetach removes the listener.
        AMapNavi.getInstance(getActivity()).setAMapNaviListener(this);
        user = Deeper.getInstance().mUser;
        // For a new subscription, the start defaults to the user's located position when one is
        // known; otherwise startPoint stays null and the label shows a grey prompt.
        if (subscribeBean == null) {//如果不是更新，就能初始化起点地址
            if (this.user.getLocatedCityGPS() != null) {
                startPoint = new NavAddressEntity();
                startPoint.address = this.user.getLocatedAddress();
                startPoint.city = this.user.getLocatedCity();
                startPoint.cityCode = this.user.getLocatedCityCode();
                startPoint.latitude = this.user.getLocatedCityGPS().latitude;
                startPoint.longitude = this.user.getLocatedCityGPS().longitude;

            } else {
                tv_start.setText("输入起点");
                tv_start.setTextColor(getResources().getColor(R.color.black_overlay));//灰黑色
                Drawable dr = getResources().getDrawable(R.drawable.icon_end_address);
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                tv_start.setCompoundDrawables(dr, null, null, null);
            }
        }
    }


    /**
     * Turns a comma list of day numbers 1 to 7 into a label: empty gives 无, "1,2,3,4,5" gives 工作日,
     * all seven give 每天, otherwise day names each led by a space, e.g. "1,3" gives " 周一 周三" and
     * "6" gives "周六"; cStr index 0 is blank so day numbers index it directly.
     */
    private String getWeeks(String weeks) {
        String mWeeks = "";
        if ("".equals(weeks)) {
            mWeeks = "无";
        } else if ("1,2,3,4,5".equals(weeks)) {
            mWeeks = "工作日";
        } else if ("1,2,3,4,5,6,7".equals(weeks)) {
            mWeeks = "每天";
        } else {
            String[] cStr = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            if (weeks.contains(",")) {
                String[] days = weeks.split(",");
                for (int i = 0; i < days.length; i++) {
                    mWeeks += " " + cStr[Integer.parseInt(days[i])];
                }
            } else {
                mWeeks = cStr[Integer.parseInt(weeks)];
            }
        }
        return mWeeks;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_start:
                intent = new Intent(getActivity(), ActivitySubscribeAddLoc.class);
                startActivityForResult(intent, REQ_CLICK_START);
                break;
            case R.id.tv_end:
                intent = new Intent(getActivity(), ActivitySubscribeAddLoc.class);
                startActivityForResult(intent, REQ_CLICK_END);
                break;
            case R.id.iv_add:
                addCenterView(null);
                isCenterPointerChange = true;
                break;
            case R.id.layout_time:
                // The current "HH:mm" label seeds the hour wheel (0 to 23) and the minute wheel (0
                // to 59), and the dialog writes its choice back to tv_setTime.
                String[] stime = tv_setTime.getText().toString().split(":");
                alertTimerDialog.showDialogScrollTime(0, 23, Integer.parseInt(stime[0]), 0, 59, Integer.parseInt(stime[1])).setTextTo(tv_setTime);
                break;
            case R.id.layout_day:
                // Hands mbDayCheck to the dialog before showing the week picker, whose text goes
                // to tv_setDay.
                alertTimerDialog.setMbDayCheck(mbDayCheck);
                alertTimerDialog.showDialogScrollWeek().setTextTo(tv_setDay);
                break;
            case R.id.tv_center:
                // Remembers the clicked row so onActivityResult knows which slot gets the picked
                // address.
                changeView = views[(Integer) v.getTag()];
                intent = new Intent(getActivity(), ActivitySubscribeAddLoc.class);
                startActivityForResult(intent, REQ_CLICK_CENTER);
                break;
            case R.id.iv_delete:
                // Empties the slot in both views and centerPoints and shows the add button again;
                // a later add reuses the lowest empty slot.
                int tag = (Integer) v.getTag();
                View remove = views[tag];
                layout_add.removeView(remove);
                views[tag] = null;
                centerPoints[tag] = null;
                count--;
                iv_add.setVisibility(View.VISIBLE);
                isCenterPointerChange = true;//标示经由点改变
                break;
        }
    }

    /**
     * 添加经过点显示视图
     */
    private void addCenterView(String name) {
        // Picks the lowest empty slot, e.g. with slot 0 deleted and slot 1 in use the new row
        // takes slot 0, and tags both clickable children with it.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_subscribe_center, null);
        ImageView iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
        TextView tv_center = (TextView) v.findViewById(R.id.tv_center);
        int slot = 0;
        while (views[slot] != null) slot++;
        tv_center.setTag(slot);
        iv_delete.setTag(slot);//设置tag-count
        // With no name the row keeps the layout's default look as an unpicked point.
        if (name != null) {//该函数的参数点name ：有说明设置所在count位置为name,否则设置默认样式
            tv_center.setText(name);
            Drawable dr = getResources().getDrawable(R.drawable.icon_cricle_red);
            tv_center.setTextColor(getResources().getColor(R.color.black_light));
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            tv_center.setCompoundDrawables(dr, null, null, null);
        }
        iv_delete.setOnClickListener(this);
        tv_center.setOnClickListener(this);
        layout_add.addView(v, slot);
        views[slot] = v;
        // count is checked before it is raised, so adding the third row, taking count from 2 to 3,
        // hides the add button.
        if (count == 2) {
            iv_add.setVisibility(View.INVISIBLE);
        }
        count++;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data decides whether a picked address is applied; it is read as a
        // NavAddressEntity under "selectedAddress".
        if (data != null) {
            NavAddressEntity entity = (NavAddressEntity) data.getSerializableExtra("selectedAddress");
            if (REQ_CLICK_START == requestCode) {
                startPoint = entity;
                tv_start.setText(entity.address);
                int color;
                Drawable dr;

                // A start equal to the user's located address shows as 我的位置 with a blue location
                // icon; any other start shows grey with the address icon.
                if (user.getLocatedAddress() != null && user.getLocatedAddress().equals(entity.address)) {
                    tv_start.setText("我的位置");
                    color = getResources().getColor(R.color.blue_dark);
                    dr = getResources().getDrawable(R.drawable.icon_location);

                } else {
                    color = getResources().getColor(R.color.black_overlay);
                    dr = getResources().getDrawable(R.drawable.icon_end_address);

                }
                tv_start.setTextColor(color);
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                tv_start.setCompoundDrawables(dr, null, null, null);

            } else if (REQ_CLICK_END == requestCode) {
                endPoint = entity;
                tv_end.setText(entity.address);
            } else if (REQ_CLICK_CENTER == requestCode) {
                // changeView comes from the last via-row click, and its tag gives the slot to
                // fill.
                if (changeView != null) {
                    TextView tv_center_now = ((TextView) changeView.findViewById(R.id.tv_center));
                    int index = (Integer) tv_center_now.getTag();
                    centerPoints[index] = entity;
                    tv_center_now.setText(entity.address);
                }
            }
        }
    }

    /**
     * Kept because the route result arrives later in onCalculateRouteSuccess, which hands the
     * coordinates to it.
     */
    RoadSubscribeUtil.JsonArrayCallback callback;

    /**
     * 计算订阅路线，结果通过回调返回
     */
    public void getRouteGPS(RoadSubscribeUtil.JsonArrayCallback jsonArrayCallback) {
        // In update mode it first checks whether any location changed; a new subscription goes
        // straight to the distance check and the route request.
        this.callback = jsonArrayCallback;
        if (isUpdate) {
            String centerPoint = null;
            // Builds text only to test whether any via slot is filled.
            for (NavAddressEntity center : centerPoints) {
                if (center != null) centerPoint += center.city + ",";
            }
            // Nothing location-related changed: marks isNotChange and gives the callback an empty
            // point list without calculating a route.
            if (startPoint == null && endPoint == null && centerPoint == null && !isCenterPointerChange) {
                isNotChange = true;//如果无经由点改变，并且起终点未改变，则可以置isNotChange为true
                RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(new ArrayList<NaviLatLng>(), jsonArrayCallback);

                return;
            } else {//如果有一个有改变，就要获取到该选择点的起终点经点
                isNotChange = false;
                // An unchanged start or end is rebuilt from the first or last saved gps entry,
                // with the label text as its address, so the route and save data always include
                // both ends.
                if (startPoint == null) {
                    LatLng latLng = Local.getGPSLatLng(subscribeBean.gpsList.getFirst(), ",");
                    this.startPoint = new NavAddressEntity();
                    this.startPoint.latitude = latLng.latitude;
                    this.startPoint.longitude = latLng.longitude;
                    this.startPoint.address = tv_start.getText().toString();
                }
                if (endPoint == null) {
                    this.endPoint = new NavAddressEntity();
                    LatLng latLng = Local.getGPSLatLng(subscribeBean.gpsList.getLast(), ",");
                    this.endPoint.latitude = latLng.latitude;
                    this.endPoint.longitude = latLng.longitude;
                    this.endPoint.address = tv_end.getText().toString();
                }
            }
        }
        List<NaviLatLng> startList = new LinkedList<NaviLatLng>();
        List<NaviLatLng> endList = new LinkedList<NaviLatLng>();
        if (startPoint != null && endPoint != null) {
            // The test uses straight-line distance in metres, e.g. points 31 km apart are refused
            // with a toast and the loading overlay is hidden, whatever the road length.
            if (AMapUtils.calculateLineDistance(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()), new LatLng(endPoint.getLatitude(), endPoint.getLongitude())) > 30000) {
                ToastUtil.show(getActivity(), "路段距离大于30公里");
                getActivity().findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            } else {
                List<NaviLatLng> centerList = new LinkedList<NaviLatLng>();
                // Via points go in slot order, skipping empty slots.
                for (NavAddressEntity center : centerPoints) {
                    if (center != null) {
                        centerList.add(new NaviLatLng(center.getLatitude(), center.getLongitude()));
                    }
                }
                startList.add(new NaviLatLng(startPoint.getLatitude(), startPoint.getLongitude()));
                endList.add(new NaviLatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                if (centerList.size() == 0) {// 无经由点时传null
                    centerList = null;
                }
                // The result comes back in onCalculateRouteSuccess or onCalculateRouteFailure.
                AMapNavi.getInstance(getActivity()).calculateDriveRoute(startList, endList, centerList, 0);//回调
            }
        } else {
            // Reached when either end is still missing.
            ToastUtil.show(getActivity(), "请选择订阅路线");
            getActivity().findViewById(R.id.layoutLoading).setVisibility(View.GONE);
        }
    }

    @Override
    public JSONObject getSaveData() {
        JSONObject jo = null;
        Boolean isTimeWeekChanged = false;//专为更新,时间星期改变的isNotChange标志
        try {
            jo = new JSONObject();
            jo.putOpt("userid", Deeper.getInstance().mUser.getUserid());
            if (!isUpdate) {//若不是为主页<更新订阅>，而点击的跳转进的设置订阅页面，则一定是设置订阅
                if (startPoint == null || endPoint == null) {
                    ToastUtil.show(getActivity(), "请选择订阅地点");
                    return null;
                } else if (tv_setTime.getText() == null) {
                    ToastUtil.show(getActivity(), "请选择提醒时间");
                    return null;
                } else if (getPostWeek().trim().length() <= 0) {
                    ToastUtil.show(getActivity(), "请选择重复日期");
                    return null;
                }
                jo.putOpt("type", 2);
                jo.putOpt("utype", 2);
                jo.putOpt("week", getPostWeek());
                jo.putOpt("time", tv_setTime.getText());
            } else {
                jo.putOpt("action", 2);//2表示更新
                // The id names the subscription being updated.
                jo.putOpt("id", subscribeBean.id);
                if (!tv_setTime.getText().toString().equals(subscribeBean.time)) {//说明时间改变
                    jo.putOpt("time", tv_setTime.getText());
                    isTimeWeekChanged = true;
                }
                if (!getPostWeek().equals(subscribeBean.week)) {//说明星期改变
                    jo.putOpt("week", getPostWeek());
                    isTimeWeekChanged = true;
                }
            }
            // isNotChange comes from the last getRouteGPS call; with places unchanged, the flag
            // only reports whether time, week or via rows changed.
            if (isNotChange) {
                if (isTimeWeekChanged || isCenterPointerChange) {
                    jo.putOpt("isNotChange", false);//isCenterPointerChange:经由点改变
                } else {
                    jo.putOpt("isNotChange", true);//时间、星期、经由点都未改变
                }
            } else {
                // Otherwise the full route is sent: roadname such as "Home,ViaA,Office" and gps
                // entries "lat,lng" in the same order, the layout onActivityCreated splits when
                // loading.
                String address = "";
                for (NavAddressEntity center : centerPoints) {
                    if (center != null)
                        address += "," + center.address;
                }
                jo.putOpt("roadname", startPoint.address + address + "," + endPoint.address);
                JSONArray gps = new JSONArray();
                gps.put(startPoint.getLatitude() + "," + startPoint.getLongitude());
                for (NavAddressEntity center : centerPoints) {
                    if (center != null) {
                        gps.put(center.getLatitude() + "," + center.getLongitude());
                    }
                }
                gps.put(endPoint.getLatitude() + "," + endPoint.getLongitude());
                jo.putOpt("gps", gps);
                jo.putOpt("city", startPoint.cityCode);
                // mMile holds the value from the last successful route calculation.
                jo.putOpt("mile", mMile);
                jo.putOpt("type", 2);
                jo.putOpt("utype", 2);
                jo.putOpt("isNotChange", false);//选择点有变更，则设置isNotChange为false
            }
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned.
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public void updateData(JSONObject userInfo, int signal) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (AMapNavi.getInstance(getActivity()) != null) {
            AMapNavi.getInstance(getActivity()).removeAMapNaviListener(this);
            AMapNavi.getInstance(getActivity()).destroy();
        }
    }

    /**
     * Joins the checked day numbers, e.g. Monday, Wednesday and Sunday give "1,3,7"; no checked
     * day gives "".
     */
    private String getPostWeek() {
        String days = "";
        for (int i = 0; i < 7; i++) {
            if (mbDayCheck[i])
                days += (i + 1) + ",";
        }
        // Drops the trailing comma.
        if (days.length() > 0) {
            days = days.substring(0, days.length() - 1);
        }
        return days;
    }

    /**
     * This and the other empty callbacks ignore navigation events; only route success and failure
     * are used.
     */
    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onCalculateRouteSuccess() {
        AMapNavi mAMapNavi = AMapNavi.getInstance(getActivity());
        AMapNaviPath naviPath = mAMapNavi.getNaviPath();
        mMile = (naviPath.getAllLength()) / 1000;
        List<NaviLatLng> wayPoint = naviPath.getCoordList();//获取经由 途径点 ,plan
        plan = wayPoint;
        RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(wayPoint, callback);

    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        // On failure the loading overlay is hidden and the callback is not called.
        getActivity().findViewById(R.id.layoutLoading).setVisibility(View.GONE);
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }
}
