/*
 * Runs turn-by-turn GPS navigation on an AMap navigation view, using a route the AMap navigator
 * singleton already holds. It speaks guidance text through the XunFei voice utility and watches
 * location updates. After each move of more than 200 m it asks ScanMarkerUtil for a road-condition
 * marker. A found marker is spoken and shown in a panel that slides down once its image loads.
 * Helpers build lists of raw audio clips from camera alerts and play PCM bytes handed over through
 * a Handler. When the user leaves, the arrival flag or the unfinished destination is saved to the
 * "share_date" preferences.
 */
package com.belroria.lutu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ScanMarker;
import com.belroria.lutu.utils.JudgeStringIOUtils;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.SharedPreferencesUtils;
import com.belroria.lutu.utils.XunFeiVoiceUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.altalin.utils.ScanMarkerUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class NavRealTimeActivity extends BaseActivity implements AMapNaviViewListener {
    private static final String TAG = NavRealTimeActivity.class.getSimpleName();
    private AMapNavi mAmapNavi;
    private LocationManagerProxy aMapManager;
    private AMapLocationListener aMapLocationListener;
    private final static int VISIBILITY = 100;
    private ImageView iv_routepic;

    private TextView tv_direction;
    private TextView tv_mi;
    private TextView tv_nummin;
    private AMapNaviView mAmapAMapNaviView;
    private RelativeLayout rl_layout;
    private TextView tv_navikm;
    /**
     * Trip time in whole minutes, rounded up from the path's seconds and spoken in the first
     * guidance prompt.
     */
    private int time;
    private SharedPreferences sp;
    /**
     * Audio clips gathered in the order they should be heard. The add methods only append to it
     * and never clear it.
     */
    private List<InputStream> listInputStream = new ArrayList<InputStream>();

    private AudioTrack audioTrack;
    public static final int PLAYER_PCM = 1;
    private byte[] audioData;
    private boolean isOver = false;
    private InputStream isTheFront;
    private InputStream isQian;
    private InputStream isBai;
    private InputStream isShi;
    /**
     * One third of the screen height in pixels. It sets both the panel's height and how far above
     * its place the panel starts sliding.
     */
    private int height;
    private InputStream isKm;
    private InputStream isXianSu;
    private InputStream isPhotoGraph;
    private InputStream isCameraShooting;
    private InputStream isXiansuBai;
    private InputStream isXianSuShi;
    private double end_latitude;
    private double end_longitude;
    private Context mContext;
    private int type;
    /**
     * Trip length in kilometres, cut to one decimal.
     */
    private double length;
    /**
     * False until the first guidance text arrives, so only that first callback speaks the trip
     * summary.
     */
    private boolean isFirstPlay;

    private AMap aMap;

    /**
     * Last bearing reported by navigation, used to turn the camera while the map mode is 0.
     */
    private float orientation;
    private ImageLoader imageLoader;
    private AMapLocation mAMapLocation;
    private AMapNaviPath naviPath;
    /**
     * Image of the marker currently shown. It is cleared five seconds after the panel's slide
     * ends.
     */
    private Bitmap bitmapVisibe;
    /**
     * Reference point for the 200 m scan threshold. It starts at the launch intent's start
     * coordinates and moves to the current position after each successful scan.
     */
    private double start_latitude;
    private double start_longitude;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navrealtime);
        imageLoader = ImageLoader.getInstance();
        sp = getSharedPreferences("share_date", Context.MODE_PRIVATE);
        mAmapNavi = AMapNavi.getInstance(this);
        // GPS navigation is started before the path is read, and the path read here must already
        // exist, because its totals are used at once.
        mAmapNavi.startNavi(AMapNavi.GPSNaviMode);
        mAmapNavi.setAMapNaviListener(getAMapNaviListener());
        XunFeiVoiceUtils.getInstance(this).init();
        naviPath = mAmapNavi.getNaviPath();

        // Adding 59 before dividing rounds up, so 61 s gives 120/60 = 2 minutes and 60 s gives
        // 119/60 = 1 minute.
        time = (naviPath.getAllTime() + 59) / 60;
        // The cast truncates rather than rounds, so 12345 m gives 12.345 * 10 = 123.45, which
        // becomes 123 and then 12.3 km.
        length = (int) (naviPath.getAllLength() / 1000.0 * 10.0) / 10.0;
        end_latitude = getIntent().getDoubleExtra("end_latitude", 0.0);
        end_longitude = getIntent().getDoubleExtra("end_longitude", 0.0);
        type = getIntent().getIntExtra("driver_type", 0);
        start_latitude = getIntent().getDoubleExtra("start_latitude", 0.0);
        start_longitude = getIntent().getDoubleExtra("start_longitude", 0.0);
        mContext = this;
        // initView runs last because it needs the saved state, and the navigation view must
        // receive onCreate before its map is used.
        initView(savedInstanceState);
    }

    /**
     * 初始化界面控件
     */
    private void initView(Bundle savedInstanceState) {
        mAmapAMapNaviView = (AMapNaviView) findViewById(R.id.customnavimap);
        mAmapAMapNaviView.onCreate(savedInstanceState);
        aMap = mAmapAMapNaviView.getMap();
        iv_routepic = (ImageView) findViewById(R.id.iv_routepic);
        tv_direction = (TextView) findViewById(R.id.tv_direction);
        tv_mi = (TextView) findViewById(R.id.tv_mi);
        tv_nummin = (TextView) findViewById(R.id.tv_nummin);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        tv_navikm = (TextView) findViewById(R.id.tv_navikm);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        ViewGroup.LayoutParams layoutParams = rl_layout.getLayoutParams();
        // For example, a 1920 px tall screen gives a 640 px panel.
        height = screenHeight / 3;
        layoutParams.height = height;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rl_layout.setLayoutParams(layoutParams);
        /**
         * 自定义显示的蓝点图标
         */
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.nav_location_transful));
        // Zero stroke and fill colours remove the accuracy circle, leaving only the custom icon.
        myLocationStyle.strokeColor(0);
        myLocationStyle.radiusFillColor(0);
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        // Follow mode keeps the camera centred on the user's position as it updates.
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
        aMap.setMyLocationEnabled(true);
        // 设置AMapNaviViewListener
        mAmapAMapNaviView.setAMapNaviViewListener(this);
        setAmapNaviViewOptions();
    }

    /**
     * 设置导航View的属性Options
     */
    private void setAmapNaviViewOptions() {
        if (mAmapAMapNaviView != null) {
            AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
            viewOptions.setSettingMenuEnabled(true);//设置菜单可用  
            viewOptions.setNaviNight(false);//设置是否为黑夜模式  
            viewOptions.setReCalculateRouteForYaw(true);//设置偏航后，是否自动重新计算路径  
            viewOptions.setReCalculateRouteForTrafficJam(true);//设置拥堵后，是否自动重新计算路径  
            viewOptions.setTrafficInfoUpdateEnabled(true);//设置是否显示路况信息  
            viewOptions.setCameraInfoUpdateEnabled(true);//设置摄像头信息是否可见
            viewOptions.setScreenAlwaysBright(true);//设置屏幕是否常亮
            viewOptions.setNaviViewTopic(1);//设置导航界面的主题
            mAmapAMapNaviView.setViewOptions(viewOptions);
        }
    }

    /**
     * Appends the clips for a camera alert. The distance clip comes first, then the kilometre clip
     * if set, then the camera clip, and finally the speed-limit clip and its number when the text
     * mentions a limit.
     */
    private synchronized void addInputStreamCamera(String soundAlert) {
        if (soundAlert.contains("有测速摄像")) {
            isCameraShooting = mContext.getResources().openRawResource(
                    R.raw.youcesushexiang
            );
        } else if (soundAlert.contains("有监控摄像")) {
            isCameraShooting = mContext.getResources().openRawResource(
                    R.raw.youjiankongshexiang
            );
        } else if (soundAlert.contains("有连续摄像")) {
            isCameraShooting = mContext.getResources().openRawResource(
                    R.raw.youlianxushexiang
            );
        }
        // Takes the distance phrase from the first "前" through the first "像" inclusive. Only the
        // first matching unit, checking thousands, then hundreds, then tens, picks the number
        // helper.
        String soundAlert1 = soundAlert.substring(soundAlert.indexOf("前"), soundAlert.indexOf("像") + 1);
        if (soundAlert1.contains("千")) {
            isQian = JudgeStringIOUtils.getAudioThousand(mContext, soundAlert1);
            if (isQian != null) {
                listInputStream.add(isQian);
            }
        } else if (soundAlert1.contains("百")) {
            isBai = JudgeStringIOUtils.getAudioHundred(mContext, soundAlert1);
            if (isBai != null) {
                listInputStream.add(isBai);
            }
        } else if (soundAlert1.contains("十")) {
            isShi = JudgeStringIOUtils.getAudioTen(mContext, soundAlert1);
            if (isShi != null) {
                listInputStream.add(isShi);
            }
        }
        if (isKm != null)
            listInputStream.add(isKm);
        listInputStream.add(isCameraShooting);
        if (soundAlert.contains("限速")) {
            isXianSu = mContext.getResources().openRawResource(
                    R.raw.xiansu
            );
            if (isXianSu != null) {
                listInputStream.add(isXianSu);
            }
            // The limit part runs from "限速" to the end of the alert. As above, hundreds are
            // checked before tens.
            String xiansu = soundAlert.substring(soundAlert.indexOf("限速"), soundAlert.length());
            if (xiansu.contains("百")) {
                isXiansuBai = JudgeStringIOUtils.getAudioHundred(mContext, xiansu);
                if (isXiansuBai != null) {
                    listInputStream.add(isXiansuBai);
                }
            } else if (xiansu.contains("十")) {
                isXianSuShi = JudgeStringIOUtils.getAudioTen(mContext, xiansu);
                if (isXianSuShi != null) {
                    listInputStream.add(isXianSuShi);
                }
            }
        }
    }

    /**
     * Same distance handling as the camera version, but the phrase ends at "照" and the
     * traffic-violation photo clip is appended last.
     */
    private synchronized void addInputStreamPhoto(String soundAlert) {
        if (soundAlert.contains("有违章拍照")) {
            isPhotoGraph = mContext.getResources().openRawResource(
                    R.raw.youweizhangpaizhao
            );
        }
        String soundAlert1 = soundAlert.substring(soundAlert.indexOf("前"), soundAlert.indexOf("照") + 1);
        if (soundAlert1.contains("千")) {
            isQian = JudgeStringIOUtils.getAudioThousand(mContext, soundAlert1);
            if (isQian != null) {
                listInputStream.add(isQian);
            }
        } else if (soundAlert1.contains("百")) {
            isBai = JudgeStringIOUtils.getAudioHundred(mContext, soundAlert1);
            if (isBai != null) {
                listInputStream.add(isBai);
            }
        } else if (soundAlert1.contains("十")) {
            isShi = JudgeStringIOUtils.getAudioTen(mContext, soundAlert1);
            if (isShi != null) {
                listInputStream.add(isShi);
            }
        }
        if (isKm != null)
            listInputStream.add(isKm);
        listInputStream.add(isPhotoGraph);
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviCancel() {
        // The navigation state is saved before finishing so cancelling stores the same state as
        // pressing back.
        saveNavInfo();
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        // Returning false leaves the back click to the view's default handling.
        return false;
    }

    private int naviMapMode = 0;

    @Override
    public void onNaviMapMode(int arg0) {
        // Stores the view's map mode. onLocationChange rotates the camera only while it is 0.
        this.naviMapMode = arg0;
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
    public void onLockMap(boolean arg0) {
    }

    /**
     * 初始化AMapNaviListener
     */
    private AMapNaviListener mAmapNaviListener;

    /**
     * Builds the listener once and returns the same instance every time, so removeAMapNaviListener
     * in onDestroy removes the one that was registered.
     */
    private AMapNaviListener getAMapNaviListener() {
        if (mAmapNaviListener == null) {
            mAmapNaviListener = new AMapNaviListener() {

                @Override
                public void onTrafficStatusUpdate() {
                }

                @Override
                public void onStartNavi(int arg0) {
                    MyLog.e(TAG, "-----onStartNavi----");
                    // The route's points are handed to ScanMarkerUtil when navigation starts and
                    // again after each successful route calculation.
                    refreshWayPoint();
                }

                @Override
                public void onReCalculateRouteForYaw() {
                    MyLog.e(TAG, "--------onReCalculateRouteForYaw   偏航重新计算-------");
                }

                @Override
                public void onReCalculateRouteForTrafficJam() {
                }

                @Override
                public void onLocationChange(AMapNaviLocation location) {
                    if (location != null) {
                        orientation = location.getBearing();
                        if (naviMapMode == 0) {
                            aMap.moveCamera(CameraUpdateFactory.changeBearing(orientation));
                        }
                        final NaviLatLng navLatLng = location.getCoord();
                        //判断距上次请求路况信息的位置移动了多远
                        float line = AMapUtils.calculateLineDistance(new LatLng(start_latitude, start_longitude),
                                new LatLng(navLatLng.getLatitude(), navLatLng.getLongitude()));
                        if (line > 200) {
                            //查询路况信息
                            ScanMarkerUtil scanMarkerUtil = new ScanMarkerUtil();
                            ScanMarker scanMarker = scanMarkerUtil.scanMarker(location);
                            if (scanMarker != null) {
                                // The marker is spoken right away, while the panel waits for the
                                // image to load.
                                playTTS(scanMarker);
                                // Values are copied into finals so the image callback shows this
                                // marker's data even if another scan runs before the load
                                // completes.
                                final String mph = scanMarker.mph;
                                final String time = Local.getMinter(scanMarker.time);
                                final float distance = scanMarker.distance;
                                final String direction = getString(scanMarker.direction);
                                String url = scanMarker.strImgUrl;
                                // The image loads asynchronously, so the panel is filled and shown
                                // once this marker's own image has arrived.
                                imageLoader.loadImage(url, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        bitmapVisibe = loadedImage;
                                        if (bitmapVisibe != null) {
                                            iv_routepic.setImageBitmap(bitmapVisibe);
                                            tv_navikm.setText(mph);
                                            tv_nummin.setText(time);
                                            tv_mi.setText("" + distance);
                                            tv_direction.setText(direction);
                                            rl_layout.clearAnimation();
                                            // Clearing the old animation first lets a new marker
                                            // restart the slide from the top.
                                            startAnimation();
                                        }
                                    }
                                });
                                start_latitude = navLatLng.getLatitude();
                                start_longitude = navLatLng.getLongitude();
                            }
                        }
                    }

                }

                @Override
                public void onInitNaviSuccess() {
                    MyLog.e(TAG, "------onInitNaviSuccess-----");
                }

                @Override
                public void onInitNaviFailure() {
                    MyLog.e(TAG, "------onInitNaviFailure-----");
                }

                @Override
                public void onGetNavigationText(final int type, String text) {
                    MyLog.e(TAG, "-------路况信息------" + text);
                    // The first text received is replaced by a summary of trip length and time
                    // rather than spoken itself. Every later text is spoken as given.
                    if(!isFirstPlay){
                        String msg="导航准备完毕,全程" + length + "公里,预计" + time + "分钟";
                        XunFeiVoiceUtils.getInstance(NavRealTimeActivity.this).playText(msg);
                        isFirstPlay=true;
                    }else{
                        XunFeiVoiceUtils.getInstance(NavRealTimeActivity.this).playText(text);
                    }
                }

                @Override
                public void onEndEmulatorNavi() {
                }

                @Override
                public void onCalculateRouteSuccess() {
                    refreshWayPoint();
                    MyLog.e(TAG, "------onCalculateRouteSuccess----路径计算成功-----");
                }

                @Override
                public void onCalculateRouteFailure(int arg0) {
                    MyLog.e(TAG, "------onCalculateRouteFailure----路径计算失败-----");
                }

                @Override
                public void onArrivedWayPoint(int arg0) {
                }

                @Override
                public void onArriveDestination() {
                    // Arrival is kept in the field for saveNavInfo and also written at once
                    // through SharedPreferencesUtils.
                    isOver = true;
                    SharedPreferencesUtils.setParam(NavRealTimeActivity.this, "nav_isover", true);
                }

                @Override
                public void onGpsOpenStatus(boolean arg0) {
                }

                @Override
                public void onNaviInfoUpdated(AMapNaviInfo app) {
                }

				@Override
				public void onNaviInfoUpdate(NaviInfo naviinfo) {
				}
			};
		}
        return mAmapNaviListener;
    }

    /**
     * Builds one sentence: "前方", the distance phrase, the road name from the marker JSON, the
     * direction from the bearing, then the average speed.
     */
    private void playTTS(ScanMarker scanMarker) {
        String as = scanMarker.mph;
        float dis = scanMarker.distance;
        float bearing = scanMarker.fBearing;
        String rs = "";
        Double is = null;
        try {
            JSONObject data = scanMarker.jsData;
            // If "rs" is missing, rs stays empty. If "is" is missing, is stays null and the
            // "below ten" phrase is used when the average speed is under 10.
            rs = data.getString("rs");
            is = data.getDouble("is");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String front = "前方";
        String sAs = Local.speedString(as);
        // Speeds above 80 are capped in a fixed phrase. A parsed 45, for example, becomes "45公里".
        // Below 10, the JSON "is" value is used only when it is above 10.
        if (Integer.parseInt(sAs) > 80) {
            sAs = "超过八十公里";
        } else if (Integer.parseInt(sAs) < 10) {
            if (is != null && is > 10)
                sAs = Local.speedString("" + is) + "公里";
            else
                sAs = "低于十公里";
        } else {
            sAs = sAs + "公里";
        }
        String text = (front + Local.getDescDis(dis) + rs
                + getResources().getString(Local.getDirectionByBearing(bearing))
                + "平均车速"
                + sAs);
        MyLog.d(TAG, "语音：" + text);
        XunFeiVoiceUtils.getInstance(NavRealTimeActivity.this).playText(text);
    }

    /**
     * 偏离导航后重新计算路径
     */
    private void resetDriverRoute() {
        // Plans a drive route to the saved destination with no waypoints, using the route type
        // from the launch intent. It then restarts GPS navigation and re-attaches the shared
        // listener.
        MyLog.e(TAG, "偏离导航后重新计算路径");
        List<NaviLatLng> endNavList = new ArrayList<NaviLatLng>();
        endNavList.add(new NaviLatLng(end_latitude, end_longitude));
        mAmapNavi.calculateDriveRoute(endNavList, null, type);
        AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
        AMapNavi.getInstance(this).setAMapNaviListener(getAMapNaviListener());
    }

    /**
     * 刷新导航过程中的途经点
     */
    private void refreshWayPoint() {
        AMapNaviPath path = mAmapNavi.getNaviPath();
        // Each path coordinate is converted to a map LatLng, keeping the path's order, before
        // being passed to the scanner.
        List<NaviLatLng> wayPoint = path.getCoordList();
        LinkedList<LatLng> lstWayPoint = new LinkedList<LatLng>();
        for (NaviLatLng way_point : wayPoint) {
            lstWayPoint.add(new LatLng(way_point.getLatitude(), way_point
                    .getLongitude()));
        }
        new ScanMarkerUtil(this).init(lstWayPoint, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this intent. The coordinates and type were already read in
        // onCreate.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAmapAMapNaviView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Options are re-applied on each resume before the view resumes, along with restarting
        // GPS.
        setAmapNaviViewOptions();
        AMapNavi.getInstance(this).startGPS();
        mAmapAMapNaviView.onResume();
    }

    @Override
    public void onPause() {
        mAmapAMapNaviView.onPause();
        super.onPause();
        // Any playing clip is stopped and freed whenever the screen is paused.
        releaseAudioTrack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAmapAMapNaviView.onDestroy();
        // The listener is removed before the shared navigator is destroyed.
        AMapNavi.getInstance(this).removeAMapNaviListener(
                getAMapNaviListener());
        AMapNavi.getInstance(NavRealTimeActivity.this).destroy();
        XunFeiVoiceUtils.getInstance(this).onDestroy();

    }

    /**
     * Clears every per-alert stream field so the next alert starts without clips left over from
     * the last one.
     */
    private void setNullStream() {
        isKm = null;
        isQian = null;
        isBai = null;
        isShi = null;
        isXianSu = null;
        isPhotoGraph = null;
        isCameraShooting = null;
        isXiansuBai = null;
        isXianSuShi = null;
    }

    /**
     * <p>
     * 描述：初始化通道
     * </p>
     */
    private void initAudioPlayer() {
        setNullStream();
        // Any earlier track is released first, so at most one track is held at a time.
        releaseAudioTrack();
        // The buffer is exactly the data size in static mode at 8000 Hz, 16-bit stereo. So 32000
        // bytes / (2 channels * 2 bytes) = 8000 frames, which is one second.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                audioData.length, AudioTrack.MODE_STATIC);
        MyLog.d(TAG, "Writing audio data...");
        // In static mode the whole buffer is written before play starts.
        audioTrack.write(audioData, 0, audioData.length);
        MyLog.d(TAG, "Starting playback");
        audioTrack.play();
        MyLog.d(TAG, "Playing");
    }

    /**
     * <p>
     * 描述：释放通道
     * </p>
     */
    private void releaseAudioTrack() {
        if (audioTrack != null) {
            MyLog.d(TAG, "Stopping");
            audioTrack.stop();
            MyLog.d(TAG, "Releasing");
            audioTrack.release();
            MyLog.d(TAG, "Nulling");
            audioTrack = null;
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYER_PCM:
                    // PLAYER_PCM messages carry the raw PCM byte array in obj. A null array leaves
                    // any current playback alone.
                    audioData = (byte[]) msg.obj;
                    if (audioData != null) {
                        initAudioPlayer();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public void onBackPressed() {
        saveNavInfo();
        finish();
        // saveNavInfo runs before finishing so the state is written on the main thread before the
        // screen closes.
        super.onBackPressed();
    }

    public void saveNavInfo() {
        MyLog.e(TAG, "----saveNavInfo----保存信息");
        // On arrival only the flag is stored. Otherwise the flag is set to false and the
        // destination coordinates, as strings, and the route type are recorded.
        if (isOver) {
            sp.edit().putBoolean("nav_isover", isOver).commit();
        } else {
            sp.edit().putBoolean("nav_isover", false).commit();
            sp.edit().putString("last_latitude", end_latitude + "").commit();
            sp.edit().putString("last_longitude", end_longitude + "").commit();
            sp.edit().putInt("last_nav_type", type).commit();
        }
    }

    private void startAnimation() {
        rl_layout.setVisibility(View.VISIBLE);
        // Slides the panel from one panel height above its place down to its laid-out position
        // over five seconds.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, -height,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(5000);
        rl_layout.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel stays visible for five more seconds after sliding in, then hides and
                // drops the image reference.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        rl_layout.setVisibility(View.GONE);
                        bitmapVisibe = null;
                    }
                }, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
