/*
 * Chooses which map markers to announce along a navigation route, keeping the route, all markers
 * and the chosen markers in static lists that every instance shares. init or refreshPMList loads
 * the markers, then filterWayPoint drops route points behind the one nearest the current location,
 * and filterMarker rebuilds FilteredPMList in two passes: a coarse 100 m pass, then a check that
 * each marker sits on a route segment and faces along it. getScanMarkers and scanMarker only read
 * FilteredPMList, so they return nothing useful until init or refreshPMList has run.
 */
package org.altalin.utils;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ScanMarker;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.imp.ScanMarkerUtilRefresh;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.view.ItemMovie;

import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONObject;

public class ScanMarkerUtil implements ScanMarkerUtilRefresh{
    private static final String TAG = ScanMarkerUtil.class.getSimpleName();

    /**
     * All markers, replaced by a new list on each init or refresh, so a reference taken earlier
     * keeps the old contents.
     */
    public static LinkedList<ItemMovie> PMList = new LinkedList<>();
    /**
     * Route points; init stores the caller's list itself, so the removals in filterWayPoint also
     * change that caller's list.
     */
    public static LinkedList<LatLng> WayPointList = new LinkedList<>();
    /**
     * Output of filterMarker, read by getScanMarkers, scanMarker and checkFrontMarksInDrive.
     */
    public static LinkedList<ItemMovie> FilteredPMList = new LinkedList<>();

    private Context mContext ;
    private float bearing = 0 ;

    public ScanMarkerUtil(){}

    public ScanMarkerUtil(Context context){
        mContext = context ;
    }

    // algo init
    public void init(LinkedList<LatLng> lstWayPoint ,AMapNaviLocation aMapNaviLocation){
        MyLog.e(TAG, "ScanMarkerUtil.init");
        PMList = new LinkedList<>();

        // Each Item must really be an ItemMovie, or the cast throws ClassCastException.
        if(LocationChangeService.PMList != null && LocationChangeService.PMList.size() != 0) {
            for(Item item : LocationChangeService.PMList) {
                PMList.add((ItemMovie) item);
            }
        }

        WayPointList = lstWayPoint ;

        // Waypoints are trimmed first so that marker filtering only measures against the route
        // from the nearest point onward.
        filterWayPoint(aMapNaviLocation);
        filterMarker(aMapNaviLocation);
    }

    // algo
    @Override
    public void refreshPMList(LinkedList<Item> lstPM,AMapNaviLocation aMapNaviLocation){
        MyLog.e(TAG,"ScanMarkerUtil.refreshPMList");
        // The current WayPointList is kept and trimmed again from the new location before the
        // markers are filtered.
        PMList = new LinkedList<>();
        if (lstPM !=null && lstPM.size()!=0) {
            for (Item item : lstPM) {
                PMList.add((ItemMovie) item);
            }
        }
        filterWayPoint(aMapNaviLocation);
        filterMarker(aMapNaviLocation);
    }

    public void filterWayPoint(AMapNaviLocation aMapNaviLocation){
        // find closest point
        if (aMapNaviLocation !=null ) {
            int min_idx = -1;
            NaviLatLng naviLatLng = aMapNaviLocation.getCoord();
            LatLng latLng = new LatLng(naviLatLng.getLatitude(),naviLatLng.getLongitude());
            // Sentinel larger than any real distance, so a non-empty list always sets min_idx; an
            // empty list leaves it at -1 and nothing is removed.
            float min = 100000000;
            int i = 0 ;
            int wayPointListSize = WayPointList.size();
            for (; i < wayPointListSize;i++){
                LatLng wayPoint = WayPointList.get(i);
                float mi = AMapUtils.calculateLineDistance(wayPoint, latLng);
                // Strict comparison keeps the earliest index when two points are equally near.
                if(min > mi) {
                    min = mi;
                    min_idx = i ;
                }
            }

            // remove trash points
            if (-1 != min_idx) {
                // Removing from WayPointList while indexing it would shift positions, so the copy
                // keeps the original order; for [A,B,C,D] with C nearest (index 2), A and B are
                // removed, leaving [C,D].
                LinkedList<LatLng> tmpWayPointList = new LinkedList<>();
                tmpWayPointList.addAll(WayPointList);

                // Drops every point before the nearest waypoint, so the nearest and the points
                // after it remain. remove(Object) matches by equality and takes the first equal point.
                for (i = 0; i < min_idx; i++) {
                    LatLng latng = tmpWayPointList.get(i);
                    WayPointList.remove(latng);
                }
            }
        }

    }

