/*
 * Runs a GPS navigation screen on the AMap navigation SDK and layers road traffic broadcasts over
 * it. Navigation prompts and broadcast reports share one iFlytek speech synthesizer, and the
 * isSpeechFinish and isAMapVoice flags coordinate them. A five-minute timer sends the rest of the
 * route through RoadSubscribeUtil to a traffic server. The JSON reply is parsed into ItemPm
 * records, matched to the route, filtered by direction and queued in itemPmLinkedList. A
 * five-second timer posts to the main-thread handler, which shows the head of that queue as a
 * slide-in card and then speaks it. On cancel or back, the destination and driver type are saved
 * to shared preferences unless arrival was reported.
 */
package com.belroria.lutu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belroria.lutu.AppManager;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.entity.ScanMarker;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.RoadSubscribeUtil;
import com.belroria.lutu.utils.RoutePlayUtil;
import com.belroria.lutu.utils.XunFeiVoiceUtils;
import com.belroria.lutu.view.ItemMovie;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.altalin.utils.GPSHelper;
import org.altalin.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 简单导航页面，包括广播的下载，语音的合成
 */
public class SimpleNaviActivity extends BaseActivity implements AMapNaviViewListener, AMapNaviListener, LocationSource, SynthesizerListener {


    /**
     * Static copy of the latest direction-filtered broadcast items as ItemMovie wrappers.
     * util_handler replaces it with a new list each time server results are matched.
     */
    public static LinkedList<Item> PMList;
    private String TAG;
    private AMapNavi mAmapNavi;

    private AMapNaviView mAmapAMapNaviView;
    private AMap aMap;

    /**
     * Estimated trip time in whole minutes, rounded up in onCreate from the route's total seconds.
     */
    private int time;
    /**
     * Route length in kilometres, truncated to one decimal place. Above 50 the broadcast server
     * query is switched off.
     */
    private double length;
    /**
     * Destination from the launching intent, defaulting to 0 when the extra is missing.
     * saveNavInfo persists it for an unfinished trip.
     */
    private double end_latitude;
    private double end_longitude;
    /**
     * Driver type from the "driver_type" intent extra, stored as last_nav_type when the trip is
     * unfinished.
     */
    private int type;
    private SharedPreferences sp;
    /**
     * Tells saveNavInfo whether to record the trip as finished. onNaviCancel overwrites it with
     * isArrived just before saving.
     */
    private boolean isOver = true;
    private boolean isArrived = false;  //是否已到达目的地
    /**
     * Image loader singleton that fetches each broadcast's picture before its card is shown.
     */
    private ImageLoader imageLoader;
    private TextView tv_navikm;
    /**
     * Set in displayScanMarker and read by the image callback and by playTTS. playText clears it
     * once a broadcast utterance starts.
     */
    private ScanMarker scanMarker;  //当前的广播对象
    /**
     * Picture of the card now on screen. While it is non-null, displayScanMarker shows nothing
     * new; the delayed hide in startAnimation sets it back to null.
     */
    private Bitmap bitmapVisible;
    //应该显示圈圈的ppm对象
    LinkedList<ItemPm> itemPmLinkedList = new LinkedList<>();


    /**
     * Card views, filled from the current ScanMarker in displayScanMarker's image callback.
     */
    private ImageView iv_routepic;
    private TextView tv_direction;
    private TextView tv_rs;
    private TextView tv_mi;
    private TextView tv_nummin;
    /**
     * Shared synthesizer wrapper. This activity registers as its listener, so onCompleted marks
     * the end of each utterance started by playText.
     */
    XunFeiVoiceUtils xunFeiVoiceUtils;
    private RelativeLayout rl_layout;
    /**
     * One third of the screen height, set in initView. It is used both as the card height and as
     * the slide-in start offset.
     */
    private int height;


    /**
     * Current route, re-read after each successful (re)calculation. The query and display code use
     * its coordinate list and start point.
     */
    private AMapNaviPath naviPath;

