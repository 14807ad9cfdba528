/*
 * Filters map resources down to those lying along a route, and splits a route into 0.01-degree
 * grid cells with the range of travel directions in each cell. The two matching methods run on a
 * new thread, return null at once and deliver their list through the given Handler. The two
 * preparation methods run on the caller's thread and report through a callback interface. Matching
 * tests each resource against route vertices, then against the segment to the next vertex, using
 * calculateSlope to find the perpendicular foot. Preparation buckets points by floored cell, drops
 * single-point cells, then takes each cell's minimum and maximum heading.
 */
package com.belroria.lutu.utils;

import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.view.ItemSmallPM;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.altalin.utils.GPSHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于路线订阅中点的筛选
 */
public class RoadSubscribeUtil {
    public static String TAG = "RoadSubscribeUtil";

    /**
     * 资源匹配到当前的路线
     * @param handler 传递信息的handler
     * @param resourcePoints 筛选出来资源列表
     * @param gpsPoints 当前路线的点
     * @return 始终返回null,匹配结果通过handler发送
     */
    public static List<ItemSmallPM> resourceToMatchGpsPoint(final Handler handler, final List<ItemSmallPM> resourcePoints, final List<String> gpsPoints){
        // Work runs off the caller's thread, so the caller gets null back and must read the
        // ArrayList from message.obj in the Handler (message.what stays 0); both input lists are
        // read by the worker thread while it runs.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<ItemSmallPM> resultArr = new ArrayList<>();
                // Each resource is added at most once, because every add is followed by a break
                // out of the route loop; resources that match nothing are left out.
                for (int i = 0; i < resourcePoints.size(); i++) {
                    ItemSmallPM itemSmallPM = resourcePoints.get(i);
                    LatLng resourcePoint = itemSmallPM.gps;
                    for(int j = 0 ; j < gpsPoints.size(); j++){
                        String s = gpsPoints.get(j);
                        // Route points are "latitude,longitude" strings, so index 0 is the
                        // latitude and index 1 the longitude.
                        String[] tempArr = s.split(",");
                        LatLng linePointGps = new LatLng(Double.valueOf(tempArr[0]),Double.valueOf(tempArr[1]));
                        double distancePointWidthResource = AMapUtils.calculateLineDistance(linePointGps,resourcePoint);
                        // A resource within 25 m of a route vertex matches straight away in the
                        // else branch; otherwise the segment from this vertex to the next one is
                        // tried.
                        if(distancePointWidthResource >= 25){//如果第一个不符合再找第二个,如果还符合在找第三个
                            LatLng linePointNextGps = null;
                            String[] nextPoint = null;
                            if( j < gpsPoints.size()-1 ){
                                String temp = gpsPoints.get(j + 1);
                                nextPoint = temp.split(",");
                                linePointNextGps = new LatLng(Double.valueOf(nextPoint[0]),Double.valueOf(nextPoint[1]));
                            }
                            // At the last vertex there is no following segment, so the search for
                            // this resource ends unmatched.
                            if(nextPoint == null)break;//说明到头了,退出循环
                            double AtoB = AMapUtils.calculateLineDistance(linePointGps,linePointNextGps);//求AB之间的线段长度
                            // Segments shorter than 2 m are skipped and the loop moves on to the
                            // next vertex.
                            if(AtoB >= 2){
                                //计算斜率
                                double slopeLine = calculateSlope(linePointGps,linePointNextGps);
                                //根据求斜率公式求点到Y轴距离
                                double longitude = -1*(linePointGps.latitude - resourcePoint.latitude -(linePointGps.longitude*slopeLine+resourcePoint.longitude/slopeLine))/((1/slopeLine)+slopeLine);
                                //根据斜率公式求取点到X轴距离
                                double latitude = resourcePoint.latitude - 1/slopeLine*(longitude - resourcePoint.longitude);
                                // The lines above solve for the foot of the perpendicular from the
                                // resource to line AB, with longitude as x and latitude as y: for
                                // slope k, x = (yP - yA + k*xA + xP/k) / (k + 1/k) and y = yP - (x
                                // - xP)/k. Example: A=(0,0), B=(2,2) as (lon,lat), P=(2,0), k=1
                                // gives x=(0-0+0+2)/2=1 and y=0-(1-2)=1, so the foot is (1,1). A
                                // zero or infinite slope makes those divisions degenerate, so the
                                // foot is set directly here.
                                if(slopeLine == 0){
                                    // Horizontal AB (same latitude): the foot keeps the resource's
                                    // longitude and A's latitude.
                                    longitude = resourcePoint.longitude;
                                    latitude = linePointGps.latitude;
                                }else if(Double.isInfinite(slopeLine)){
                                    // Vertical AB (same longitude): the foot keeps A's longitude
                                    // and the resource's latitude.
                                    longitude = linePointGps.longitude;
                                    latitude = resourcePoint.latitude;
                                }
                                //得到垂点
                                LatLng insertPoint = new LatLng(latitude,longitude);
                                //计算点到线的距离
                                double distanceToLine = AMapUtils.calculateLineDistance(insertPoint,resourcePoint);
                                //计算垂点到A点距离
                                double insertToA = AMapUtils.calculateLineDistance(insertPoint,linePointGps);
                                //计算垂点到B点距离
                                double insertToB = AMapUtils.calculateLineDistance(insertPoint,linePointNextGps);
                                // The foot lies between A and B only when its distances to them
                                // add up to AB; a foot beyond either end makes the sum larger, so
                                // 5 m of slack is allowed. The resource must also be within 25 m
                                // of that foot.
                                if((Math.abs(insertToA+insertToB - AtoB) <= 5) && distanceToLine <= 25){
                                    resultArr.add(itemSmallPM);
                                    break;
                                }
                            }
                        }else{
                            resultArr.add(itemSmallPM);
                            break;
                        }
                    }
                }
                // The message is sent even when resultArr is empty, so the handler gets one
                // message per call.
                Message message = new Message();
                message.obj = resultArr;
                handler.sendMessage(message);
            }
        });
        thread.start();
        return null;
    }

    /**
     * 资源匹配到当前的路线
     * @param handler 传递信息的handler
     * @param resourcePoints 筛选出来资源列表
     * @param gpsPoints 当前路线的点
     * @return 始终返回null,匹配结果通过handler发送
     */
    public static List<ItemPm> resourceToMatchGpsPointNew(final Handler handler, final List<ItemPm> resourcePoints, final List<NaviLatLng> gpsPoints){
        // Same matching as resourceToMatchGpsPoint, but on NaviLatLng route points. The search for
        // each resource starts at the vertex where the previous resource matched, so resources are
        // expected in the order they occur along the route; one lying before that vertex is not
        // found.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // m is the route index to resume from; it only moves forward and stays put when a
                // resource does not match.
                int m = 0 ;
                List<ItemPm> resultArr = new ArrayList<>();
                for (int i = 0; i < resourcePoints.size(); i++) {
                    ItemPm itemSmallPM = resourcePoints.get(i);
                    LatLng resourcePoint = itemSmallPM.gps;
                    for(int j = m ; j < gpsPoints.size(); j++){
                        NaviLatLng s = gpsPoints.get(j);
                        LatLng linePointGps = new LatLng(s.getLatitude(),s.getLongitude());
                        double distancePointWidthResource = AMapUtils.calculateLineDistance(linePointGps,resourcePoint);
                        if(distancePointWidthResource >= 25){//如果第一个不符合再找第二个,如果还符合在找第三个
                            LatLng linePointNextGps = null;
                            if( j < gpsPoints.size()-1 ){
                                NaviLatLng temp = gpsPoints.get(j + 1);
                                linePointNextGps = new LatLng(temp.getLatitude(),temp.getLongitude());
                            }
                            // linePointNextGps stays null only at the last vertex.
                            if(linePointNextGps == null)break;//说明到头了,退出循环
                            double AtoB = AMapUtils.calculateLineDistance(linePointGps,linePointNextGps);//求AB之间的线段长度
                            if(AtoB >= 2){
                                //计算斜率
                                double slopeLine = calculateSlope(linePointGps,linePointNextGps);
                                //根据求斜率公式求点到Y轴距离
                                double longitude = -1*(linePointGps.latitude - resourcePoint.latitude -(linePointGps.longitude*slopeLine+resourcePoint.longitude/slopeLine))/((1/slopeLine)+slopeLine);
                                //根据斜率公式求取点到X轴距离
                                double latitude = resourcePoint.latitude - 1/slopeLine*(longitude - resourcePoint.longitude);
                                if(slopeLine == 0){
                                    longitude = resourcePoint.longitude;
                                    latitude = linePointGps.latitude;
                                }else if(Double.isInfinite(slopeLine)){
                                    longitude = linePointGps.longitude;
                                    latitude = resourcePoint.latitude;
                                }
                                //得到垂点
                                LatLng insertPoint = new LatLng(latitude,longitude);
                                //计算点到线的距离
                                double distanceToLine = AMapUtils.calculateLineDistance(insertPoint,resourcePoint);
                                //计算垂点到A点距离
                                double insertToA = AMapUtils.calculateLineDistance(insertPoint,linePointGps);
                                //计算垂点到B点距离
                                double insertToB = AMapUtils.calculateLineDistance(insertPoint,linePointNextGps);
                                if((Math.abs(insertToA+insertToB - AtoB) <= 5) && distanceToLine <= 25){
                                    resultArr.add(itemSmallPM);
                                    // Storing j rather than j+1 lets the next resource test this
                                    // same vertex and segment again.
                                    m = j;
                                    break;
                                }
                            }
                        }else{
                            resultArr.add(itemSmallPM);
                            m = j;
                            break;
                        }
                    }
                }
                Message message = new Message();
                // Unlike resourceToMatchGpsPoint, which leaves what at 0, this message carries
                // what = 1.
                message.what = 1;
                message.obj = resultArr;
                handler.sendMessage(message);
            }
        });
        thread.start();
        return null;
    }

    /**
     * 计算斜率
     * @param point1 点1
     * @param point2 点2
     * @return 斜率
     */
    private static double calculateSlope(LatLng point1,LatLng point2){
        // Slope is latitude change over longitude change. Equal longitudes give a zero
        // denominator, which in double arithmetic yields positive or negative infinity, or NaN if
        // the latitudes are equal too; callers handle the infinite case separately.
        return (double)((point2.latitude - point1.latitude)/(point2.longitude - point1.longitude));
    }

    /**
     * 数据的处理过程
     */
    public interface MyCallback {
        /**
         * 数据处理完成之后进行回调
         * @param isOver 是否处理正常
         * @param blocks 路线点的区域块信息
         * @param blockSymbolPoints 区域标识的点信息
         * @param resultArr 方向信息
         */
        void callback(boolean isOver, List<String> blocks, List blockSymbolPoints, List<LinkedHashMap> resultArr);
    }

    /**
     * 根据gps列表处理出路线点的区域块,标识,方向信息
     * @param gpsList 路线的点列表
     * @param callback 数据处理回调
     */
    public static void prepareDataForSubscribingWithGpsArr(List<String> gpsList,final MyCallback callback){
        // Routes of 10 points or fewer are rejected with isOver false and every other argument
        // null; in both branches the callback runs on the caller's thread.
        if(gpsList.size() <= 10) callback.callback(false,null,null,null);
        else{
            //规整后gps点
            List<String> blockSymbolPoints = new ArrayList<>();
            List blocks = new ArrayList<>();
            String[] firstTemp = gpsList.get(0).split(",");
            // The cell id is the coordinate floored to 0.01 degree: 39.9087 -> 3990.87 -> 3990 ->
            // 39.90, so (39.9087, 116.3975) gets "39.90_116.39". Flooring goes toward negative
            // infinity, so -33.456 becomes -33.46.
            double latitude = Double.valueOf(firstTemp[0]) * 100 ;
            latitude = Math.floor(latitude)/100;
            double longitude = Double.valueOf(firstTemp[1]) * 100 ;
            longitude = Math.floor(longitude)/100;
            // Seeding the list with the first point's cell means last is never null in the loop
            // below, and the first point joins the first block.
            blockSymbolPoints.add(String.format("%.2f_%.2f",latitude,longitude));
            List<String> tempArr = new ArrayList<>();
            for (int i = 0; i < gpsList.size(); i++) {
                String gpsString = gpsList.get(i);
                String[] gpsArr = gpsString.split(",");
                LatLng latLng = new LatLng(Double.valueOf(gpsArr[0]),Double.valueOf(gpsArr[1]));
                latitude = Math.floor(latLng.latitude * 100)/100;
                longitude = Math.floor(latLng.longitude * 100)/100;
                String symbolPoint = String.format("%.2f_%.2f",latitude,longitude);
                // Locale.US keeps a dot as the decimal separator, so these "lat,lng" strings can
                // be split on commas and parsed back with Double.valueOf in the direction step.
                String accurateGps = String.format(Locale.US,"%f,%f",latLng.latitude,latLng.longitude);
                String last = null;
                int size = blockSymbolPoints.size();
                if(size >= 1){
                    last = blockSymbolPoints.get(size-1);
                }
                // Consecutive points in the same cell collect in tempArr; a cell change closes
                // tempArr into blocks and starts a new one. Example: cells X,X,Y,Y give blocks
                // [[p0,p1],[p2,p3]] and symbols [X,Y]. A route that leaves a cell and later
                // re-enters it gets a separate block and a repeated symbol for each visit.
                if(last == null || last.equals(symbolPoint)){//最后一个点和这个点相同,证明还在当前区域
                    tempArr.add(accurateGps);
                    // The final block is only closed here, when the last point is still in the
                    // current cell.
                    if(i == gpsList.size()-1){
                        //如果到最后一个点的话就把点添加到blocks中(没有到下一个区域)
                        blocks.add(tempArr);
                    }
                }else{
                    blockSymbolPoints.add(symbolPoint);//把区域标识点添加到blockSymbolPoints
                    blocks.add(tempArr);//把上一个区域的点添加到数组中
                    tempArr = new ArrayList<>();//初始化新的点数组
                    tempArr.add(accurateGps);//添加新的点
                }
            }
            for (int i = 0; i < blocks.size(); i++) {
                // Removal uses the same index in blockSymbolPoints, and i is stepped back so the
                // element that shifted into slot i is checked too.
                if(((List) blocks.get(i)).size() == 1){//如果区域中的点只有1个的话则认为是误差,不算在内
                    blocks.remove(i);
                    blockSymbolPoints.remove(i);
                    i--;
                }
            }
            //方向计算
            List<LinkedHashMap> resultArr = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                List<String> accurateGpsArr = (List<String>) blocks.get(i);
                if(accurateGpsArr.size() == 1) continue;
                // These starting values are the result when every step in a block is skipped as
                // too short: min_d "1000000.0" and max_d "-1.0".
                double maxDirection = -1;
                double minDicection = 1000000;
                for (int j = 1; j < accurateGpsArr.size(); j++) {
                    String s = accurateGpsArr.get(j-1);
                    String e = accurateGpsArr.get(j);
                    String[] stringS = s.split(",");
                    String[] stringE = e.split(",");
                    LatLng coors = new LatLng(Double.valueOf(stringS[0]),Double.valueOf(stringS[1]));
                    LatLng coore = new LatLng(Double.valueOf(stringE[0]),Double.valueOf(stringE[1]));
                    // Steps under 0.00005 degrees on both axes are ignored, so jitter between
                    // nearly identical points does not widen the direction range.
                    if(Math.abs(coore.latitude - coors.latitude) <= 0.00005 && Math.abs(coore.longitude - coors.longitude) <= 0.00005)continue;
                    double angle = GPSHelper.getRag(coore,coors);
                    angle = 360 - angle;
                    // Min and max are a plain numeric span over the angles (360 minus the helper's
                    // value) of the counted steps; no wrap-around is applied.
                    if(angle >= maxDirection) maxDirection = angle;
                    if(angle <= minDicection) minDicection = angle;
                }
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                // Each map holds id (the cell string), min_d and max_d, with the angles as strings
                // formatted to one decimal place.
                linkedHashMap.put("id",blockSymbolPoints.get(i));
                linkedHashMap.put("min_d",String.format("%.1f",minDicection));
                linkedHashMap.put("max_d",String.format("%.1f",maxDirection));
                resultArr.add(linkedHashMap);
            }
            // resultArr has one entry per remaining block, in route order, matching blocks and
            // blockSymbolPoints by position.
            callback.callback(true,blocks,blockSymbolPoints,resultArr);
        }
    }

    /**
     * JSONArray回调接口
     */
    public interface JsonArrayCallback {
        /**
         * 数据处理完成之后进行回调
         * @param isOver 是否处理好
         * @param blocks 路线点的区域块信息
         * @param blockSymbolPoints 区域标识的点信息
         * @param resultArr 方向信息
         */
        void callback(boolean isOver, List<String> blocks, List blockSymbolPoints, JSONArray resultArr);
    }

    /**
     * 数据处理并回调
     * @param gpsList 路线的点列表
     * @param callback 数据处理回调
     */
    public static void prepareDataForSubscribingWithGpsJsonArray(List<NaviLatLng> gpsList, final JsonArrayCallback callback){
        // Same pipeline as prepareDataForSubscribingWithGpsArr, but on NaviLatLng input, keeping
        // LatLng objects in blocks and blockSymbolPoints and producing a JSONArray; the 10-point
        // check runs before repeated points are removed.
        if(gpsList.size() <= 10) callback.callback(false,null,null,null);
        else{
            System.currentTimeMillis();
            // Drops each point that equals its predecessor according to NaviLatLng.equals, editing
            // the list passed in; i is stepped back so a run of repeats collapses to one point.
            for (int i = 1; i < gpsList.size(); i++) {
                NaviLatLng s = gpsList.get(i-1);
                NaviLatLng e = gpsList.get(i);
                if(e.equals(s)){
                    gpsList.remove(i);
                    i--;
                }
            }
            //规整后gps点
            List<LatLng> blockSymbolPoints = new ArrayList<>();
            List blocks = new ArrayList<>();
            NaviLatLng first = gpsList.get(0);
            double latitude = first.getLatitude() * 100 ;
            latitude = Math.floor(latitude)/100;
            double longitude = first.getLongitude() * 100 ;
            longitude = Math.floor(longitude)/100;
            blockSymbolPoints.add(new LatLng(latitude,longitude));
            List<LatLng> tempArr = new ArrayList<>();
            for (int i = 0; i < gpsList.size(); i++) {
                NaviLatLng gps = gpsList.get(i);
                latitude = Math.floor(gps.getLatitude() * 100)/100;
                longitude = Math.floor(gps.getLongitude() * 100)/100;
                LatLng symbolPoint = new LatLng(latitude,longitude);
                LatLng accurateGps = new LatLng(gps.getLatitude(),gps.getLongitude());
                LatLng last = null;
                int size = blockSymbolPoints.size();
                if(size >= 1){
                    last = blockSymbolPoints.get(size-1);
                }
                // Cells are compared with LatLng.equals on the floored corners instead of the
                // string ids used by the string version.
                if(last == null || last.equals(symbolPoint)){//最后一个点和这个点相同,证明还在当前区域
                    tempArr.add(accurateGps);
                    if(i == gpsList.size()-1){
                        //如果到最后一个点的话就把点添加到blocks中(没有到下一个区域)
                        blocks.add(tempArr);
                    }
                }else{
                    blockSymbolPoints.add(symbolPoint);//把区域标识点添加到blockSymbolPoints
                    blocks.add(tempArr);//把上一个区域的点添加到数组中
                    tempArr = new ArrayList<>();//初始化新的点数组
                    tempArr.add(accurateGps);//添加新的点
                }
            }
            for (int i = 0; i < blocks.size(); i++) {
                if(((List) blocks.get(i)).size() == 1){//如果区域中的点只有1个的话则认为是误差,不算在内
                    blocks.remove(i);
                    blockSymbolPoints.remove(i);
                    i--;
                }
            }
            //方向计算
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < blocks.size(); i++) {
                List<LatLng> accurateGpsArr = (List<LatLng>) blocks.get(i);
                if(accurateGpsArr.size() == 1) continue;
                double maxDirection = -1;
                double minDirection = 1000000;
                for (int j = 1; j < accurateGpsArr.size(); j++) {
                    LatLng LatLngS = accurateGpsArr.get(j-1);
                    LatLng LatLngE = accurateGpsArr.get(j);
                    // The same 0.00005-degree jitter filter and starting values apply as in the
                    // string version.
                    if(Math.abs(LatLngE.latitude - LatLngS.latitude) <= 0.00005 && Math.abs(LatLngE.longitude - LatLngS.longitude) <= 0.00005)continue;
                    double angle = GPSHelper.getRag(LatLngE,LatLngS);
                    angle = 360 - angle;
                    if(angle >= maxDirection) maxDirection = angle;
                    if(angle <= minDirection) minDirection = angle;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    LatLng latLng = blockSymbolPoints.get(i);
                    // The id is built here from the cell corner, in the same "%.2f_%.2f" form the
                    // string version stores directly.
                    String data = String.format("%.2f_%.2f",latLng.latitude,latLng.longitude);
                    jsonObject.put("id",data);
                    jsonObject.put("min_d",String.format("%.1f",minDirection));
                    jsonObject.put("max_d",String.format("%.1f",maxDirection));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            callback.callback(true,blocks,blockSymbolPoints,jsonArray);
        }
    }
}