    static final float PRE_FILTER_MARKER_DISTANCE = 100.0f;
    static final float FILTER_MARKER_DISTANCE = 20.0f;
    static final float FILTER_MARKER_DEVIATION_DISTANCE = 5.0f;
    static final int MAX_RETURN_MARKER_COUNT = 6;
    /**
     * Converts at most the first six filtered markers in list order; convert2scanMarker gives null
     * for a marker without jsData or with rt other than 1 or 2, and that null is still added.
     */
    public LinkedList<ScanMarker> getScanMarkers(){
        LinkedList<ScanMarker> scanMarkerLinkedList= new LinkedList<>();
        int filteredPMListSize = FilteredPMList.size();
        for (int i = 0 ; i < filteredPMListSize; i++){
            if (i < MAX_RETURN_MARKER_COUNT) {
                ItemMovie itemMovie = FilteredPMList.get(i);
                ScanMarker scanMarker = convert2scanMarker(itemMovie);
                scanMarkerLinkedList.add(scanMarker);
            }else{
                break;
            }
        }

        MyLog.e(TAG,"ScanMarkerUtil.getScanMarkers="+scanMarkerLinkedList.size());

        return scanMarkerLinkedList;
    }

    public void filterMarker(AMapNaviLocation aMapNaviLocation) {
        MyLog.e(TAG,"ScanMarkerUtil.filterMarker");
        // Reset first so that, when either list is empty, the result is empty rather than stale.
        FilteredPMList = new LinkedList<>();

        if (WayPointList.size() != 0 && PMList.size() != 0){
            // preFilterMarker appends to FilteredPMList and relies on the reset above.
            preFilterMarker();

            MyLog.e(TAG,"ScanMarkerUtil.preFilterMarker.FilteredPMList count:"+FilteredPMList.size());

            // post filter: keep markers farther than 200m from the current location
            // that lie close to the route and are not heading the opposite way

            LinkedList<ItemMovie>   tempFilteredPMList = new LinkedList<>();

            // Survivors of the second pass are written back into FilteredPMList, so the first-pass
            // result is copied out before the list is replaced.
            tempFilteredPMList.addAll(FilteredPMList);
            FilteredPMList = new LinkedList<>();

            int tempFilteredPMListSize = tempFilteredPMList.size();
            for(int i = 0 ; i < tempFilteredPMListSize; i++){
                ItemMovie item = tempFilteredPMList.get(i);

                boolean isInDistance = true ;
                if (aMapNaviLocation !=null){
                    float dis = AMapUtils.calculateLineDistance(item.gps,new LatLng(aMapNaviLocation.getCoord().getLatitude(),aMapNaviLocation.getCoord().getLongitude()));
                    // Without a location every marker passes the distance test and only the route
                    // check applies.
                    isInDistance = dis > 200 ? true:false;
                    item.setDistance(dis);
                }

                if(isCloseToWayPoint(item) && isInDistance){
                    FilteredPMList.add(item);
                }
            }

            //sort
            if(aMapNaviLocation !=null){
                // Uses ItemMovie's own ordering; without a location the PMList order is kept.
                Collections.sort(FilteredPMList);
            }

            MyLog.e(TAG,"ScanMarkerUtil.FilteredPMList count:"+FilteredPMList.size());
        }else{
            MyLog.e(TAG,"ScanMarkerUtil.WayPointList or PMList=0");
        }
    }

    /**
     * The inner loop breaks on the first waypoint within 100 m (inclusive), so each marker is
     * added at most once; a marker 80 m from the third waypoint is added there and the remaining
     * waypoints are skipped.
     */
    public void preFilterMarker() {
        MyLog.e(TAG,"ScanMarkerUtil.preFilterMarker");

        if (WayPointList == null || WayPointList.size() == 0 || PMList == null || PMList.size() == 0)
            return;

        // keep markers within 100m of any wayPoint
        float min_mi = 100.0f;
        for (ItemMovie item : PMList){
            for (LatLng lat_lng : WayPointList){
                float mi = AMapUtils.calculateLineDistance(lat_lng, item.gps);
                if(mi <= min_mi) {
                    FilteredPMList.add(item);
                    break ;
                }
            }
        }
    }