    /**
     * playText pops the broadcast queue only while this is false. onCompleted sets it back to
     * false after each utterance.
     */
    private boolean isAMapVoice = true;  //true代表当前播放的是高德语音
    /**
     * playText clears this and only onCompleted sets it again. While it is false, every navigation
     * prompt except the ready summary is dropped, not queued.
     */
    private boolean isSpeechFinish = true;   //true代表没有正在播放的信息
    /**
     * Set by the first ready phrase, so the trip summary is announced and the query timer started
     * only once from onGetNavigationText.
     */
    private boolean isReadyFinish = false;
    /**
     * Set only once the first start-navigation phrase is actually spoken. Later start phrases are
     * then reworded as a successful re-plan.
     */
    private boolean isInitFinish = false;
    private Context mContext;
    private boolean ifNeedTTSInfo = true;  //是否需要播放ttsinfo
    /**
     * Rebuilt by startQueryTTSInfo from the route point nearest the driver to the end. parseJson
     * reuses it to match server items.
     */
    private List<NaviLatLng> plan; //规划路径集合
    /**
     * onResume uses this to skip starting the query timer on the first resume; the
     * navigation-ready prompt starts it instead.
     */
    private boolean isFirstCreate = true;  //是否是第一次创建页面

    /*
    广播中5s播放一次，5分钟信息下载一次
     */
    private Timer timer_5sec = new Timer();
    /**
     * Both timers run their tasks on background threads. The five-minute task runs the server
     * query; the five-second task only posts a message to handler.
     */
    private Timer timer_5min = new Timer();

    /**
     * Receives the five-second tick on the main thread, where displayScanMarker may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            displayScanMarker();  //显示该显示的广播
        }
    };

    /**
     * Latest navigation fix, null until the first onLocationChange. Until then, the distance and
     * direction code falls back to the route start point.
     */
    private AMapNaviLocation mAMapNaviLocation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = SimpleNaviActivity.class.getSimpleName();
        setContentView(R.layout.activity_simplenavi);
        xunFeiVoiceUtils = XunFeiVoiceUtils.getInstance(SimpleNaviActivity.this);
        xunFeiVoiceUtils.init();
        xunFeiVoiceUtils.setmSynthesizerListener(this);
        imageLoader = ImageLoader.getInstance();


        sp = getSharedPreferences("share_date", Context.MODE_PRIVATE);

        // AMapNavi is a singleton, so this reads the route calculated before this screen opened.
        // getNaviPath is expected to be non-null here, because the next lines dereference it.
        mAmapNavi = AMapNavi.getInstance(this);
        naviPath = mAmapNavi.getNaviPath();
        // Converts seconds to minutes, rounding up: 125 s gives (125 + 59) / 60 = 3.
        time = (naviPath.getAllTime() + 59) / 60;
        // Converts metres to kilometres with one decimal truncated: 12345 m gives 12.345 * 10 =
        // 123.45, cast to 123, then 12.3.
        length = ((int) (naviPath.getAllLength() / 1000.0 * 10)) / 10.0;
        end_latitude = getIntent().getDoubleExtra("end_latitude", 0);
        end_longitude = getIntent().getDoubleExtra("end_longitude", 0);
        type = getIntent().getIntExtra("driver_type", 0);
        mContext = this;
        AppManager.getAppManager().findFinishActivity(NavMapActivity.class);
        initView();
        init(savedInstanceState);

