/*
 * Holds process-wide static state and small helpers. init, given the MainActivity, records screen
 * metrics, a sound player, a fragment manager wrapper, storage folders and version flags. The
 * other helpers turn coordinates into "lat,lng" strings and back, compare compass bearings, and
 * build relative-time and distance labels. They also pick speeds for display and query network,
 * service and task state. Helpers that fall back to G_MAP_MGR when no reference point is passed
 * need init to have run first. Every distance label switches from whole meters to one-decimal
 * kilometers at 1000 m.
 */
package com.belroria.lutu.constant;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.entity.CityListEntity;
import com.belroria.lutu.fragment.FMain;
import com.belroria.lutu.ui.MainActivity;
import com.belroria.lutu.utils.DateUtil;
import com.belroria.lutu.utils.MyLog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.altalin.utils.AMapUtil;
import org.altalin.utils.FileUtils;
import org.altalin.utils.SoundPlayer;
import org.altalin.widget.FragmentManagerWrapper;

public class Local {

    /**
     * init resets this to false each time it runs.
     */
    public static boolean G_ISBACK;
    public static int G_SCR_W;
    public static int G_SCR_H;
    public static float G_SCR_D;
    public static int G_SCR_Dpi;
    /**
     * Assigned by init from the context it receives. getDescDis2, getDescX and includeCityRadius
     * read the map or last location through it.
     */
    public static MainActivity G_MAP_MGR;
    public static SoundPlayer G_SOUND;
    public static BaseAdapter G_ADAPTER;
    public static Object G_CUR_ITM;
    public static FMain G_FRAG_MAIN;
    public static FragmentManagerWrapper G_FRAG_MGR;
    public static boolean G_IS_TEST_VERSION;
    public static String G_VERSION_NAME;
    public static String G_TOKEN;

    public static final int G_MODE_CAR = 2001;
    public static final int G_MODE_PIC = 2002;
    public static final int G_MODE_LIG = 2003;
    public static final int G_MODE_DRIVE = 2004;
    public static final int G_MODE_WALL = 2005;

    public static int mDriveSubMode;


    public static final int REQ_USRINFO = 1002;
    public static final int REQ_UPLOAD = 1003;
    public static final int REQ_SUBSCRIBE = 1004;
    public static final int REQ_REGISTER = 1005;
    public static final int REQ_RSTPWD = 1006;
    public static final int REQ_PICLOCAL = 1007;
    public static final int REQ_PICCAMERA = 1008;
    public static final int REQ_LACHCITY = 1009;
    public static final int REQ_GPSSETTING = 1010;
    public static final int REQ_INFOCITY = 1013;
    public static final int REQ_SUBSEARCH = 1014;
    public static final int REQ_MYLUTU = 1015;
    public static final int REQ_FASTLOGIN = 1016;


    /**
     * Starts as G_MODE_LIG, one of the five G_MODE_* codes declared above.
     */
    public static int G_MODE = G_MODE_LIG;
    public static boolean REFRESH = false;
    public static boolean FIRST = true;

    public static void init(Context context) {
        // The cast throws ClassCastException unless the context is a MainActivity; the activity is
        // then kept in a static field.
        G_MAP_MGR = (MainActivity) context;
        G_SOUND = new SoundPlayer(context);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // Reads the default display of that activity: width and height in pixels, the density
        // scale factor and the dpi bucket.
        G_MAP_MGR.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        G_SCR_W = mDisplayMetrics.widthPixels;
        G_SCR_H = mDisplayMetrics.heightPixels;
        G_SCR_D = mDisplayMetrics.density;
        G_SCR_Dpi = mDisplayMetrics.densityDpi;
        G_FRAG_MGR = new FragmentManagerWrapper();

        // Folders sit under the external storage root, and the parent Belroria folder is handled
        // before its Lutu subfolder.
        String sPath = Environment.getExternalStorageDirectory() + "/Belroria";
        FileUtils.hintDirectory(sPath, true);
        FileUtils.hintDirectory(sPath + "/Lutu", true);

        G_ISBACK = false;

        G_VERSION_NAME = getVersion(context);

        // Derived from the version name fetched just above, so a failed lookup (null) gives false.
        G_IS_TEST_VERSION = getIsTestVersion(G_VERSION_NAME);
    }