    /**
     * check if marker's Y between two waypoint.
     * @param item
     * @return
     */
    public boolean isCloseToWayPoint(ItemMovie item){
        // With fewer than two waypoints no segment is tested and the result stays false.
        boolean bReturn = false ;
            LatLng prev_lat_lng = null;
            for (LatLng lat_lng: WayPointList
                    ) {
                if (prev_lat_lng == null){
                    prev_lat_lng = lat_lng;
                    continue;
                }

                // marker y of two waypoint.
                double slope = (lat_lng.latitude - prev_lat_lng.latitude) / (lat_lng.longitude - prev_lat_lng.longitude);
                double x;
                double y;
                // Equal latitudes or equal longitudes give a slope of zero or infinity, which the
                // general formula cannot use, so the foot of the perpendicular is taken directly.
                if (lat_lng.latitude == prev_lat_lng.latitude) {
                    x = item.gps.longitude;
                    y = prev_lat_lng.latitude;
                } else if (lat_lng.longitude == prev_lat_lng.longitude) {
                    x = prev_lat_lng.longitude;
                    y = item.gps.latitude;
                } else {
                    // Intersects the segment's line with the perpendicular through the marker; for
                    // the segment from (lat 0, lon 0) to (1, 1) and a marker at (1, 0), slope is
                    // 1, x = 0.5 and y = 0.5.
                    x = (-1.0) * (prev_lat_lng.latitude - item.gps.latitude - (prev_lat_lng.longitude * slope + item.gps.longitude  / slope)) / (1/slope + slope);
                    y = item.gps.latitude - (1/slope) * (x - item.gps.longitude);
                }
                // LatLng takes latitude first, hence (y, x).
                LatLng xy = new LatLng(y,x);

                // If the foot lies between the two waypoints, its distances to them add up to the
                // segment length; outside it, the sum is larger by twice the overhang, and 5 m of
                // slack is allowed.
                float dis_xy2prev_wp = AMapUtils.calculateLineDistance(xy, prev_lat_lng);
                float dis_xy2wp = AMapUtils.calculateLineDistance(xy, lat_lng);
                float dis_prev_wp2wp = AMapUtils.calculateLineDistance(prev_lat_lng, lat_lng);

                // check 1. if marker's y lies between the two wayPoints ,then check distance of marker to its y
                if(Math.abs(dis_prev_wp2wp - (dis_xy2prev_wp + dis_xy2wp)) < FILTER_MARKER_DEVIATION_DISTANCE){
                    // check distance of marker to its y
                    if(AMapUtils.calculateLineDistance(item.gps,xy) < FILTER_MARKER_DISTANCE) {
                        // The first segment that passes both distance checks decides the result
                        // and ends the loop, so a marker facing opposite to that segment is
                        // rejected even if a later segment would match.
                        bReturn = Local.isOppositeDirection(item.fBearing, GPSHelper.getRag(lat_lng, prev_lat_lng)) ? false : true;
                        break;
                    }

                }

                // assign current to prev
                prev_lat_lng = lat_lng;
            }

        return bReturn;
    }

    // find the nearest filtered marker ahead of the current location
    public ScanMarker scanMarker(AMapNaviLocation location){
        // location must be non-null, since its bearing and coordinate are read without a check;
        // null is returned when no marker is ahead or its conversion fails.
        MyLog.e(TAG,"ScanMarkerUtil.scanMarker&FilteredPMList="+FilteredPMList.size());

        float orientation = location.getBearing();
        NaviLatLng navLatLng = location.getCoord();
        LatLng pos = new LatLng(navLatLng.getLatitude(),navLatLng.getLongitude());

        ItemMovie itemMovie = checkFrontMarksInDrive(pos,orientation);

        ScanMarker marker = itemMovie == null ? null:convert2scanMarker(itemMovie);
        if (itemMovie != null){
            MyLog.e(TAG,"ScanMarkerUtil.scanMarker&found itemMovie");
        }

        return marker ;
    }