        // Runs after init, so the flag is already false before any query timer fires. For example,
        // a 52.3 km trip gets no broadcast queries; startQueryTTSInfo checks the flag on every
        // run.
        if (length > 50) {
            ifNeedTTSInfo = false;
        }
    }

    private void initView() {
        iv_routepic = (ImageView) findViewById(R.id.iv_routepic);
        tv_direction = (TextView) findViewById(R.id.tv_direction);
        tv_rs = (TextView) findViewById(R.id.tv_rs);
        tv_mi = (TextView) findViewById(R.id.tv_mi);
        tv_nummin = (TextView) findViewById(R.id.tv_nummin);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        tv_navikm = (TextView) findViewById(R.id.tv_navikm);
        // For example, a 1920 px tall screen gives a 640 px card. A width of -1 is MATCH_PARENT,
        // so the card spans the full width.
        int screenht = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParams = rl_layout.getLayoutParams();
        height = screenht / 3;
        layoutParams.height = height;
        layoutParams.width = -1;
        rl_layout.setLayoutParams(layoutParams);
    }

    private void init(Bundle savedInstanceState) {
        mAmapAMapNaviView = (AMapNaviView) findViewById(R.id.simplenavimap);
        // The navigation view needs every lifecycle call forwarded: onCreate here, then onResume,
        // onPause, onSaveInstanceState and onDestroy below.
        mAmapAMapNaviView.onCreate(savedInstanceState);
        mAmapAMapNaviView.setAMapNaviViewListener(this);
        setAmapNaviViewOptions();

        aMap = mAmapAMapNaviView.getMap();

        // Uses a custom location icon with a transparent, zero-width accuracy circle, so only the
        // icon is drawn.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置定位蓝点的Style
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.nav_location_transful));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationType(2);
        // The activity acts as the map's location source. activate and deactivate only log, so
        // this code never pushes positions to the map.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);

        mAmapAMapNaviView.setAMapNaviViewListener(this);
        // Sends route, text and location events from the navigator to the callbacks below. GPS
        // starts here, before onResume calls startNavi.
        mAmapNavi.setAMapNaviListener(this);
        mAmapNavi.startGPS();



    }

    /**
     * 设置导航界面UI显示  根据自己需求进行配置
     */
    private void setAmapNaviViewOptions() {
        // Guards the view because onResume calls this method as well as init.
        if (mAmapAMapNaviView == null) {
            return;
        }
        AMapNaviViewOptions mapNaviViewOptions = new AMapNaviViewOptions();
        // Hides the settings menu, keeps day mode, re-routes on yaw or traffic jams, enables
        // traffic and camera updates, and keeps the screen on.
        mapNaviViewOptions.setSettingMenuEnabled(false);
        mapNaviViewOptions.setNaviNight(false);
        mapNaviViewOptions.setReCalculateRouteForYaw(true);
        mapNaviViewOptions.setReCalculateRouteForTrafficJam(true);
        mapNaviViewOptions.setTrafficInfoUpdateEnabled(true);
        mapNaviViewOptions.setCameraInfoUpdateEnabled(true);
        mapNaviViewOptions.setScreenAlwaysBright(true);
        mapNaviViewOptions.setNaviViewTopic(1);
        mAmapAMapNaviView.setViewOptions(mapNaviViewOptions);
    }

    @Override
    public void onNaviSetting() {

    }

    @Override
    public void onNaviCancel() {
        // Navigation is marked unfinished before saving unless the destination was reached, so a
        // cancel before arrival stores the destination and driver type.
        isOver = isArrived;
        // Opens MainActivity, then saves, then finishes, so the trip state is written before this
        // screen closes.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        saveNavInfo();
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    public void saveNavInfo() {
        // A finished trip writes only nav_isover as true. An unfinished one writes false plus the
        // destination as strings and the driver type, each with its own synchronous commit.
        if (isOver) {
            sp.edit().putBoolean("nav_isover", isOver).commit();
        } else {
            sp.edit().putBoolean("nav_isover", false).commit();
            sp.edit().putString("last_latitude", end_latitude + "").commit();
            sp.edit().putString("last_longitude", end_longitude + "").commit();
            sp.edit().putInt("last_nav_type", type).commit();
        }
    }

    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    @Override
    public void onNextRoadClick() {

    }

    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {
        // Once navigation starts, if RoutePlayUtil.isRoutePlayUtilNull returns true, the
        // RoutePlayUtil.getInstance object is removed from the navigator's listeners.
        if (RoutePlayUtil.isRoutePlayUtilNull()) {
            mAmapNavi.removeAMapNaviListener(RoutePlayUtil.getInstance(this));
        }
    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        // Shows a toast with the fix on every update; test builds add a second, longer toast and a
        // log line.
        Toast.makeText(mContext, "onLocationChange aMapNaviLocation=" + aMapNaviLocation, Toast.LENGTH_SHORT).show();
        if (aMapNaviLocation != null) {
            NaviLatLng naviLatLng = aMapNaviLocation.getCoord();
            LatLng latLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
            Toast.makeText(mContext, "onLocationChange Local.G_IS_TEST_VERSION=" + Local.G_IS_TEST_VERSION, Toast.LENGTH_SHORT).show();

            if (Local.G_IS_TEST_VERSION) {
                String result = "onLocationChanged:" + naviLatLng + "&bearing=" + aMapNaviLocation.getBearing() + "&speed=" + aMapNaviLocation.getSpeed();
                Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                MyLog.e("SimpleNaviActivity", result);
            }
            // Shares the position with the app-wide user object and keeps it for the nearest-point
            // search and broadcast distances.
            Deeper.getInstance().mUser.setCenterLatLng(latLng);
            mAMapNaviLocation = aMapNaviLocation;  //记录当前自身的位置

        }
    }

    /*
    导航播报信息回调函数。
     */
    @Override
    public void onGetNavigationText(int type, String s) {
        MyLog.e(TAG, "onGetNavigationText s=" + s + ";isReadyFinish=" + isReadyFinish + ";isInitFinish=" + isInitFinish + ";isSpeechFinish=" + isSpeechFinish);

        // Branch order matters. The first start phrase plays only if the synthesizer is idle, and
        // isInitFinish is set only then, so a first phrase dropped while busy lets the next one
        // still count as first.
        if ((!isInitFinish) && (s.contains("开始导航"))) {
            //第一次获取“开始导航”
            if (isSpeechFinish) {
                isAMapVoice = true;
                playText(s);
                isInitFinish = true;
            }

        } else if (isInitFinish && s.contains("开始导航")) {
            //重新规划路径
            String result_s = s.replace("开始导航", "路径重新规划成功");
            // After the first one, a start phrase means the route was recalculated, so its text is
            // reworded before playing.
            if (isSpeechFinish) {
                isAMapVoice = true;
                playText(result_s);
            }
        } else if (s.contains("导航准备就绪") && !isReadyFinish) {

            // Handled once per activity: the ready phrase starts the query timer and is replaced
            // by a trip summary, for example 12.3 km and 15 minutes. It plays even while other
            // speech is running.
            start5minTimer();
            //获取广播信息
            String trip_string = "导航准备完毕，全程" + length + "公里，预计" + time + "分钟";
            isAMapVoice = true;
            playText(trip_string);
            isReadyFinish = true;
        } else {
            // Any other SDK prompt is spoken only when the synthesizer is idle; otherwise it is
            // discarded.
            if (isSpeechFinish) {
                isAMapVoice = true;
                playText(s);
            }
        }
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

        // Both flags are set, so a later cancel saves nav_isover as true and drops the stored
        // destination.
        isOver = true;
        isArrived = true;
    }

    @Override
    public void onCalculateRouteSuccess() {
        // Re-reads the path so the next query and start-point fallback use the new route's
        // coordinates.
        naviPath = mAmapNavi.getNaviPath();
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        if (isSpeechFinish) {
            isAMapVoice = true;
            playText("路径计算失败，请检查网络或输入参数");
        }
    }

    @Override
    public void onReCalculateRouteForYaw() {
        // Each yaw adds another repeating query task that runs at once, using whatever path is
        // current at that moment.
        start5minTimer();
        if (isSpeechFinish) {
            isAMapVoice = true;
            playText("您已偏航");
        }
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {


        if (isSpeechFinish) {
            isAMapVoice = true;
            playText("前方路线拥堵，路线重新规划");
        }
    }

    @Override
    public void onArrivedWayPoint(int i) {
        MyLog.e(TAG, "--------onArrivedWayPoint------");
    }

    @Override
    public void onGpsOpenStatus(boolean b) {
        MyLog.e(TAG, "--------onGpsOpenStatus------");
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
        MyLog.e(TAG, "--------onNaviInfoUpdated------");
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        MyLog.e(TAG, "--------onNaviInfoUpdate------");
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        MyLog.e(TAG, "--------OnLocationChangedListener------");
    }

    @Override
    public void deactivate() {
        MyLog.e(TAG, "--------deactivate------");
    }

    @Override
    public void onSpeakBegin() {

        MyLog.e(TAG, "--------onSpeakBegin------");
    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {

    }

    /**
     * 语音播放完成时被调用的方法
     *
     * @param speechError
     */
    @Override
    public void onCompleted(SpeechError speechError) {
        MyLog.e(TAG, "--------onCompleted------");
        // This is the only place the synthesizer is marked idle again, so every idle-checked
        // prompt and broadcast waits for this call.
        isSpeechFinish = true;

        // The next playText pops the broadcast queue unless its caller sets isAMapVoice to true
        // first; every navigation caller in this class does.
        if (isAMapVoice) {
            isAMapVoice = false;
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is treated like cancel, so the trip state is saved and MainActivity opened.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onNaviCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mAmapAMapNaviView.onSaveInstanceState(outState)，
        // 保存地图当前的状态
        mAmapAMapNaviView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reapplies the view options and restarts GPS and GPS-mode navigation; onPause
        // stops navigation again.
        setAmapNaviViewOptions();
        mAmapAMapNaviView.onResume();
        mAmapNavi.startGPS();
        mAmapNavi.startNavi(AMapNavi.GPSNaviMode);
        // Skipped on the first resume, where the navigation-ready prompt starts the query timer
        // instead.
        if (!isFirstCreate)
            start5minTimer();
        isFirstCreate = false;  //面首次创建为false
        // Each resume adds a repeating five-second display tick.
        start5secTimer();
    }


    @Override
    public void onPause() {
        super.onPause();

        mAmapAMapNaviView.onPause();
        mAmapNavi.stopNavi();

        // Leaves the pending broadcasts in itemPmLinkedList for when the screen returns.
        stopTimer();

    }

    /**
     * 播放语音话术，同时更新isSpeechFinish信息
     */
    private void playText(String text) {
        MyLog.e(TAG, "--------playText------" + text);
        // playText is the one entry point to the synthesizer, so the busy flag is set here before
        // any speech.
        isSpeechFinish = false;
        // Broadcast utterances (isAMapVoice false) remove the queue head and clear scanMarker, so
        // a spoken broadcast is not shown again.
        if (!isAMapVoice && itemPmLinkedList != null && itemPmLinkedList.size() > 0) {
            itemPmLinkedList.remove(0);  //移除第一个
            scanMarker = null;  //重置scanmarker
        }
        xunFeiVoiceUtils.playText(text);
    }


    private void playTTS() {
        // Builds a sentence of the form: ahead, distance, reason, direction, average speed.
        String as = scanMarker.mph;
        float dis = scanMarker.distance;
        float direction = scanMarker.fBearing;  //采集点的方向值
        String rs = "";  //如果有，就是“事故”等值，如果没有，就不用播放了
        Double is = null;  //平均车速
        try {
            JSONObject data = scanMarker.jsData;
            // If "rs" is missing, rs stays empty and is stays null. If only "is" is missing, rs
            // keeps its value and is stays null.
            rs = "，" + data.getString("rs") + "，";
            is = data.getDouble("is");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String text = "前方";
        String str_as = Local.speedString(as);
        // Speed bands: above 80 becomes a fixed phrase. Below 10 uses "is" when that exceeds 10,
        // for example as 5 and is 23.0 speaks the is value, otherwise a fixed low-speed phrase.
        // Anything else is the number plus kilometres.
        if (Integer.parseInt(str_as) > 80) {
            str_as = "超过八十公里";
        } else if (Integer.parseInt(str_as) < 10) {
            if (is != null && is > 10) //如果大于10，就是具体数字，没必要改成模糊的字符串
                str_as = Local.speedString(is + "") + "公里";
            else
                str_as = "低于十公里";//如果小于10，就自定义模糊字段
        } else {
            str_as = str_as + "公里";
        }

        //前方1点6公里，事故，方向西东，平均车速80公里
        text = text + Local.getDescDis(dis) + rs + getResources().getString(Local.getDirectionByBearing(direction)) + "，" + "平均车速" + str_as;
        MyLog.e(TAG, "onPlayTTS text=" + text);
        // Speaks only if the synthesizer is idle. isAMapVoice is set false first, so playText
        // removes this broadcast from the queue.
        if (isSpeechFinish) {
            isAMapVoice = false;
            scanMarker.isSpeak = true;  //设置改调广播语音以后，该广播不再显示
            playText(text); //有新的语音到来
        }
    }


    private void start5minTimer() {
        try {
            // purge only drops cancelled tasks. Each call then adds a new repeating task that runs
            // immediately and every 300000 ms (five minutes).
            timer_5min.purge();  //先清空之前的timer
        } catch (IllegalStateException e) {
        }
        /*只要调用了schedule语句，如果timer被cancel了，都是不起作用的*/
        //每隔5分钟执行一次，第一次立刻执行
        timer_5min.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so startQueryTTSInfo posts its RoadSubscribeUtil call
                // back to the main looper.
                startQueryTTSInfo();
            }
        }, 0, 300000);
    }

    private void start5secTimer() {
        try {
            timer_5sec.purge();
        } catch (IllegalStateException e) {
        }
        //5s一次的显示
        timer_5sec.schedule(new TimerTask() {
            @Override
            public void run() {
                // The -1 message code is never inspected; any message triggers displayScanMarker.
                handler.sendEmptyMessage(-1);
            }
        }, 0, 5000);
    }

    private void stopTimer() {
        //暂停的时候，不应该停止播放，而应该保存即可
        timer_5sec.purge();
        // Timer.purge removes only cancelled tasks, so the repeating tasks stay scheduled while
        // paused, as the note above describes.
        timer_5min.purge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAmapAMapNaviView != null) {
            mAmapAMapNaviView.onDestroy();
        }

        if (xunFeiVoiceUtils != null) {
            xunFeiVoiceUtils.onDestroy();
        }
        if (mAmapNavi != null) {
            mAmapNavi.removeAMapNaviListener(this);
            mAmapNavi.destroy();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Timers are cancelled last. After cancel, a Timer rejects new schedules, which is why the
        // start methods catch IllegalStateException around purge.
        timer_5min.cancel();
        timer_5sec.cancel();
    }


    //每隔5分钟去服务端获取最新的播报信息，计算出对应的plan
    private void startQueryTTSInfo() {
        MyLog.e(TAG, "startQueryTTSInfo");
        if (ifNeedTTSInfo) {
            // Linear scan of the route for the coordinate nearest the current fix, measured as
            // straight-line distance.
            List<NaviLatLng> naviLatLngList = naviPath.getCoordList();
            int min_idx = -1;
            //先去看一下gps和当前位置哪个离得最近
            if (mAMapNaviLocation == null) {
                min_idx = 0;  //代表当前的方位不存在，我们默认的就是最开始的点
            } else {
                NaviLatLng navi_my_pos = mAMapNaviLocation.getCoord();
                LatLng my_pos = new LatLng(navi_my_pos.getLatitude(), navi_my_pos.getLongitude());
                float min_dis = Float.MAX_VALUE;
                // For example, with route points 0 to 99 and point 37 closest, plan holds points
                // 37 to 99.
                for (int i = 0; i < naviLatLngList.size(); i++) {
                    NaviLatLng naviLatLng = naviLatLngList.get(i);
                    LatLng latLng = new LatLng(naviLatLng.getLatitude(), naviLatLng.getLongitude());
                    float dis = AMapUtils.calculateLineDistance(my_pos, latLng);
                    if (dis < min_dis) {
                        min_dis = dis;
                        min_idx = i;
                    }
                }
                // min_idx stays -1 only when the coordinate list is empty, and plan is then empty.
                if (-1 == min_idx)
                    min_idx = 0;  //还是等于当前的自身的点
            }
            plan = new LinkedList<>();
            for (int i = min_idx; i < naviLatLngList.size(); i++) {
                plan.add(naviLatLngList.get(i));
            }
            // Runs on the timer thread, so the subscription call is posted to the main looper.
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //获取到的utils里面的规划点
                    RoadSubscribeUtil.prepareDataForSubscribingWithGpsJsonArray(plan, myCallback);
                }
            });

        }
    }

    private RoadSubscribeUtil.JsonArrayCallback myCallback = new RoadSubscribeUtil.JsonArrayCallback() {
        @Override
        public void callback(boolean needRequesetDataFromServer, List<String> list1, List list2, JSONArray FinalJSONArray) {
            HttpEntity entity = null;
            // A null array skips the request. If building the body throws, entity stays null and
            // is still posted.
            if (FinalJSONArray != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The request body has the shape {"gps": [...]}, with the points prepared by
                    // RoadSubscribeUtil.
                    jsonObject.putOpt("gps", FinalJSONArray);
                    entity = new StringEntity(jsonObject.toString(), "utf-8");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                postHttp(entity);
            }

        }
    };

    private void postHttp(HttpEntity entity) {
        MyLog.e(TAG, "postHttp");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, "http://traffic.example/getsubtraffic", entity, "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                MyLog.e(TAG, "onSuccess response=" + response.toString());
                // A result of 0 means success. Otherwise the server message is shown only when a
                // "msg" field exists.
                if (response.optInt("result") == 0) {
                    parseJson(response);
                } else {

                    if (response.optString("msg", null) != null) {
                        ToastUtil.show(mContext, response.optString("msg", "操作出错"));
                    }
                }

            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                // Network or parse failures show a generic error toast.
                ToastUtil.show(mContext, "操作出错");
            }
        });
    }

    /**
     * 将itemMovie转换成scanMarker
     *
     * @param item
     * @return
     */
    private ScanMarker convert2scanMarker(ItemMovie item) {
        // Returns null when the item or its JSON is missing, or when rt is not 1 or 2.
        ScanMarker sm = null;
        if (item == null || item.jsData == null)
            return sm;
        JSONObject object = item.jsData;

        int rt = object.optInt("rt");
        if (rt == 1 || rt == 2) {//只添加动态广播
            double as = object.optDouble("as");
            double is = object.optDouble("is");
            String t = object.optString("t");
            String rs = object.optString("rs");
            // The direction is stored as a string resource id derived from the bearing; the card
            // later resolves it with getString.
            sm = new ScanMarker(as, is, t, item.dis, Local.getDirectionByBearing(item.fBearing), item.strImgUrl, rt, rs);
            sm.gps = item.gps;
            sm.jsData = object;
            sm.fBearing = item.fBearing;
        }

        return sm;
    }


    /**
     * Same conversion from an ItemPm, with the distance supplied by the caller instead of read
     * from the item.
     */
    private ScanMarker convert2scanMarker(ItemPm item, float dis) {
        ScanMarker sm = null;
        if (item == null)
            return sm;
        int rt = item.nRT;
        if (rt == 1 || rt == 2) {//只添加动态广播
            double as = item.as;
            double is = item.is;
            String t = item.t;
            String rs = item.rs;
            sm = new ScanMarker(as, is, t, dis, Local.getDirectionByBearing(item.fBearing), item.strImgUrl, rt, rs);
            sm.gps = item.gps;
            sm.jsData = item.json;
            sm.fBearing = item.fBearing;
        }

        return sm;
    }


    private void displayScanMarker() {
        // Three gates: the queue has items, no speech is playing, and no card is on screen.
        if (itemPmLinkedList == null || itemPmLinkedList.size() == 0)
            return;  //数据采集链表为空，直接返回
        if (!isSpeechFinish)
            return; //正在播放语音话术，直接返回
        if (bitmapVisible != null)
            return; //正在显示图片，也直接返回

        // getFirst only peeks. The item is removed later in playText after it is spoken, or below
        // if it is not a dynamic broadcast.
        ItemPm itemPm = itemPmLinkedList.getFirst();  //获取到当前的第一个
        MyLog.e(TAG, "displayScanMarker itemPm=" + itemPm);
        MyLog.e(TAG, "displayScanMarker itemPm=" + itemPm + "&gps=" + itemPm.gps);
        if (itemPm == null)
            return;
        NaviLatLng naviLatLng = null;
        if (mAMapNaviLocation != null)
            naviLatLng = mAMapNaviLocation.getCoord();

        // Server results can arrive before the first fix, so the route start point stands in for
        // the position.
        if (naviLatLng == null && naviPath != null) {
            //服务器请求回来的，而且可能是刚开始导航，所以自身位置不存在，默认是起始位置
            naviLatLng = naviPath.getStartPoint();
        }

        if (naviLatLng == null)
            return; //返回
        // Straight-line metres from the broadcast point to the current position.
        float dis = AMapUtils.calculateLineDistance(itemPm.gps, GPSHelper.convert2LatLng(naviLatLng));
        scanMarker = convert2scanMarker(itemPm, dis);  //获取到下一个进来的点
        // Non-dynamic items are dropped from the head; the next tick tries the following one.
        if (scanMarker == null) {
            itemPmLinkedList.remove(0);
            return;
        }
        String url = scanMarker.strImgUrl;
        // Loading is asynchronous, so the callback rechecks scanMarker, which playText may have
        // cleared meanwhile.
        imageLoader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                if (scanMarker == null)
                    return;
                // Setting bitmapVisible stops further ticks from showing a card until the 30 s
                // hide clears it.
                bitmapVisible = loadedImage;
                if (bitmapVisible != null) {
                    String navikm = scanMarker.mph;
                    String nummin = Local.getMinter(scanMarker.time);
                    // When Local.getMinter returns an empty string, the card shows 1.
                    if (nummin.equals("")) {
                        nummin = "1";
                    }
                    int dis = (int) scanMarker.distance; //米
                    String direction = getString(scanMarker.direction);
                    iv_routepic.setImageBitmap(bitmapVisible);
                    tv_navikm.setText(navikm);
                    tv_nummin.setText(nummin);
                    String str_mi;
                    // For example, 850 shows as 850 米, and 1634 becomes 1634 / 1000f = 1.634,
                    // shown as 1.6 公里.
                    if (dis < 1000) {
                        str_mi = String.format("%d", dis);
                        str_mi = str_mi + "米";
                    } else {
                        str_mi = String.format("%.1f", dis / 1000f);
                        str_mi = str_mi + "公里";
                    }
                    tv_mi.setText(str_mi);
                    tv_direction.setText(direction);
                    String rs = scanMarker.rs;
                    // A reason longer than six characters is cut to its first five plus "...". For
                    // example, seven characters show as five characters and an ellipsis.
                    if (scanMarker.rs.length() > 6) {
                        rs = scanMarker.rs.substring(0, 5) + "...";
                    }
                    tv_rs.setText(rs);
                    rl_layout.clearAnimation();
                    startAnimation();
                    //开始做一次属动画
                    MyLog.e(TAG, "onPlayTTS isSpeechFinish=" + isSpeechFinish);
                    // Speaks only if the synthesizer is idle. Otherwise the card is shown silently
                    // and the item stays at the head of the queue.
                    if (isSpeechFinish)
                        playTTS();
                }
            }
        });
    }


    //控件从上向下进入，30秒后隐藏
    private void startAnimation() {
        final TranslateAnimation animation;
        rl_layout.setVisibility(View.VISIBLE);
        // Slides the card from height pixels above down to its own position over 500 ms.
        animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -height, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);// 设置动画显示时间
        rl_layout.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // 30 seconds after the slide-in ends, the card is hidden and bitmapVisible is
                // cleared, so the next tick may show the next item.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_layout.setVisibility(View.GONE);
                        bitmapVisible = null;  //一轮结束
                    }
                }, 30000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /*
    解析获取到的ttsinfo,将它转化为容器类型
     */
    private synchronized void parseJson(JSONObject json) {
        // This local list shadows the queue field. The queue is filled only later, in
        // util_handler.
        List<ItemPm> itemPmLinkedList = new LinkedList<>();
        try {
            JSONArray items = json.getJSONArray("list");
            for (int i = 0; i < items.length(); i++) {
                JSONObject data = items.getJSONObject(i);
                ItemPm item = new ItemPm(data, i);  //生成item对象
                // Items whose gps is null are skipped and never shown.
                if (item != null && item.gps == null) { //故障移除或故障修复的id不必显示
                    continue;
                }
                if (item != null)
                    itemPmLinkedList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e(TAG, "parseJson");
        // Matches the items against plan. The result arrives as an ArrayList in a message to
        // util_handler.
        RoadSubscribeUtil.resourceToMatchGpsPointNew(util_handler, itemPmLinkedList, plan);
    }


    //用于接收所有的不管是实用还是非实用的到itemPm记录，然后再实时更新
    public LinkedList<Item> lstItem = new LinkedList<>();  //用于实时更新的记录

    /**
     * Created on the main thread with the activity, so its handleMessage also runs there and can
     * replace the display queue.
     */
    private Handler util_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyLog.e(TAG, "resourceToMatchGpsPointNew handleMessage");
            super.handleMessage(msg);
            List<ItemPm> itemPmList = (ArrayList<ItemPm>) msg.obj;
            MyLog.e(TAG, "itemPmList.size=" + itemPmList.size());
            // lstItem is rebuilt from scratch on every server reply.
            lstItem.clear();

            // The reference point is the current fix, or the route start when no fix has arrived
            // yet.
            NaviLatLng centerLatlng = null;
            if (mAMapNaviLocation != null) {
                centerLatlng = mAMapNaviLocation.getCoord();
            }
            if (centerLatlng == null && naviPath != null) {
                //服务器请求回来的，而且可能是刚开始导航，所以自身位置不存在，默认是起始位置
                centerLatlng = naviPath.getStartPoint();
            }
            if (centerLatlng != null) {
                LinkedList<ItemPm> itemPmLinkedList1 = new LinkedList<ItemPm>();
                MyLog.e(TAG, "resourceToMatchGpsPointNew handleMessage for1");
                //过滤掉反向的
                for (int i = 0; i < itemPmList.size(); i++) {
                    ItemPm itemPm = itemPmList.get(i);
                    float currRad = 0;
                    // An item is skipped when Local.isOppositeDirection reports the bearing from
                    // the item to the reference point as opposite to the item's own bearing. Kept
                    // items go into both lists in the same order.
                    if (centerLatlng != null && Local.isOppositeDirection(currRad = GPSHelper.getRag(
                            itemPm.gps, GPSHelper.convert2LatLng(centerLatlng)), itemPm.fBearing)) {
                        //反向值,如果centerLatlng为null, currRad为0.0f
                    } else {
                        lstItem.add(new ItemMovie(itemPm));
                        itemPmLinkedList1.add(itemPm);
                    }
                }

                MyLog.e(TAG, "resourceToMatchGpsPointNew handleMessage for2");
                PMList = new LinkedList<>();
                PMList.addAll(lstItem);

                // The old queue contents are discarded. A card already on screen keeps its own
                // scanMarker.
                itemPmLinkedList.clear();

                // PMList and itemPmLinkedList1 were filled together, so they have the same length
                // and index i pairs them up.
                for (int i = 0; i < PMList.size(); i++) {
                    ItemPm itemPm = itemPmLinkedList1.get(i);
                    itemPmLinkedList.add(itemPm);
                }
                MyLog.e(TAG, "resourceToMatchGpsPointNew handleMessage for3 & itemPmLinkedList.size=" + itemPmLinkedList.size());
            }
        }
    };
}