    public static String getVersion(Context context) {
        // Stays null if the package lookup throws; the exception is only printed.
        String localVersion = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            localVersion = packInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    public static boolean getIsTestVersion(String versionName){
        // Any "b" in the name counts: "1.4b2" gives true, "1.4.0" gives false and null gives
        // false.
        return versionName != null && versionName.contains("b");
    }

    public static String getEventString(Context context, int pos) {
        String has[] = context.getResources().getStringArray(R.array.array_uitem);
        // An out-of-range pos, negative or past the end of R.array.array_uitem, returns null
        // instead of throwing.
        if (pos >= 0 && pos < has.length)
            return has[pos];
        return null;
    }

    /**
     * 是否WIFI网络
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports only the Wi-Fi network's connection state, whichever network is currently
        // active.
        NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWiFiNetworkInfo.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null context or no active network gives false; otherwise the result is
            // availability, not full connection.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static String getGPSString(LatLng gps){
        // A null point becomes "0,0". The output uses a comma, so getGPSLatLng(result, ",") parses
        // it back.
        String result = "0,0";
        if (gps != null){
            result = gps.latitude + "," + gps.longitude;
        }
        return result;
    }

    public static LatLng getGPSLatLng(String strGPS, String split){
        // split treats the separator as a regex. Fewer than two fields or a non-number throws;
        // extra fields are ignored. Example: "31.2,121.5" gives latitude 31.2, longitude 121.5.
        String[] value = strGPS.split(split);
        double latitude = Double.parseDouble(value[0]);
        double longitude = Double.parseDouble(value[1]);
        LatLng gps = new LatLng(latitude,longitude);
        return gps;
    }
    public static NaviLatLng getGPSNaviLatLng(String strGPS, String split){
        // Same parsing as getGPSLatLng, but builds the navigation library's point type.
        String[] value = strGPS.split(split);
        double latitude = Double.parseDouble(value[0]);
        double longitude = Double.parseDouble(value[1]);
        NaviLatLng gps = new NaviLatLng(latitude,longitude);
        return gps;
    }
    public static boolean isServiceRunning(Context mContext, String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);

        if (!(serviceList.size()>0)) {
            return false;
        }

        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }


    // 第三、四个字段为纬度和经度
    public static LatLng getLastGPSLatLng(String strGPS, String split){
        LatLng gps = null;
        // Fewer than four fields returns null instead of throwing. Example: "a,b,31.2,121.5" gives
        // latitude 31.2, longitude 121.5.
        String[] value = strGPS.split(split);
        if (4 <= value.length){
            double latitude = Double.parseDouble(value[2]);
            double longitude = Double.parseDouble(value[3]);
            gps = new LatLng(latitude,longitude);
        }
        return gps;
    }

    public static String getTimeString(int time){
        return time + "秒";
    }


    public static String speedString(String speed){
        String result = "";
        try{
            // setScale(0, 4) rounds half-up to a whole number: "12.5" gives "13" and "12.4" gives
            // "12". Null or non-numeric input gives "0".
            result = "" + new BigDecimal(speed).setScale(0,4);
        }catch (Exception e){
            e.printStackTrace();
            result = "0";
        }
        return result;
    }

    public static String getCurTime(){
        // Two-digit year and 24-hour clock in the device's default time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        return  sDateFormat.format(new Date());
    }

    public static Integer getDirectionByBearing(float bearing){
        // Boundary values go to the earlier branch: 45 falls in the first case, 135 in the second,
        // 225 in the third. Example: 90 gives R.string.from_e_to_w.
        if(bearing >= 315F || bearing <= 45F){
            return R.string.from_s_to_n;//从南向北
        }else if(bearing > 45F && bearing <= 135F){
            return R.string.from_e_to_w;//从东向西
        }else if(bearing > 135F && bearing <= 225F){
            return R.string.from_n_to_s;//从北向南
        }else{
            return R.string.from_w_to_e;//从西向东
        }
    }

    /**
     * 是否是相反的角度，如果两个角度差值大于等于90度小于270度则认为相反
     *
     * @param bearing
     * @param bearing2
     * @return
     */
    public static boolean isOppositeDirection(float bearing, float bearing2) {
        boolean ret = true;
        // 360 is folded to 0 so both express north; the tests below assume bearings in [0, 360].
        if (360F == bearing)
            bearing = 0;
        if (360F == bearing2)
            bearing2 = 0;

        // The two +360 terms handle wrap-around. For 350 and 10 the plain gap is 340, but 10 + 360
        // - 350 = 20 < 90, so they are not opposite. The result is always the negation of
        // isSimilarDirection.
        if (Math.abs(bearing2 - bearing) < 90F || Math.abs(bearing2 + 360F - bearing) < 90F || Math.abs(bearing + 360F - bearing2) < 90F ) {
            ret  = false;
        }
        return ret;
    }

    public static boolean isSimilarDirection(float bearing, float bearing2) {
        boolean ret = false;
        if (360F == bearing)
            bearing = 0;
        if (360F == bearing2)
            bearing2 = 0;

        // Same three-way wrap-around test as isOppositeDirection; true exactly when that method
        // returns false.
        if (Math.abs(bearing2 - bearing) < 90F || Math.abs(bearing2 + 360F - bearing) < 90F || Math.abs(bearing + 360F - bearing2) < 90F ) {
            ret = true;
        }
        return ret;
    }


    public static String getDesc(String timeStr, LatLng latLng, LatLng myLatLng) {
        String time, distanceDesc;
        String result = "";
        // result is replaced only after both parts succeed, so any exception leaves the empty
        // string.
        try {
            time = getDescTime(timeStr);
            distanceDesc = getDescDis(latLng, myLatLng);
            result = time + " " + distanceDesc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getDescDis(float distance){
        String str_dis;
        String result;
        String sub;

        // Below 1000 the value is truncated to meters (999.9 gives 999). Otherwise it shows
        // kilometers with one decimal (2360 gives 2.4).
        if (distance < 1000) {
            int value = (int) distance;
            str_dis = String.format("%d", value);
            sub = "米";
            result = "距离" + str_dis + sub;
        } else {
            float disF = distance / 1000;
            str_dis = String.format("%.1f", disF);
            sub = "公里";
            result = "距离" + str_dis + sub;
        }
        return result;
    }

    public static String getDescDis(LatLng latLng, LatLng myLatLng) {
        String str_dis;
        String result = "";
        String sub;
        double distance = 0d;
        if (latLng != null) {
            // A null myLatLng falls back to the current user's center point from the Deeper
            // singleton; a null latLng returns "".
            distance = AMapUtils.calculateLineDistance(latLng, myLatLng == null ? Deeper.getInstance().mUser.getCenterLatLng() : myLatLng);
            if (distance < 1000) {
                int value = (int) distance;
                str_dis = String.format("%d", value);
                sub = "米";
                result = "距离" + str_dis + sub;
            } else {
                float disF = (float) distance / 1000;
                str_dis = String.format("%.1f", disF);
                sub = "公里";
                result = "距离" + str_dis + sub;
            }
        }
        return result;
    }

    public static String getDescDis2(LatLng latLng, LatLng myLatLng) {
        String str_dis;
        String result = "";
        String sub;
        double distance = 0d;
        if (latLng != null) {
            // Same thresholds as getDescDis but without the distance prefix; a null myLatLng uses
            // the map activity's last location instead.
            distance = AMapUtils.calculateLineDistance(latLng, myLatLng == null ? AMapUtil.convertToLatLng(G_MAP_MGR.aMapLocation) : myLatLng);
            if (distance < 1000) {
                int value = (int) distance;
                str_dis = String.format("%d", value);
                sub = "米";
                result = str_dis + sub;
            } else {
                float disF = (float) distance / 1000;
                str_dis = String.format("%.1f", disF);
                sub = "公里";
                result = str_dis + sub;
            }
        }
        return result;
    }

    public static String[] getDescX(String timeStr, LatLng latLng, LatLng myLatLng) {
        String str_dis;
        // Slots: [0] minute count or "", [1] time label plus distance prefix, [2] distance number,
        // [3] unit.
        String[] result = new String[4];
        // timeStr must be HH:mm:ss; only time-of-day seconds are compared, so the date plays no
        // part.
        String time = getNowTimeSecs() - getTimeSecs(timeStr) + "";

        // 时间差换算为分钟，向上取整
        float a = Long.valueOf(time).longValue() * 1000 / 60;
        long minute = (long) StrictMath.ceil(a / 1000);

        // A gap that rounds below one minute leaves the number empty and uses the just-now label.
        if (minute < 1) {
            result[0] = "";
            result[1] = "刚刚 ";
        } else {
            result[0] = "" + minute;
            result[1] = "分钟前 ";
        }
        double distance = 0d;
        // With a null latLng, slots 2 and 3 stay null and slot 1 gets no distance prefix.
        if (latLng != null) {
            distance = AMapUtils.calculateLineDistance(latLng, myLatLng == null ? AMapUtil.convertToLatLng(G_MAP_MGR.aMapLocation) : myLatLng);
            if (distance < 1000) {
                int value = (int) distance;
                str_dis = String.format("%d", value);
                result[1] += "距离";
                result[2] = str_dis;
                result[3] = "米";
            } else {
                float disF = (float) distance / 1000;
                str_dis = String.format("%.1f", disF);
                result[1] += "距离";
                result[2] = str_dis;
                result[3] = "公里";
            }
        }
        return result;
    }


    private static String getDescTime(String timeStr) {
        return getStandardDate(timeStr);
    }

    private static long getNowTimeSecs() {
        // Formats only hours, minutes and seconds, so the returned seconds count from midnight
        // today.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        String date = sDateFormat.format(new Date());
        return getTimeSecs(date);
    }

    private static long getTimeSecs(String timeStr) {
        long result = 0;
        String[] text = timeStr.split(":");
        // Anything other than exactly three colon-separated fields gives 0.
        if (text.length == 3) {
            long hor = Long.parseLong(text[0]);
            long min = Long.parseLong(text[1]);
            long sec = Long.parseLong(text[2]);
            result = (hor * 60 * 60) + (min * 60) + sec;
        }
        return result;
    }

    /**
     * 时间差转为描述文字
     *
     * @param timeStr
     * @return
     */
    private static String getStandardDate(String timeStr) {
        StringBuffer sb = new StringBuffer();
        long t;
        // A value with a space is parsed as a full date-time by DateUtil into milliseconds;
        // otherwise it is read as HH:mm:ss against today's clock.
        if (timeStr.contains(" ")) {// 带日期的完整时间
            long l = DateUtil.getLong(timeStr);
            t = System.currentTimeMillis() - l;
        } else {
            t = (getNowTimeSecs() - getTimeSecs(timeStr)) * 1000;
        }
        if (t <= 0) {
            return "";
        }
        // Integer divisions run before the float step. For t = 90000: second = 90, minute =
        // ceil(1500 / 1000.0) = 2, hour = 1, day = 1.
        long second = (long) StrictMath.ceil(t / 1000);
        long minute = (long) StrictMath.ceil(t / 60 / 1000.0f);
        long hour = (long) StrictMath.ceil(t / 60 / 60 / 1000.0f);
        long day = (long) StrictMath.ceil(t / 24 / 60 / 60 / 1000.0f);

        /**
         * 当前时间天
         */
        long diffday = day - 1;
        // Uses the largest unit whose rounded-up count exceeds 1. In the 90000 ms case day and
        // hour are 1, so it falls through to minutes and prints 2.
        if (diffday > 0) {
            sb.append(day).append("天");
        } else {
            long diffhour = hour - 1;
            if (diffhour > 0) {
                if (hour >= 24) {
                    sb.append("1天");
                } else {
                    sb.append(hour).append("小时");
                }
            } else {
                long diffminiute = minute - 1;
                if (diffminiute > 0) {
                    // A rounded value of exactly 60 minutes is shown as one hour, mirroring the
                    // 24-hour-to-one-day case above.
                    if (minute == 60) {
                        sb.append("1小时");
                    } else {
                        sb.append(minute).append("分钟");
                    }
                } else {
                    long diffsecond = second - 1;
                    if (diffsecond > 0) {
                        if (second == 60) {
                            sb.append("1分钟");
                        } else {
                            sb.append(second).append("秒");
                        }
                    } else {
                        sb.append("刚刚");
                    }
                }
            }
        }
        // The "ago" suffix is added to every label except the just-now one.
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }

    public static String getMinter(String timeStr) {
        StringBuffer sb = new StringBuffer();
        long t;
        if (timeStr.contains(" ")) {// 带日期的完整时间
            long l = DateUtil.getLong(timeStr);
            t = System.currentTimeMillis() - l;
        } else {
            t = (getNowTimeSecs() - getTimeSecs(timeStr)) * 1000;
        }
        if (t <= 0) {
            return "";
        }
        long second = (long) StrictMath.ceil(t / 1000);
        // Only the minute count is used: it is returned when it rounds up to at least 2, else "".
        // For 61 s, ceil(1016 / 1000.0) = 2 gives "2"; 30 s gives "".
        long minute = (long) StrictMath.ceil(t / 60 / 1000.0f);
        long diffminiute = minute - 1;
        if (diffminiute > 0) {
            sb.append(minute);
        }
        return sb.toString();
    }

    public static String getMaxSpeed(Double is, Double as, int type){
        Double speed;
        // Type 1 selects is, any other type selects as. Below 10 the larger of the two wins.
        // Example: is 8, as 15, type 1 gives 15. Both values are unboxed, so neither may be null.
        speed = (type == 1? is:as);
        if(speed < 10){
            speed = (is > as? is:as);
        }
        return getSpeed(speed);
    }

    /**
     * Same selection rule as getMaxSpeed, returning the raw Double instead of a label.
     */
    public static Double getMaxSpeedDouble(Double is, Double as, int type){
        Double speed;
        speed = (type == 1? is:as);
        if(speed < 10){
            speed = (is > as? is:as);
        }
        return speed;
    }

    public static String getSpeed(Double is, Double as, int type){
        Double speed;
        // No fallback here: a chosen value below 10 is shown as "<10" even if the other speed is
        // higher.
        speed = (type == 1? is:as);
        return getSpeed(speed);
    }

    public static String getSpeed(Double speed){
        String str;
        // Below 10 shows "<10"; otherwise Math.round rounds half-up, so 10.5 gives "11" and 99.4
        // gives "99".
        if(speed < 10){
            str = "<10";
        }else{
            str = "" + Math.round(speed);
        }
        return str;
    }

    /**
     * Every city checked adds a fully transparent circle to G_MAP_MGR.aMap just for the contains
     * test, then removes it. The first match in list order wins; a null or empty list returns null.
     */
    public static CityListEntity includeCityRadius(LatLng latLng){
        List<CityListEntity> cityListEntities =  CityListDao.getCityList();
        if (cityListEntities != null && cityListEntities.size() > 0 ){//可以通过圆心和半径确定一个圆形区域
            for (int i = 0;i < cityListEntities.size();i++){
                CityListEntity entity = cityListEntities.get(i);
                // entity.gps must be a "lat,lng" string for getGPSLatLng, and entity.radius is
                // multiplied by 1000 before it becomes the circle radius.
                Circle circle = G_MAP_MGR.aMap.addCircle(new CircleOptions().center(getGPSLatLng(entity.gps, ","))
                        .radius(entity.radius * 1000).strokeColor(Color.argb(0, 1, 1, 1))
                        .fillColor(Color.argb(0, 1, 1, 1)).strokeWidth(0L));
                if (circle.contains(latLng)){
                    circle.remove();
                    return entity;
                }
                circle.remove();
            }
        }
        return null;
    }

    /**
     * 判断应用是否已经启动
     * @param context 一个context
     * @return boolean
     */
    public static boolean isAppALive(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 tasks; a task counts when either its top or base activity belongs to the
        // package, and only the first match is logged.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        boolean isAppRunning = false;
        final String MY_PKG_NAME = "com.belroria.lutu";
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                MyLog.i("Local", info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName());
                break;
            }
        }
        return isAppRunning;
    }

}
