/*
 * A service that fetches traffic items around the user's centre and keeps them in public static
 * lists. A "refresh" broadcast restarts a two-minute timer. Each tick that passes the zoom, screen
 * and city-range checks broadcasts "wait" and queues a cmtraffic_redis load and a pmtraffic_redis
 * load on the DataLoaderEx that holds this service as its handler. loadItem chooses a search
 * radius r, queries the server and passes the JSON to parseJson. parseJson rebuilds CarList, or
 * PMList and LightList, and keeps the previous lists in the *Last fields. The lists are ordered by
 * quadrant around the centre, and pm_pos, car_pos and light_pos mark where the quadrant holding
 * the nearest item starts.
 */
package com.belroria.lutu.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.asynctask.GetCityListAsync;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.imp.DataLoaderHandler;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.ui.MainActivity;
import com.belroria.lutu.ui.SimpleNaviActivity;
import com.belroria.lutu.utils.DensityUtil;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.XunFeiVoiceUtils;
import com.belroria.lutu.view.ItemMovie;
import com.belroria.lutu.view.ItemSmallCM;
import com.belroria.lutu.view.ItemSmallPM;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.altalin.utils.DataLoaderEx;
import org.altalin.utils.ServerHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationChangeService extends Service implements DataLoaderHandler {

    private static final String TAG = LocationChangeService.class.getSimpleName();
    /**
     * These hold the results of the latest pmtraffic_redis load (PMList, LightList) and
     * cmtraffic_redis load (CarList). parseJson replaces each with a new list object, so a
     * reference taken earlier keeps the old contents.
     */
    public static LinkedList<Item> PMList;
    public static LinkedList<Item> LightList;
    public static LinkedList<Item> CarList;

    /**
     * Each holds the list its current field had before the latest load of that kind; each is null
     * until the first such load.
     */
    public static LinkedList<Item> PMListLast;
    public static LinkedList<Item> LightListLast;
    public static LinkedList<Item> CarListLast;
    /**
     * Each is the start index of the quadrant whose nearest item is the nearest of all quadrants.
     */
    public static int light_pos = 0;
    public static int pm_pos = 0;
    public static int car_pos = 0;
    /**
     * Running nIdx counter across all four quadrants in sortAreaListItems; it is reset to 0 at the
     * start of each pass.
     */
    private int g_nCount = 0;
    /**
     * Nearest distance of the non-empty quadrants processed so far; gridSelection and
     * sortAreaListItems set it.
     */
    float dis;
    /**
     * Search radius in metres, chosen by loadItem and read later by gridSelection to size the
     * grid, so it must be set before parseJson runs.
     */
    float r;
    private android.os.Handler handler;
    private LatLng lastPos;
    private LinkedList<String> lstArgs;
    /**
     * Loader that holds this service as its handler; parseJson uses its lstItem as a scratch list
     * and clears it on every parse.
     */
    private DataLoaderEx mDataLoader;
    /**
     * User state taken once from Deeper; it supplies the centre, city, zoom and loading state, and
     * it receives the search circle.
     */
    private User user;
    private TimerTask task ;
    private Timer timer;
    private Context mContext;
    /**
     * Set by the refresh broadcast so the next timer run loads whatever the zoom and top activity
     * are; every run clears it again.
     */
    private boolean refresh = false;

    /**
     * The current lists start empty rather than null, while the *Last lists stay null until a
     * load. The timer does not start here, only when a "refresh" broadcast reaches the receiver
     * registered below. The city list is fetched only when a connection is available.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter_dynamic = new IntentFilter("refresh");
        this.registerReceiver(refreshReceiver, filter_dynamic);
        CarList = new LinkedList<>();
        PMList = new LinkedList<>();
        LightList = new LinkedList<>();
        lstArgs = new LinkedList<>();
        mContext = this;
        user = Deeper.getInstance().mUser;
        mDataLoader = new DataLoaderEx(this, new Handler(), null);
        XunFeiVoiceUtils.getInstance(this).init();
        if (ServerHelper.isConnect(this))
            new GetCityListAsync().getHttpClient();
    }

    /**
     * Runs one server query: args[0] is the API name and args[1] the location string. It returns 1
     * when the response is null or lacks "result", and 0 otherwise, even if getJson yields null or
     * parsing fails. Being synchronized, two queued loads cannot interleave their writes to r and
     * to the shared lists.
     */
    @Override
    public synchronized int loadItem(String... args) {
        String api = args[0];
        String gps = args[1];
        // The starting radius is the distance in metres from the point at the top middle of the
        // screen to the user's centre.
        LatLng s = DensityUtil.xy2latlng(Local.G_SCR_W / 2, 0);
        r = AMapUtils.calculateLineDistance(s, user.getCenterLatLng());

        // The rules apply in order. Beyond the city radius (scaled by 1000) r becomes 8000. Under
        // 2000 it is raised to 4000 on SimpleNaviActivity, to 1500 for pmtraffic_redis, and to
        // 2000 otherwise. G_MODE 2004 then forces 4000 over all of these. Example: 1200 for
        // pmtraffic_redis on another screen gives 1500.
        if (r > (user.getSelectCityRadius()*1000)) {
            r = 8000;
        }

        if (r < 2000) {
            if(getClassName().equals(SimpleNaviActivity.class.getName())){
                r = 4000;
            } else {
                if (api.compareTo("pmtraffic_redis") == 0) {
                    r = 1500;
                } else {
                    r = 2000;
                }
            }
        }

        if (Local.G_MODE == 2004) {
            r = 4000;
        }

        // The circle has zero alpha in both colours and zero stroke width, so it draws nothing
        // visible; it only records the search area of radius r on the user.
        Circle circle= Local.G_MAP_MGR.aMap.addCircle(new CircleOptions()
                .center(user.getCenterLatLng())
                .radius(r)
                .strokeColor(Color.argb(0, 1, 1, 1))
                .fillColor(Color.argb(0, 1, 1, 1))
                .strokeWidth(0));
        user.setCircle(circle);
        String param = ServerHelper.genParam("city=" + user.getSelectedCityCode(), "location=" + gps, "r=" + r);
        String result = ServerHelper.getAPI(api, param, 9002);
        if (result == null || !result.contains("result"))
            return 1;
        JSONObject json = ServerHelper.getJson(result);
        if (json != null) {
            parseJson(json, api);
        }
        return 0;
    }

    /**
     * Only cmtraffic_redis and pmtraffic_redis produce items, and entries whose gps is null are
     * dropped. Any other API just empties lstItem. A JSONException can only come from the parsing
     * before step 3, so it skips the list swap and the static lists keep their previous contents.
     */
    private synchronized void parseJson(JSONObject json, String api) {

        try {
            // 1.索引初始化
            mDataLoader.lstItem.clear();
            // 2.JSONArray解析
            JSONArray items = json.getJSONArray("list");
            for (int i = 0; i < items.length(); i++) {
                JSONObject data = items.getJSONObject(i);
                ItemMovie item = null;
                if (api.compareTo("cmtraffic_redis") == 0) {
                    item = new ItemSmallCM(data, i);
                } else if (api.compareTo("pmtraffic_redis") == 0) {
                    item = new ItemSmallPM(data, i);
                }
                if (item != null && item.gps != null)
                    mDataLoader.lstItem.add(item);
            }

            // 3.按象限排序
            if (api.compareTo("pmtraffic_redis") == 0) {

                // The object this field held from the load before last is emptied before the field
                // takes the current list, so anyone still holding that older object now sees it
                // empty.
                if(LightListLast == null) {
                    LightListLast = new LinkedList<>();
                } else {
                    LightListLast.clear();
                }
                LightListLast = LightList;

                if(PMListLast == null) {
                    PMListLast = new LinkedList<>();
                } else {
                    PMListLast.clear();
                }
                PMListLast = PMList;

                // PMList and LightList are filled with the same item objects, so the dis and nIdx
                // values that one sort writes also show through the other list.
                PMList = new LinkedList<>();
                LightList = new LinkedList<>();
                PMList.addAll(mDataLoader.lstItem);
                LightList.addAll(mDataLoader.lstItem);
                // Runs before sortAreaListItems.
                sortLightList(LightList);
                sortAreaListItems(PMList, "pm");
            } else if (api.compareTo("cmtraffic_redis") == 0) {

                if(CarListLast == null) {
                    CarListLast = new LinkedList<>();
                } else {
                    CarListLast.clear();
                }
                CarListLast = CarList;

                CarList = new LinkedList<>();
                CarList.addAll(mDataLoader.lstItem);
                sortAreaListItems(CarList, "car");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 按照自车的位置将列表分到四个象限，再在每个象限内做网格筛选
     *
     * @param list 待排序的列表
     */
    private void sortLightList(LinkedList<Item> list) {
        LinkedList<ItemMovie>[] listAD = new LinkedList[4];
        for (int i = 0; i < 4; i++) {
            listAD[i] = new LinkedList<ItemMovie>();
        }

        final LatLng pos_center = user.getCenterLatLng();
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final ItemMovie item = (ItemMovie) list.get(i);
            LatLng pos_item = item.gps;
            item.dis = AMapUtils.calculateLineDistance(pos_item, pos_center);//计算GPS 的平行距离

            // Points exactly on the centre's latitude count as north, and points on its longitude
            // count as east, so the last branch holds items south of the centre at or east of its
            // longitude.
            if (pos_item.latitude >= pos_center.latitude && pos_item.longitude >= pos_center.longitude) {//东北
                listAD[0].add(item);
            } else if (pos_item.latitude >= pos_center.latitude && pos_item.longitude < pos_center.longitude) {//西北
                listAD[1].add(item);
            } else if (pos_item.latitude < pos_center.latitude && pos_item.longitude < pos_center.longitude) {//西南
                listAD[2].add(item);
            } else {//东南
                listAD[3].add(item);
            }
        }

        // gridSelection refills through the LightList field, not through list; the single caller
        // passes LightList, so both name the same object.
        list.clear();
        // dis is not reset here; because LightList is now empty, the first non-empty quadrant sets
        // dis anyway.
        light_pos = 0;
        for (int i = 0; i < 4; i++) {
            gridSelection(listAD[i], i);
        }
    }


    /**
     * Orders by dis, nearest first. Equal distances compare as 0.
     */
    public class TreeNodeComparator implements Comparator<ItemMovie> {
        @Override
        public int compare(ItemMovie o1, ItemMovie o2) {
            return Float.compare(o1.dis, o2.dis);
        }
    }

    /**
     * Scratch list of grid picks for the quadrant being processed; gridSelection clears it, and
     * includePolygon appends to it and returns the same object.
     */
    private LinkedList<ItemSmallPM> listSpd;

    /**
     * 灯筛选  将地图划分X*Y的网格，的到矩形
     *
     * @param itemMovies 已经划分好的象限
     */
    private void gridSelection(LinkedList<ItemMovie> itemMovies, int pos) {
        // With r = 1500, gridCount = ceil(3.75) = 4, so a quadrant is covered by 4×4 = 16 cells
        // and yields at most 16 picks. Items lying beyond gridCount cells in either direction fall
        // in no cell and are never picked. Every cell scans the whole quadrant, so the work grows
        // as gridCount squared times the quadrant size.
        int gridCount = (int) Math.ceil(r / 400);                   //每个方向的网格数
        // Cell size as fixed degree offsets in latitude and longitude; every cell in every
        // quadrant has the same degree size.
        double defaultLat = 0.003593;
        double defaultLng = 0.004687;                                           //偏移单位
        LatLng centerLatLng = user.getCenterLatLng();

        if (listSpd == null) {
            listSpd = new LinkedList<>();
        } else {
            listSpd.clear();
        }
        switch (pos) {
            case 0:                                                                 //NorthEast
                // Row i starts i cells north of the centre on its longitude. Each inner step takes
                // the cell spanning defaultLat north and defaultLng east of startLatLng, then
                // moves startLatLng east to that cell's far corner. The other three cases mirror
                // this toward the west, the south, or both.
                for (int i = 0; i < gridCount; i++) {
                    LatLng startLatLng = new LatLng(centerLatLng.latitude + i * defaultLat, centerLatLng.longitude);
                    for(int j = 0; j < gridCount; j++) {
                        LatLng latLng1 = new LatLng(startLatLng.latitude + defaultLat, startLatLng.longitude);
                        LatLng latLng2 = new LatLng(latLng1.latitude, startLatLng.longitude + defaultLng);
                        LatLng latLng3 = new LatLng(startLatLng.latitude, latLng2.longitude);
                        listSpd = includePolygon(latLng1, latLng2, latLng3, startLatLng, itemMovies);
                        startLatLng = latLng3;
                    }
                }

                // Picks are sorted nearest first, so get(0) below is the nearest pick of this
                // quadrant.
                Collections.sort(listSpd , new TreeNodeComparator());
                break;

            case 1:                                                                 //NorthWest
                for (int i = 0; i < gridCount; i++) {
                    LatLng startLatLng = new LatLng(centerLatLng.latitude + i * defaultLat, centerLatLng.longitude);
                    for (int j = 0; j < gridCount; j++) {
                        LatLng latLng1 = new LatLng(startLatLng.latitude + defaultLat, startLatLng.longitude);
                        LatLng latLng2 = new LatLng(latLng1.latitude, startLatLng.longitude - defaultLng);
                        LatLng latLng3 = new LatLng(startLatLng.latitude, latLng2.longitude);
                        listSpd = includePolygon(latLng1, latLng2, latLng3, startLatLng, itemMovies);
                        startLatLng = latLng3;
                    }
                }
                Collections.sort(listSpd , new TreeNodeComparator());
                break;

            case 2:                                                            //SouthWest
                for (int i = 0; i < gridCount; i++) {
                    LatLng startLatLng = new LatLng(centerLatLng.latitude - i * defaultLat, centerLatLng.longitude);
                    for (int j = 0; j < gridCount; j++) {
                        LatLng latLng1 = new LatLng(startLatLng.latitude - defaultLat, startLatLng.longitude);
                        LatLng latLng2 = new LatLng(latLng1.latitude, startLatLng.longitude - defaultLng);
                        LatLng latLng3 = new LatLng(startLatLng.latitude, latLng2.longitude);
                        listSpd = includePolygon(latLng1, latLng2, latLng3, startLatLng, itemMovies);
                        startLatLng = latLng3;
                    }
                }
                Collections.sort(listSpd , new TreeNodeComparator());
                break;

            case 3:                                                              //SouthEast
                for (int i = 0; i < gridCount; i++) {
                    LatLng startLatLng = new LatLng(centerLatLng.latitude - i * defaultLat, centerLatLng.longitude);
                    for (int j = 0; j < gridCount; j++) {
                        LatLng latLng1 = new LatLng(startLatLng.latitude - defaultLat, startLatLng.longitude);
                        LatLng latLng2 = new LatLng(latLng1.latitude, startLatLng.longitude + defaultLng);
                        LatLng latLng3 = new LatLng(startLatLng.latitude, latLng2.longitude);
                        listSpd= includePolygon(latLng1, latLng2, latLng3, startLatLng, itemMovies);
                        startLatLng = latLng3;
                    }
                }
                Collections.sort(listSpd , new TreeNodeComparator());
                break;

        }
        // The first non-empty quadrant, or one whose nearest is closer than every earlier one,
        // makes light_pos its start index. For example, 6 picks from quadrant 0 at 800 m
        // followed by a nearest of 300 m here gives light_pos = 6.
        if(listSpd!=null && listSpd.size()>0){
            if(LightList.isEmpty() || listSpd.get(0).dis<dis){
                light_pos = LightList.size();
                dis = listSpd.get(0).dis;
            }
            LightList.addAll(listSpd);
        }

    }

    /**
     * 在划定的矩形范围内选出 is 值最大的点，加入 listSpd
     *
     * @param latLng1    划定区域的角点
     * @param latLng2    划定区域的角点
     * @param latLng3    划定区域的角点
     * @param latLng4    划定区域的角点
     * @param itemMovies 点的集合
     * @return listSpd
     */
    private LinkedList<ItemSmallPM> includePolygon(LatLng latLng1, LatLng latLng2, LatLng latLng3, LatLng latLng4, LinkedList<ItemMovie> itemMovies) {


        // The corners may come in any order; the built bounds span all four.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(latLng1).include(latLng2).include(latLng3).include(latLng4);
        ItemSmallPM item = null;
        for (int m = 0; m < itemMovies.size(); m++) {
            // Every item is cast to ItemSmallPM; parseJson calls sortLightList only for
            // pmtraffic_redis, whose entries are ItemSmallPM.
            ItemSmallPM itemPM = (ItemSmallPM) itemMovies.get(m);
            // Among the items inside the cell, the one with the highest is wins. With equal is the
            // earlier item in the quadrant stays, since only a strictly greater value replaces it.
            if (builder.build().contains(itemPM.gps)) {//判断点集在边界内
                if (item == null) {
                    item = itemPM;
                } else if(item!=null && itemPM.is > item.is){//寻找符合条件的最大的值
                    item=itemPM;
                }
            }
        }
        // An empty cell adds nothing, so listSpd can hold fewer entries than there are cells.
        if (item != null)
            listSpd.add(item);
        return listSpd;
    }

    /**
     * Rewrites list in quadrant order NE, NW, SW, SE, each sorted nearest first with near-equal
     * distances removed. It numbers nIdx 0, 1, 2 and so on across the quadrants. A tag of "pm"
     * sets pm_pos, and any other tag sets car_pos.
     */
    private void sortAreaListItems(LinkedList<Item> list, String tag) {


        // dis starts at 0 for this pass; the first non-empty quadrant is still chosen through its
        // nIdx 0 check.
        dis = 0;
        if (tag.equals("pm"))
            pm_pos = 0;
        else
            car_pos = 0;
        LinkedList<ItemMovie>[] listAD = new LinkedList[4];
        for (int i = 0; i < 4; i++) {
            listAD[i] = new LinkedList<ItemMovie>();
        }

        final LatLng pos_center = user.getCenterLatLng();


        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final ItemMovie item = (ItemMovie) list.get(i);
            LatLng pos_item = item.gps;
            item.dis = AMapUtils.calculateLineDistance(pos_item, pos_center);//计算GPS 的平行距离
            if (pos_item.latitude >= pos_center.latitude && pos_item.longitude >= pos_center.longitude) {//东北
                listAD[0].add(item);
            } else if (pos_item.latitude >= pos_center.latitude && pos_item.longitude < pos_center.longitude) {//西北
                listAD[1].add(item);
            } else if (pos_item.latitude < pos_center.latitude && pos_item.longitude < pos_center.longitude) {//西南
                listAD[2].add(item);
            } else {//东南
                listAD[3].add(item);
            }
        }

        list.clear();
        g_nCount = 0;
        for (int i = 0; i < 4; i++) {
            Collections.sort(listAD[i], new TreeNodeComparator());
        }
        for (int i = 0; i < 4; i++) {

            // Drops the next item when its distance is within 0.01 m of this one's; 100.000,
            // 100.005 and 250 keep 100.000 and 250. After a removal j stays, so the item that
            // slides in is compared with the kept one.
            for (int j = 0; j < listAD[i].size() - 1; j++) {
                ItemMovie movie1 = listAD[i].get(j);
                ItemMovie movie2 = listAD[i].get(j + 1);
                // Only the distance to the centre is compared, so two different points at the same
                // range in one quadrant also count as overlapping.
                float disj = movie2.dis - movie1.dis;

                if (Math.abs(disj) <= 0.01) {//去除重叠
                    listAD[i].remove(movie2);
                    j--;
                }
            }
            // Example: quadrant sizes 3, 0, 2 and 1 after de-duplication give nIdx 0–2, 3–4 and 5,
            // and list ends up with 6 items.
            for (ItemMovie item : listAD[i]) {
                if (item != null) {
                    item.nIdx = g_nCount;
                    list.add(item);
                    g_nCount++;
                }
            }


            // Same rule as light_pos, but it stores the quadrant's first nIdx in pm_pos or car_pos
            // depending on tag; only the first non-empty quadrant starts at nIdx 0.
            if (listAD[i] != null && listAD[i].size() > 0) {
                if (listAD[i].getFirst().nIdx == 0 || listAD[i].getFirst().dis < dis) {
                    if (tag.equals("pm"))
                        pm_pos = listAD[i].getFirst().nIdx;
                    else
                        car_pos = listAD[i].getFirst().nIdx;
                    dis = listAD[i].getFirst().dis;
                }
            }

        }
    }


    /**
     * Passes the API name and location string on to mDataLoader; it is synchronized on the
     * service, as loadItem is.
     */
    public synchronized void startLoad(String... args) {
        mDataLoader.loadData(args);
    }

    /**
     * args[2] counts as success only when it equals "0", the code loadItem returns on success.
     * args[1] is split on its comma into latitude then longitude for the user's centre. One API is
     * reported per mode: cmtraffic_redis when G_MODE is 2001, pmtraffic_redis otherwise. The other
     * load sends no broadcast.
     */
    @Override
    public void onLoadData(String... args) {
        String api = args[0];
        String gps = args[1];
        String result = args[2];
        user.setCenterLatLng(new LatLng(Double.parseDouble(gps.split(",")[0]), Double.parseDouble(gps.split(",")[1])));
        Intent intent = new Intent();
        intent.setAction("dataChange");
        if (api.compareTo("cmtraffic_redis") == 0
                && Local.G_MODE == 2001) {
            if (result.equals("0")) {
                intent.putExtra("status", "load");
            } else {
                intent.putExtra("status", "error");
            }
            sendBroadcast(intent);
        } else if (api.compareTo("pmtraffic_redis") == 0
                && Local.G_MODE != 2001) {
            if (result.equals("0")) {
                intent.putExtra("status", "load");
            } else {
                intent.putExtra("status", "error");
            }
            sendBroadcast(intent);
        }
    }

    /**
     * Binding is not supported, so the service runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * Unregisters the receiver and stops the timer before System.exit(0), which ends the whole
     * process and does not return.
     */
    @Override
    public void onDestroy() {
        if (refreshReceiver != null){
            mContext.unregisterReceiver(refreshReceiver);
            refreshReceiver = null ;
        }
        if (task != null) {
            task.cancel();
            task = null ;
        }
        if (timer != null) {
            timer.cancel();
            timer = null ;
        }
        System.exit(0);
        super.onDestroy();
    }
    /**
     * Every "refresh" broadcast first stops the current timer. A status of "stop" leaves it
     * stopped, while any other status or none sets both refresh flags and restarts the timer with
     * an immediate forced run.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (task != null) {
                task.cancel();
                task = null ;
            }
            if (timer != null) {
                timer.cancel();
                timer = null ;
            }

            String status = intent.getStringExtra("status");
            MyLog.i(TAG, "status="+status);
            if (status == null
                    || ((status != null) && (!status.equals("stop")))) {
                Local.REFRESH = true ;
                refresh =  true ;
                start2MinRunnable();
            }
        }
    };



    /**
     * 自动刷新
     *
     */

    private void start2MinRunnable() {
        // A cancelled Timer or TimerTask cannot be scheduled again, which is why the receiver
        // cancels and nulls both before calling this. The task runs at once and then every 120000
        // ms.
        if (timer == null)
            timer = new Timer();
        if (task == null)
            task = new TimerTask() {
                @Override
                public void run() {
                    // A run loads when refresh forces it, or when the zoom is above 13 and
                    // MainActivity or SimpleNaviActivity is on top. Either way refresh is cleared,
                    // so only the first run after a broadcast is forced.
                    if (refresh  || ((user.getMapZoom() > 13) && (getClassName().equals(MainActivity.class.getName()) || getClassName().equals(SimpleNaviActivity.class.getName())))) {
                        refresh = false ;
                        // With no selected city position, or with the centre farther from it than
                        // the city radius (scaled by 1000), the run broadcasts "cancel" and loads
                        // nothing.
                        if (user.getSelectCityGPS() == null  || user.getSelectCityRadius()*1000 < AMapUtils.calculateLineDistance(user.getCenterLatLng(), user.getSelectCityGPS())) {
                            Intent intent = new Intent();
                            intent.setAction("dataChange");
                            intent.putExtra("status", "cancel");
                            sendBroadcast(intent);
                            return;
                        }

                        // Loads only when the user is not already loading and Local.REFRESH is on.
                        // "wait" is broadcast first, then both queries are queued with the same
                        // location string.
                        if (!user.isLoading() && Local.REFRESH) {
                            Intent intent = new Intent();
                            intent.setAction("dataChange");
                            intent.putExtra("status", "wait");
                            sendBroadcast(intent);

                            String gps = Local.getGPSString(user.getCenterLatLng());

                            startLoad("cmtraffic_redis", gps);
                            startLoad("pmtraffic_redis", gps);
                        }
                    }else {
                        refresh = false ;
                    }
                }
            };
        timer.schedule(task, 0, 120000);
    }

    /**
     * Returns the class name of the top activity in the most recent task, or "" when there is no
     * top activity or no task.
     */
    private String getClassName() {
        String mReturn = "";
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> mTasks = mActivityManager.getRunningTasks(1);
        if (mTasks.isEmpty())
            return mReturn;
        ActivityManager.RunningTaskInfo mActivityInfo = mTasks.get(0);


        ComponentName mComponentName =  mActivityInfo.topActivity;
        if (mComponentName != null) {
            mReturn = mComponentName.getClassName();
        }

        return mReturn;
    }
}