    /**
     * Only rt of 1 or 2 produces a marker; optInt gives 0 for a missing rt, which yields null,
     * while missing as or is become NaN and missing t or rs become empty strings.
     */
    private ScanMarker convert2scanMarker(ItemMovie item) {
        ScanMarker scanMarker = null ;
        if (item != null) {
            if (item.jsData != null) {
                JSONObject jsonObject = item.jsData;
                int rt = jsonObject.optInt("rt");
                if (rt == 1 || rt == 2) {
                    double as = jsonObject.optDouble("as");
                    double is = jsonObject.optDouble("is");
                    String t = jsonObject.optString("t");
                    String rs = jsonObject.optString("rs");
                    scanMarker = new ScanMarker(as, is, t, item.dis, Local.getDirectionByBearing(item.fBearing), item.strImgUrl, rt, rs);
                    scanMarker.gps = item.gps; // set GPS
                    scanMarker.jsData = jsonObject; // set JSData
                    scanMarker.fBearing = item.fBearing; // set fBearing
                }
            }
        }
        return scanMarker ;
    }

    /**
     * 获取行驶方向路径上最近的符合条件的覆盖物
     * @param currentPos 当前位置
     * @return
     */
    public ItemMovie checkFrontMarksInDrive(LatLng currentPos,float bearing){
        // Only markers between 200 m and 2000 m away count; the nearest one within 45 degrees of
        // the bearing wins, otherwise the nearest within 60 degrees, otherwise null.
        ItemMovie item_movie = null;

        // check null
        if (currentPos == null)
            return item_movie ;
        if (FilteredPMList == null)
            return item_movie ;
        if (FilteredPMList.size() == 0)
            return item_movie ;

        //////////////////////////////////////
        float min_dis = 200 ;
        float max_dis = 2000f ;

        float bearing_45 = 45f;
        float bearing_60 = 60f;

        //////////////////////////////////////
        float min_dis_45 = max_dis ;
        // Minimums start at max_dis with a strict comparison, so a marker exactly 2000 m away
        // passes the range check but is never chosen.
        float min_dis_60= max_dis;

        int min_idx_45 = -1 ;
        int min_idx_60 = -1 ;

        int count = FilteredPMList.size();

        for (int i = 0 ;i < count; i++){
            ItemMovie item = FilteredPMList.get(i);
            LatLng pos_item = item.gps;
            if(pos_item!=null){
                float dis = AMapUtils.calculateLineDistance(currentPos,pos_item);

                if (dis > max_dis || dis < min_dis)
                    continue ;
                // The three comparisons allow for the wrap at 360: with bearing 350 and rag 10,
                // the plain difference is 340 but 360+10-350 is 20, which falls within 45.
                float rag = 360 - GPSHelper.getRag(pos_item,currentPos); // android x positive axis reversed

                // check bearing 45 , find min
                if(     Math.abs(rag-bearing) <= bearing_45 ||
                        Math.abs(360+rag-bearing) <= bearing_45 ||
                        Math.abs(360+bearing-rag) <= bearing_45)
                {
                    if (dis < min_dis_45){ // find min
                        min_dis_45 = dis ;
                        min_idx_45 = i ;
                    }
                }

                // check bearing 60, find min
                if(     Math.abs(rag-bearing) <= bearing_60 ||
                        Math.abs(360+rag-bearing) <= bearing_60||
                        Math.abs(360+bearing-rag) <= bearing_60)
                {
                    if (dis < min_dis_60){ // find min
                        min_dis_60 = dis ;
                        min_idx_60 = i ;
                    }
                }
            }
        }


        // prefer the 45 degree match, fall back to the 60 degree one
        int min_idx = -1;
        if (min_idx_45 != -1)
            min_idx = min_idx_45;
        else if (min_idx_60 != -1)
            min_idx = min_idx_60;

        MyLog.d(TAG,"min_idx="+min_idx+"&count="+count);

        // find min
        if(min_idx != -1){
            MyLog.i(TAG,"checkFrontMarksInDrive:: get item ... ");
            item_movie = FilteredPMList.get(min_idx);
        }

        return item_movie;
    }

}
