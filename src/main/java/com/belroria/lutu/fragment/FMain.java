/*
 * Runs the main map screen. It wires the toolbar buttons and switches the FrameLayout container
 * between three content panels (FCarMode, FMapMode, FLightMode), keyed by the global mode codes
 * 2001 to 2003 in Local.G_MODE. It also enters and leaves a driving mode, code 2004, that follows
 * the current position. Each new position reaches updateMyPosition, which may enter driving
 * through hintDriveMode; while driving, updateMyPositionOnDriveMode moves the markers, steers the
 * camera, broadcasts "refresh" after large moves and hands a nearby ItemMovie to showItem to be
 * spoken. A "dataChange" receiver drives the refresh spinner and rebuilds panels after loads, and
 * onActivityCreated must run before turnToFragment or onTabSelected because it sets the static
 * fragmentManager they use.
 */
package com.belroria.lutu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.ui.ActivityCity;
import com.belroria.lutu.ui.ActivityLogin;
import com.belroria.lutu.ui.ActivityMyLutu;
import com.belroria.lutu.ui.ActivitySearch;
import com.belroria.lutu.ui.ActivitySubscribe;
import com.belroria.lutu.ui.ActivityUploadCamera;
import com.belroria.lutu.ui.NavigationSearchActivity;
import com.belroria.lutu.utils.DialogUtil;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.XunFeiVoiceUtils;
import com.belroria.lutu.view.ItemMovie;
import com.belroria.lutu.view.ItemSmallCM;
import com.belroria.lutu.view.ItemSmallPM;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.altalin.utils.AMapUtil;
import org.altalin.utils.GPSHelper;
import org.altalin.utils.StringHelper;
import org.altalin.utils.ToastUtil;
import org.altalin.widget.SpanMenu;
import org.altalin.widget.TextViewDesc;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMain extends Fragment implements View.OnClickListener {
    /**
     * Static so that turnToFragment and setOnItemClick can be called without an instance; it is
     * null until onActivityCreated assigns it, and it then holds the manager of the last FMain
     * that was created.
     */
    public static FragmentManager fragmentManager;
    private static final String TAG = FMain.class.getSimpleName();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores any tapped object in Local.G_CUR_ITM, but only an ItemSmallCM leads anywhere. Its id,
     * start and end addresses, start and end times and GPS string go into a Bundle with api
     * "cmcar" and rt 4, and FragmentItemCar then opens over this fragment. Objects of any other
     * type are only recorded.
     */
    public static void setOnItemClick(Object obj) {
        Local.G_CUR_ITM = obj;
        if (obj instanceof ItemSmallCM) {//路况点
            ItemSmallCM item = (ItemSmallCM) obj;
            if (item != null) {
                Bundle data = new Bundle();
                data.putString("api", "cmcar");
                data.putString("param", item.oid);
                data.putString("start", item.startAddress);
                data.putString("end", item.endAddress);
                data.putLong("st", item.stime);
                data.putLong("et", item.etime);
                data.putString("gps", item.getGPSString());
                data.putInt("rt", 4);
                turnToFragment(FMain.class, FragmentItemCar.class, data);
            }
        }
    }

    /**
     * Finds both fragments by their simple class names, which serve as their tags. The target is
     * reused if the manager already holds it; otherwise it is created by reflection with args as
     * its arguments. The transaction fades, hides the source, then either adds the target into
     * R.id.map or shows it, and pushes a back-stack entry named by the target tag so Back restores
     * the source.
     */
    public static void turnToFragment(Class<? extends Fragment> fromFragmentClass,
                                      Class<? extends Fragment> toFragmentClass, Bundle args) {
        String fromTag = fromFragmentClass.getSimpleName();
        String toTag = toFragmentClass.getSimpleName();
        Fragment fromFragment = fragmentManager.findFragmentByTag(fromTag);
        Fragment toFragment = fragmentManager.findFragmentByTag(toTag);
        if (toFragment == null) {
            try {
                toFragment = toFragmentClass.newInstance();
                toFragment.setArguments(args);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // For a reused fragment this merges the new values into its existing arguments,
        // overwriting keys that match and keeping any other keys from earlier calls.
        if (args != null && !args.isEmpty()) {
            toFragment.getArguments().putAll(args);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        if (!toFragment.isAdded()) {
            ft.hide(fromFragment).add(R.id.map, toFragment, toTag);
        } else {
            ft.hide(fromFragment).show(toFragment);
        }
        ft.addToBackStack(toTag);
        // Allows the commit after the activity has saved its state, so a late tap does not throw,
        // but the change can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();

    }

    /**
     * Checked in onActivityCreated to start replaying points from the asset my_gps.gps in place of
     * real fixes; onCreateView forces it to false unless Local.G_IS_TEST_VERSION is set.
     */
    public boolean bOpenGPSTest = false;//设置模拟GPS标志
    /**
     * The two newest replay points; updateMyPositionOnDriveMode derives the replay camera bearing
     * from them.
     */
    public LatLng posOfTestGPS = null;//模拟的GPS当前位置信息
    public LatLng prevposOfTestGPS = null;//模拟的GPS上一位置信息
    public RelativeLayout layout_body;
    private FrameLayout fragmentLayout, view_cursor_city;
    private ImageButton ib_direction, ib_add, ib_plus, ib_cursor, ib_cursor_city,
            ib_pm, ib_light;
    public SpanMenu spanMenu;
    private FMapMode fMapMode;
    public FCarMode fCarMode;
    private FLightMode fLightMode;
    private TextView tv_timer, text_cursor_city;
    public Context mContext;
    private User user;
    private AMap aMap;
    private AlertDialog dialogCityNotOpen;
    private View view_speed, btnDirection, vwDriveSpeed;
    private ImageView iv_refresh;
    private RotateAnimation rotateAnimation;
    private LinearInterpolator lin;

    /**
     * Binds the f_main views, makes this fragment the click listener of every toolbar button and
     * publishes layout_body through the global map manager. It hides the driving info panel, then
     * builds the refresh spinner and sets the city indicator. The road-condition button starts out
     * selected.
     */
    public void initLayout(View view) {
        layout_body = (RelativeLayout) view.findViewById(R.id.layout_body);
        Local.G_MAP_MGR.relativeLayout = layout_body;
        // btnDirection and ib_direction refer to the same view, and so do vwDriveSpeed and
        // view_speed, so the drive transitions toggle one view through either name.
        vwDriveSpeed = view.findViewById(R.id.layoutDriveSpeed);
        btnDirection = view.findViewById(R.id.imageButtonDirection);
        fragmentLayout = (FrameLayout) view.findViewById(R.id.FrameLayout);

        tv_timer = (TextView) view.findViewById(R.id.tv_timer);

        ib_direction = (ImageButton) view
                .findViewById(R.id.imageButtonDirection);
        ib_add = (ImageButton) view.findViewById(R.id.imageButtonAdd);
        ib_plus = (ImageButton) view.findViewById(R.id.imageButtonPlus);
        ib_cursor = (ImageButton) view.findViewById(R.id.imageButtonCursor);
        ib_cursor_city = (ImageButton) view.findViewById(R.id.ib_cursor_city);

        view_speed = view.findViewById(R.id.layoutDriveSpeed);

        view_cursor_city = (FrameLayout) view
                .findViewById(R.id.FrameLayoutCursorCity);
        ib_pm = (ImageButton) view.findViewById(R.id.ib_pic);
        ib_light = (ImageButton) view.findViewById(R.id.ib_light);
        text_cursor_city = (TextView) view.findViewById(R.id.text_cursor_city);
        iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
        layoutLoading = view.findViewById(R.id.layoutLoading);

        ib_add.setOnClickListener(this);
        ib_plus.setOnClickListener(this);
        ib_direction.setOnClickListener(this);
        ib_cursor.setOnClickListener(this);
        ib_cursor_city.setOnClickListener(this);
        ib_pm.setOnClickListener(this);
        ib_light.setOnClickListener(this);
        ib_light.setSelected(true);

        viewDriver = view.findViewById(R.id.view_driver);

        imageViewPreview = (ImageView) view.findViewById(R.id.imageViewPreview);
        textViewDirection = (TextView) view.findViewById(R.id.textViewDirection);
        textViewRS = (TextView) view.findViewById(R.id.textViewRS);
        textViewTM = (TextViewDesc) view.findViewById(R.id.textViewTM);
        textViewASpeed = (TextView) view.findViewById(R.id.textViewASpeed);
        // The driving info panel stays hidden until showItem calls
        // setVisibilityToBottom(View.VISIBLE).
        viewDriver.setVisibility(View.GONE);
        view.findViewById(R.id.ib_car).setOnClickListener(this);
        view.findViewById(R.id.imageButtonSearch).setOnClickListener(this);
        view.findViewById(R.id.imageButtonUpload).setOnClickListener(this);
        view.findViewById(R.id.imageButtonSubscribe).setOnClickListener(this);
        view.findViewById(R.id.imageButtonInfo).setOnClickListener(this);
        view.findViewById(R.id.ib_nav).setOnClickListener(this);
        view.findViewById(R.id.rl_refresh).setOnClickListener(this);

        initAnimation();

        spanMenu = (SpanMenu) view.findViewById(R.id.layoutButtonSpan);
        setIBCityName();
    }

    /**
     * Builds a one-second rotation from 0 to 360° around the centre of iv_refresh, repeated
     * without end at constant speed. It is only stopped from the repeat callback, so once
     * isRefresh turns true the icon finishes its current turn and then hides, at most about a
     * second later.
     */
    private void initAnimation() {
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (isRefresh) {
                    iv_refresh.clearAnimation();
                    iv_refresh.setVisibility(View.GONE);

                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Zero-speed watchdog state: a Timer ticks every second and increments countZeroSpeed,
     * hintZeroSpeed resets the count while driving faster than 2 m/s, and after more than 35 ticks
     * the handler leaves driving mode.
     */
    private TimerTask taskZeroSpeed = null;
    private Timer timerZeroSpeed = null;
    private int countZeroSpeed = 0;

    /**
     * Converts m/s to km/h and shows the rounded value; for example 5 m/s × 3.6 = 18 km/h shows
     * "18". The view is looked up in the activity on each call, and any failure, such as no
     * attached activity, is logged and ignored.
     */
    public void setSpeed(float speed) {
        //m/s->km/h
        float spd_kmh = speed * 3.6f;
        try {
            ((TextView) getActivity().findViewById(R.id.textViewSpeedDriveX)).setText("" + Math.round(spd_kmh));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the user on first use. When there is a GPS fix and a non-empty selected city, it looks
     * up the city's code: if the code is missing or empty, any existing panels are torn down and
     * the warning dialog appears; otherwise an open warning is dismissed. It ends by choosing
     * between the locate button and the city label.
     */
    public void setIBCityName() {
        if (user == null)
            user = Deeper.getInstance().mUser;
        if (user.getLocatedCityGPS() != null && user.getSelectedCity() != null && !user.getSelectedCity().equals("")) {
            String code = CityListDao.getCityCode(user.getSelectedCity());
            // A null code and an empty code are treated the same.
            if (code == null || (code != null && code.length() < 1)) {
                if (fCarMode != null || fLightMode != null || fMapMode != null) {
                    clearDataView();
                }
                showWarnCityDialog();
            } else {
                if (dialogCityNotOpen != null) {
                    if (dialogCityNotOpen.isShowing()) {
                        dialogCityNotOpen.dismiss();
                    }
                }
            }
        }
        onSetIBCityName(getVisibility());
    }

    /**
     * Decides whether the city label replaces the locate button. With no fix, it is true whenever
     * a city is selected. With a fix and a located city, it is true when that city differs from
     * the selected one, or when they match but the city has no code. With a fix but no located
     * city name, or with neither a fix nor a selected city, it is false.
     */
    private boolean getVisibility() {

        boolean visibility = false;
        if (user.getLocatedCityGPS() == null
                && user.getSelectedCity() != null) {
            visibility = true;
        } else if (user.getLocatedCityGPS() != null
                && user.getLocatedCity() != null) {
            if (user.getLocatedCity().equals(user.getSelectedCity())) {
                String code = CityListDao.getCityCode(user.getSelectedCity());
                if (code == null || (code != null && code.length() < 1)) {
                    visibility = true;
                } else {
                    visibility = false;
                }

            } else {
                visibility = true;
            }

        }

        return visibility;
    }

    /**
     * True shows the selected city's name in place of the locate button; false brings the locate
     * button back and hides the label.
     */
    void onSetIBCityName(boolean visible) {
        if (visible) {
            ib_cursor.setVisibility(View.GONE);
            view_cursor_city.setVisibility(View.VISIBLE);
            text_cursor_city.setText(user.getSelectedCity());
        } else {
            ib_cursor.setVisibility(View.VISIBLE);
            view_cursor_city.setVisibility(View.GONE);
        }
    }

    // 显示/隐藏模拟驾驶窗口
    void onDriveModeGo(boolean go) {
        if (go) {
            vwDriveSpeed.setVisibility(View.VISIBLE);
            btnDirection.setVisibility(View.VISIBLE);

        } else {
            vwDriveSpeed.setVisibility(View.GONE);
            btnDirection.setVisibility(View.GONE);
        }
    }

    // 模拟驾驶模式 0：沿路行驶 1：上北行驶
    private void onDriveSubModeGo(int submode) {
        // Stored globally so that updateMyPositionOnDriveMode and the direction button can read
        // it. A value of 1 makes the camera north-up and flat; any other value only changes the
        // tilt, to 45°, and leaves bearing and centre alone.
        Local.mDriveSubMode = submode;
        if (submode == 1) {//上北行驶
            doMapCamera(true, 0, 0f, null);
        } else {//沿路行驶
            doMapCamera(false, 0, 45f, null);
        }
    }

    /**
     * Each click first collapses the span menu, then the view id picks the action. Most actions
     * begin with outDriver, which does nothing outside mode 2004. The tv_cancel and tv_confirm ids
     * arrive here because showWarnCityDialog passes this fragment to the dialog as its listener.
     */
    @Override
    public void onClick(View v) {
        spanMenu.setOnCheckedChange(false);
        switch (v.getId()) {
            // 取消更改城市
            case R.id.tv_cancel:
                dialogCityNotOpen.dismiss();
                break;

            // 确认更改城市
            case R.id.tv_confirm:
                dialogCityNotOpen.dismiss();
                Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
                        ActivityCity.class, 0);
                break;
            // 搜索
            case R.id.imageButtonSearch:
                outDriver();
                Local.G_MAP_MGR.clearTripView();
                Local.G_MAP_MGR.clearSearchView();
                Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
                        ActivitySearch.class, 0);
                break;
            // 导航
            case R.id.ib_nav:
                outDriver();
                Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
                        NavigationSearchActivity.class, 0);
                break;
            // 照片
            case R.id.ib_pic:
                // Switching tabs wipes every overlay from the map. markMyPos is nulled because
                // aMap.clear() has already removed that marker, and then showMyPosition draws the
                // user's position again.
                Local.G_MAP_MGR.aMap.clear();
                try {
                    Local.G_MAP_MGR.markMyPos = null;
                    Local.G_MAP_MGR.showMyPosition(user.getLocatedCityGPS(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Local.G_MAP_MGR.clearSearchView();
                outDriver();
                // The photo tab is mode 2002; the selected state of the two tab buttons is set
                // here by hand.
                onTabSelected(2002);
                ib_pm.setSelected(true);
                ib_light.setSelected(false);
                break;

            // 路况
            case R.id.ib_light:
                Local.G_MAP_MGR.aMap.clear();
                try {
                    Local.G_MAP_MGR.markMyPos = null;
                    Local.G_MAP_MGR.showMyPosition(user.getLocatedCityGPS(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Local.G_MAP_MGR.clearSearchView();
                outDriver();
                // Mode 2003; onTabSelected itself marks ib_light as selected and turns the traffic
                // layer on.
                onTabSelected(2003);
                break;

            // 模拟驾驶
            case R.id.imageButtonDirection:
                // Toggles the sub-mode between north-up (1) and along-the-road (0), and swaps the
                // button icon to match the new state.
                if (Local.mDriveSubMode == 1) {
                    ((ImageButton) btnDirection).setImageResource(R.drawable.ic_cursor_drive_p);
                    onDriveSubModeGo(0);
                } else {
                    ((ImageButton) btnDirection).setImageResource(R.drawable.ic_cursor_drive_n);
                    onDriveSubModeGo(1);
                }
                break;

            // 中心定位
            case R.id.imageButtonCursor:
                Local.G_MAP_MGR.localMyPosition();
                break;
            // 放大
            case R.id.imageButtonAdd:
                outDriver();
                Local.G_MAP_MGR.changeCamera(CameraUpdateFactory.zoomIn(),
                        null);
                break;
            // 缩小
            case R.id.imageButtonPlus:
                outDriver();
                Local.G_MAP_MGR.changeCamera(CameraUpdateFactory.zoomOut(),
                        null);
                break;
            // 刷新当前数据
            case R.id.rl_refresh:
                // Reload is requested by broadcasting "refresh" rather than by a direct call; this
                // file sends the same broadcast after drive transitions and after large moves
                // while driving.
                if (Local.G_MODE == 2004)
                    outDriver();
                Intent intent = new Intent();
                intent.setAction("refresh");
                mContext.sendBroadcast(intent);
                break;
            // 选择城市
            case R.id.ib_cursor_city:
                outDriver();
                Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
                        ActivityCity.class, 0);
                break;
            // 交通
            case R.id.ib_car:
                Local.G_MAP_MGR.aMap.clear();
                try {
                    Local.G_MAP_MGR.markMyPos = null;
                    Local.G_MAP_MGR.showMyPosition(user.getLocatedCityGPS(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Local.G_MAP_MGR.clearSearchView();
                // Tapping the traffic tab again while already in 2001 only redraws the position
                // marker; the panel is not rebuilt.
                if (Local.G_MODE != 2001) {
                    outDriver();
                    onTabSelected(2001);
                    ib_pm.setSelected(false);
                    ib_light.setSelected(false);
                }
                break;
            // 上传拍客
            case R.id.imageButtonUpload:
                outDriver();
                // hintLogin sends a signed-out user to the login screen with 1003, so the upload
                // screen opens only for a logged-in user.
                if (hintLogin(1003)) {
                    Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
                            ActivityUploadCamera.class, 0);
                }
                break;
            // 订阅
            case R.id.imageButtonSubscribe:
                outDriver();
                if (hintLogin(1004)) {
                    Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
                            ActivitySubscribe.class, 0);
                }
                break;
            // 我的路途
            case R.id.imageButtonInfo:
                outDriver();
                Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
                        ActivityMyLutu.class, 0);
                break;
        }
    }

    /**
     * Creates the dialog once, with this fragment as its button listener, and reuses it
     * afterwards. It calls show only when the dialog is not already on screen, so repeated
     * setIBCityName calls do not stack dialogs.
     */
    public void showWarnCityDialog() {
        if (dialogCityNotOpen == null) {
            dialogCityNotOpen = DialogUtil.customDialog(mContext, getResources()
                            .getString(R.string.dialog_city), "关闭", "选择城市",
                    FMain.this);
        }
        if (dialogCityNotOpen == null || !dialogCityNotOpen.isShowing()) {
            dialogCityNotOpen.show();
        }
    }

    /**
     * Returns true only for a logged-in user. Otherwise it launches ActivityLogin with login_from
     * and returns false, so the caller skips its own navigation.
     */
    boolean hintLogin(int login_from) {
        boolean ret = false;
        if (user.isLogin()) {
            ret = true;
        } else {
            Local.G_FRAG_MGR.onNewActivity((Activity) mContext,
                    ActivityLogin.class, login_from);
        }
        return ret;
    }

    /**
     * Forwards to the panel of the current mode; in mode 2004, or with any other code, nothing
     * happens.
     */
    public void setVisibility(int vis) {
        if (Local.G_MODE == 2001) {
            fCarMode.setVisibilityToBottom(vis);
        } else if (Local.G_MODE == 2002) {
            fMapMode.setVisibilityToBottom(vis);
        } else if (Local.G_MODE == 2003) {
            fLightMode.setVisibilityToBottom(vis);
        }

    }

    /**
     * Returns -1 when the current mode has no panel, for example while driving in 2004 or after
     * clearDataView and before the next onTabSelected.
     */
    public int getVisibilityFromBottom() {
        if (Local.G_MODE == 2001 && fCarMode != null) {
            return fCarMode.getVisibilityFromBottom();
        } else if (Local.G_MODE == 2002 && fMapMode != null) {
            return fMapMode.getVisibilityFromBottom();
        } else if (Local.G_MODE == 2003 && fLightMode != null) {
            return fLightMode.getVisibilityFromBottom();

        } else {
            return -1;
        }
    }

    /**
     * Reached from the receiver's "click" status; it is ignored when the current mode's panel is
     * missing.
     */
    public void scrollToItem(int p) {
        if (Local.G_MODE == 2001 && fCarMode != null) {
            fCarMode.scrollToItem(p);
        } else if (Local.G_MODE == 2002 && fMapMode != null) {
            fMapMode.scrollToItem(p);
        } else if (Local.G_MODE == 2003 && fLightMode != null) {
            fLightMode.scrollToItem(p);

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing leaves driving mode, so driving state does not survive the screen going to the
        // background.
        outDriver();
    }

    @Override
    public void onResume() {
        // Re-enables dataChangeReceiver, which onStop switched off; statuses that arrive while the
        // fragment is stopped are dropped.
        refresh = true;
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the pending auto-hide of the driving panel, because its runnable would touch
        // viewDriver after the view is gone.
        outDriver();
        if (handler_visibility != null) {
            handler_visibility.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the GPS replay loop and any pending watchdog message, and unregisters the receiver
        // that onActivityCreated registered.
        super.onDestroy();
        if (GPS_test_handler != null) {
            GPS_test_handler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dataChangeReceiver != null) {
            mContext.unregisterReceiver(dataChangeReceiver);
        }
    }

    /**
     * Hides every panel and sets the global mode, then shows the panel for index, or creates it
     * and adds it to R.id.FrameLayout the first time. The showFirst argument is read only by a
     * newly created panel. It is false while a refresh is pending, which also shows a wait toast,
     * or when no panel existed yet; it is true otherwise, and it is forced true on the first
     * selection through Local.FIRST. Index 2004 only hides the panels.
     */
    private void onTabSelected(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        Local.G_MODE = index;
        if (!isRefresh) {
            ToastUtil.show(mContext, "正在刷新数据请稍等");
            isShowFirst = false;
        } else {
            // Example: after a completed "load", clearDataView has nulled all three panels, so the
            // rebuilt panel gets showFirst false unless Local.FIRST is still set.
            if (fMapMode == null && fLightMode == null && fCarMode == null) {
                isShowFirst = false;
            } else {
                isShowFirst = true;
            }
        }
        if (Local.FIRST) {
            isShowFirst = true;
            Local.FIRST = false;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showFirst", isShowFirst);
        switch (index) {
            case 2001:
                // The traffic layer is on only for mode 2003 and off for 2001 and 2002.
                aMap.setTrafficEnabled(false);
                if (fCarMode == null) {
                    fCarMode = new FCarMode();
                    fCarMode.setArguments(bundle);
                    transaction.add(R.id.FrameLayout, fCarMode);
                } else {
                    transaction.show(fCarMode);
                }

                break;

            case 2002:
                aMap.setTrafficEnabled(false);
                if (fMapMode == null) {
                    fMapMode = new FMapMode();
                    fMapMode.setArguments(bundle);
                    transaction.add(R.id.FrameLayout, fMapMode);
                } else {
                    transaction.show(fMapMode);
                }

                break;

            case 2003:
                aMap.setTrafficEnabled(true);
                if (fLightMode == null) {
                    fLightMode = new FLightMode();
                    fLightMode.setArguments(bundle);
                    transaction.add(R.id.FrameLayout, fLightMode);
                } else {
                    transaction.show(fLightMode);
                }
                try {
                    ib_pm.setSelected(false);
                    ib_light.setSelected(true);
                } catch (Exception e) {
                }

                break;
            case 2004:

                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only panels that exist are hidden; a null field means the panel was never added or was
     * removed by clearDataView.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fCarMode != null) {
            transaction.hide(fCarMode);
        }
        if (fMapMode != null) {
            transaction.hide(fMapMode);
        }
        if (fLightMode != null) {
            transaction.hide(fLightMode);
        }
    }

    /**
     * Removes each existing panel in its own transaction and nulls its field, so the next
     * onTabSelected builds a new one with fresh arguments. Trip overlays are cleared only when the
     * car panel existed.
     */
    private void clearDataView() {
        if (fCarMode != null) {
            Local.G_MAP_MGR.clearTripView();
            fragmentManager.beginTransaction().remove(fCarMode)
                    .commitAllowingStateLoss();
            fCarMode = null;
        }
        if (fMapMode != null) {
            fragmentManager.beginTransaction().remove(fMapMode)
                    .commitAllowingStateLoss();
            fMapMode = null;
        }
        if (fLightMode != null) {
            fragmentManager.beginTransaction().remove(fLightMode)
                    .commitAllowingStateLoss();
            fLightMode = null;
        }
    }

    @Override
    public void onStop() {
        // Makes dataChangeReceiver ignore statuses while the fragment is not visible; onResume
        // turns handling back on.
        refresh = false;
        super.onStop();
    }

    /**
     * Restarts the watchdog from zero, cancelling any previous timer first so only one counting
     * thread runs. The task runs on the Timer thread, first at once and then every second. The
     * tick at 35 s makes the count 36, which is more than 35, so it sends message 0 for outDriver
     * to run through the handler and then cancels its own timer.
     */
    public void startCountZeroSpeed() {
        stopCountZeroSpeed();
        final Timer timer = new Timer();
        timerZeroSpeed = timer;
        taskZeroSpeed = new TimerTask() {
            public void run() {
                countZeroSpeed++;
                MyLog.d(TAG, "countZeroSpeed:" + countZeroSpeed);
                if (countZeroSpeed > 35) {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                    // Cancels the local timer; timerZeroSpeed still refers to it until
                    // stopCountZeroSpeed clears the field.
                    timer.cancel();
                }
            }
        };
        countZeroSpeed = 0;
        timerZeroSpeed.schedule(taskZeroSpeed, 0, 1000);
    }

    /**
     * Cancels the task and timer when present and resets the count; calling it again has no
     * further effect.
     */
    public void stopCountZeroSpeed() {
        if (taskZeroSpeed != null) {
            taskZeroSpeed.cancel();
            taskZeroSpeed = null;
        }
        if (timerZeroSpeed != null) {
            timerZeroSpeed.cancel();
            timerZeroSpeed = null;
        }
        countZeroSpeed = 0;
    }

    /**
     * The handler is bound to the looper of the thread that constructs the fragment, so message 0
     * from the watchdog thread runs outDriver on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    outDriver();
                    break;
            }
        }
    };

    /**
     * Takes the shared item lists from LocationChangeService, publishes this instance as
     * Local.G_FRAG_MAIN and captures the fragment manager and context. It then registers the
     * "dataChange" receiver, which onDestroy unregisters. aMap is already set because onCreateView
     * runs first, and replay starts only if bOpenGPSTest is still true after onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        linkedList = LocationChangeService.LightList;
        linkedPMList = LocationChangeService.PMList;
        Local.G_FRAG_MAIN = this;
        fragmentManager = getFragmentManager();
        mContext = getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dataChange");
        mContext.registerReceiver(dataChangeReceiver, filter);
        if (Local.G_MODE == 2003)
            aMap.setTrafficEnabled(true);
        if (bOpenGPSTest) {
            start_test_gps();
        }
    }

    /**
     * Handles the "status" extra. "click" scrolls the current panel to the "position" extra, which
     * defaults to 0. "wait" marks a refresh as pending, spins the icon and tears the panels down.
     * "load" ends the wait and rebuilds. "cancel" and "error" only end the wait. "remove" may
     * schedule a refresh. A missing status, or a refresh field set to false, ignores the
     * broadcast.
     */
    BroadcastReceiver dataChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String status = intent.getStringExtra("status");
            if (status != null && refresh) {
                if (status.equals("click")) {
                    int pos = intent.getIntExtra("position", 0);
                    scrollToItem(pos);
                } else if (status.equals("wait")) {
                    // While isRefresh is false, checkFrontMarksInDrive returns at once and
                    // onTabSelected shows a wait toast; "load", "cancel" or "error" sets it back
                    // to true.
                    isRefresh = false;
                    iv_refresh.setVisibility(View.VISIBLE);
                    iv_refresh.startAnimation(rotateAnimation);
                    clearDataView();

                } else if (status.equals("load")) {
                    isRefresh = true;
                    // Panels are dropped and rebuilt so that they read the newly loaded data, for
                    // whichever of modes 2001 to 2003 is active.
                    clearDataView();
                    if (Local.G_MODE == 2001) {
                        onTabSelected(2001);
                    } else if (Local.G_MODE == 2002) {
                        onTabSelected(2002);
                    } else if (Local.G_MODE == 2003) {
                        onTabSelected(2003);
                    } else if (Local.G_MODE == 2004) {
                        // In driving mode, the lists are re-read from the service and the map is
                        // redrawn from scratch. Both drive markers are nulled after aMap.clear()
                        // has removed them, so updateMyPositionOnDriveMode creates them again.
                        Local.REFRESH = true;
                        linkedList = LocationChangeService.LightList;
                        linkedPMList = LocationChangeService.PMList;
                        aMap.clear();
                        Local.G_MAP_MGR.markMyPos = null;
                        markerPoint = null;
                        if (markMyDirection != null) {
                            markMyDirection.remove();
                        }
                        markMyDirection = null;
                        Local.G_MAP_MGR.showMapItems(linkedList, 2004, false);
                        updateMyPositionOnDriveMode();
                        try {
                            Local.G_MAP_MGR.showMyPosition(user.getLocatedCityGPS(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (status.equals("cancel")) {
                    isRefresh = true;
                } else if (status.equals("error")) {
                    isRefresh = true;
                    ToastUtil.show(mContext, "刷新数据失败");

                } else if (status.equals("remove")) {
                    if (!user.isLoading()) {
                        // A zoom of exactly 13.0 or lower skips the delayed refresh; a zoom of
                        // 14.5, for example, schedules it.
                        if (!(user.getMapZoom() <= 13.0f)) {
                            // One-shot timer: after a second it checks loading again, broadcasts
                            // from the Timer thread and then cancels itself so its thread ends.
                            final Timer removeTimer = new Timer();
                            removeTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (!user.isLoading()) {
                                        Intent intent = new Intent();
                                        intent.setAction("refresh");
                                        mContext.sendBroadcast(intent);
                                    }
                                    removeTimer.cancel();
                                }
                            }, 1000);
                        }

                    }
                }
            }

        }
    };
    /**
     * refresh follows the lifecycle; isRefresh starts false and is false from a "wait" status
     * until "load", "cancel" or "error" arrives.
     */
    private boolean refresh = true;
    private boolean isRefresh = false;
    public boolean isShowFirst;
    private int time = 3;
    LatLng myPosition;
    /**
     * Replay points kept as JSONObjects with string "latitude" and "longitude" fields; test_gps
     * advances the iterator by one point per second.
     */
    public ArrayList lstTestGPS;
    public ListIterator lstTestGPSIterator;
    public Handler GPS_test_handler;
    public Runnable GPS_test_runnable;

    /**
     * Reads the whole asset into a string, parses it as a JSON array and keeps each element; any
     * failure is only logged. It then schedules test_gps every second on a Handler of the calling
     * thread. The runnable reposts itself, so the loop runs until onDestroy removes its callbacks.
     */
    public void start_test_gps() {
        try {
            InputStream inputStream = mContext.getAssets().open("my_gps.gps");
            String strLut;
            try {
                // The bytes are decoded with the platform default charset.
                strLut = new String(StringHelper.getBytes(inputStream));
            } finally {
                inputStream.close();
            }
            JSONArray rows = new JSONArray(strLut.toString());
            lstTestGPS = new ArrayList();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);

                lstTestGPS.add(row);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        lstTestGPSIterator = lstTestGPS.listIterator();

        GPS_test_handler = new Handler();
        GPS_test_runnable = new Runnable() {
            @Override
            public void run() {
                test_gps();
                // 每秒重复一次
                GPS_test_handler.postDelayed(this, 1000);
            }
        };
        GPS_test_handler.postDelayed(GPS_test_runnable, 1000);
    }

    /**
     * Takes the next replay point and passes it to updateMyPosition. Once the list is used up,
     * nothing happens while the loop keeps firing. A point with a missing field is skipped and
     * posOfTestGPS keeps its old value.
     */
    public void test_gps() {
        if (lstTestGPSIterator.hasNext()) {
            JSONObject oJson = (JSONObject) lstTestGPSIterator.next();
            Double lat = null, lng = null;
            try {
                lat = Double.parseDouble(oJson.getString("latitude"));
                lng = Double.parseDouble(oJson.getString("longitude"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (lat != null && lng != null) {
                // Shifting the current point into the previous one gives the bearing used for the
                // replay camera.
                prevposOfTestGPS = posOfTestGPS;
                posOfTestGPS = new LatLng(lat, lng);
                updateMyPosition();
            }

        }
    }

    /**
     * Throttle state for checkFrontMarksInDrive: where and when the last item scan ran.
     */
    public LatLng check_front_marks_in_drive_pos = null;
    public long check_front_marks_in_drive_time = 0;

    /**
     * Creates the four-frame animated marker at myPosition once, flat and anchored at its centre;
     * after that it only moves it. In both cases it rotates the marker by the angle
     * GPSHelper.getRag gives for mLatLngDriveFocus and myPosition, then raises it above the other
     * markers.
     */
    private void setPointMarker() {
        if (markerPoint == null) {
            ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point0));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
            giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));

            markerPoint = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(myPosition).setFlat(true).draggable(false)
                    .icons(giflist)
                    .period(5));
            markerPoint.setRotateAngle(GPSHelper.getRag(mLatLngDriveFocus, myPosition));//设置markerPoint旋转角度
        } else {

            markerPoint.setRotateAngle(GPSHelper.getRag(mLatLngDriveFocus, myPosition));
            markerPoint.setPosition(myPosition);
        }
        markerPoint.setToTop();
    }

    private void showPoint() {
        // The marker is created or positioned only when it goes from hidden to shown; while
        // already shown, a call only keeps the flag set.
        if (!isShowPoint) {
            setPointMarker();
            markerPoint.setVisible(true);
        }
        isShowPoint = true;
    }

    private void hidePoint() {
        // Hides the marker without removing it, so a later showPoint reuses it through
        // setPointMarker.
        if (isShowPoint && markerPoint != null) {
            markerPoint.setVisible(false);
        }
        isShowPoint = false;
    }

    public Marker markMyDirection;
    private Marker markerPoint;
    private boolean isShowPoint = false;
    /**
     * Last touch time copied from BaseActivity.mTouchTime; 0 means no touch has been recorded,
     * which stops hintDriveMode from entering driving mode.
     */
    Long touch_time = 0l;

    public void updateMyPositionOnDriveMode() {
        // Does nothing outside mode 2004 or when there is neither a fix nor a replay point. The
        // position comes from the latest AMap fix, or from the replay point when there is no fix;
        // in that case bearing and hasBearing default to 0 and false. The method then places the
        // markers, shows the speed, runs two throttled checks and steers the camera for the
        // sub-mode.
        if (Local.G_MODE == 2004) {
            if (aMap == null)
                aMap = Local.G_MAP_MGR.aMap;
            AMapLocation aMapLocation = Local.G_MAP_MGR.aMapLocation;
            if (aMapLocation == null && posOfTestGPS == null)
                return;
            float fBearing = aMapLocation != null ? aMapLocation.getBearing() : 0f;
            boolean has_bear = aMapLocation != null && aMapLocation.hasBearing();
            myPosition = aMapLocation != null
                    ? new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())
                    : posOfTestGPS;
            // 沿路行驶且驾驶信息布局可见时显示动画点
            if (Local.mDriveSubMode == 0 && viewDriver != null && viewDriver.getVisibility() == View.VISIBLE) {
                // The animated point shows only in along-the-road mode while the driving panel is
                // visible, which is while an announced item is on screen.
                showPoint();
            } else {
                hidePoint();
            }
            if (markMyDirection == null) {
                MarkerOptions markImageOption = new MarkerOptions();
                markImageOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_direction));
                markImageOption.anchor(0.5f, 0.5f).position(myPosition)
                        .setFlat(true).draggable(false);
                markMyDirection = aMap.addMarker(markImageOption);
            } else {
                // The icon is set again on each update, along with the position.
                markMyDirection.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_direction));
                markMyDirection.setPosition(myPosition);
            }
            if (isShowPoint) {
                setPointMarker();
            }
            if (aMapLocation != null || bOpenGPSTest) {
                float speed = aMapLocation != null ? aMapLocation.getSpeed() : 0f;
                // Fixes slower than 1 m/s count as stationary; for example, 0.7 m/s shows 0 km/h.
                if (speed < 1.0f)
                    speed = 0.0f;
                if (bOpenGPSTest) {
                    // Replay reports a random speed in [0, 6.6) m/s, forced to 0 once the watchdog
                    // count passes 20.
                    speed = (float) (6.6f * Math.random());
                    if (countZeroSpeed > 20)
                        speed = 0.0f;
                }
                try {
                    Local.G_FRAG_MAIN.setSpeed(speed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LatLng l0 = null;
                if (bOpenGPSTest && (posOfTestGPS != null)) {
                    l0 = posOfTestGPS;
                } else {
                    l0 = AMapUtil.convertToLatLng(aMapLocation);
                }
                if (check_if_need_refresh_in_drive_pos == null) {
                    check_if_need_refresh_in_drive_pos = user.getCenterLatLng();
                }
                if (check_if_need_refresh_in_drive_time == 0) {
                    // Setting the time 19 s in the past makes the first 5 s check pass at once: on
                    // the first call the elapsed time is about 19000 ms, so the distance is
                    // compared with the map centre right away.
                    check_if_need_refresh_in_drive_time = System.currentTimeMillis() - 19000;
                }
                // At most once every 5 s, a move of more than 800 m from the last refresh point,
                // or having no reference point, broadcasts "refresh" and makes l0 the new
                // reference. For example, 950 m after 6 s refreshes, while 950 m after 3 s waits.
                if (5000 < System.currentTimeMillis()
                        - check_if_need_refresh_in_drive_time) {
                    if (check_if_need_refresh_in_drive_pos == null
                            || 800 < AMapUtils.calculateLineDistance(l0, check_if_need_refresh_in_drive_pos)) {
                        //判断移动距离大于800m重新加载地图contentView
                        check_if_need_refresh_in_drive_time = System
                                .currentTimeMillis();
                        check_if_need_refresh_in_drive_pos = l0;
                        Intent intent = new Intent();
                        intent.setAction("refresh");
                        mContext.sendBroadcast(intent);
                    }
                }
                if (check_front_marks_in_drive_pos == null) {
                    check_front_marks_in_drive_pos = user.getCenterLatLng();
                }
                if (check_front_marks_in_drive_time == 0) {
                    check_front_marks_in_drive_time = System.currentTimeMillis() - 19000;
                }
                // The item scan runs at most once a second, only while no announcement panel is
                // showing, and only after a move of more than 200 m; replay skips the distance
                // test. At speed 0 the reference still moves to l0, but no scan runs.
                if (isShowDriveBottom == false && 1000 < System.currentTimeMillis() - check_front_marks_in_drive_time) {
                    if (bOpenGPSTest || check_front_marks_in_drive_pos == null || 200 < AMapUtils.calculateLineDistance(l0, check_front_marks_in_drive_pos)) {
                        check_front_marks_in_drive_time = System
                                .currentTimeMillis();
                        check_front_marks_in_drive_pos = l0;
                        if (speed > 0)
                            checkFrontMarksInDrive(l0, fBearing);
                    }
                }

                // Only along-the-road mode sets the direction marker's position and visibility
                // again here.
                if (Local.mDriveSubMode == 0) {//显示当前位置
                    markMyDirection.setPosition(myPosition);
                    if (!markMyDirection.isVisible()) {
                        markMyDirection.setVisible(true);
                    }
                }

                // This bearing comes only from the two newest replay points; it stays 0 until both
                // exist and is used only when replaying.
                float bearing = 0;//方位角
                if (prevposOfTestGPS != null && posOfTestGPS != null) {
                    bearing = GPSHelper.getRag(posOfTestGPS, prevposOfTestGPS);//根据当前位置与上一位置计算方位角
                }
                // In along-the-road mode, replay turns the camera to 180 minus the replay bearing,
                // while real fixes use the device bearing only when one is reported; both tilt to
                // 25°. North-up uses bearing 0 and no tilt. Each branch centres the camera on l0.
                if (bOpenGPSTest) {
                    if (Local.G_MODE == 2004) {//驾驶模式
                        if (Local.mDriveSubMode == 0) {//沿路行驶
                            doMapCamera(true, 180 - bearing, 25f, l0);
                        } else if (Local.mDriveSubMode == 1) {//上北行驶
                            doMapCamera(true, 0, 0f, l0);
                        }
                    }
                } else {
                    if (Local.G_MODE == 2004) {
                        if (Local.mDriveSubMode == 0) {//沿路行驶
                            doMapCamera(has_bear, fBearing, 25f, l0);
                        } else if (Local.mDriveSubMode == 1) {//上北行驶
                            doMapCamera(true, 0, 0f, l0);
                        }
                    }
                }
            }
        }
    }

    public void updateMyPosition() {
        // Runs for each new position, including every replay tick, and does nothing when there is
        // neither a fix nor replay. It derives a speed, picks up the last touch time and whether
        // GPS is on, lets hintDriveMode decide about entering driving mode, then updates the
        // driving visuals when the mode is 2004.
        AMapLocation aMapLocation = Local.G_MAP_MGR.aMapLocation;
        if (aMapLocation != null || bOpenGPSTest) {
            float speed = 0;
            if (aMapLocation != null) {
                speed = aMapLocation.getSpeed();
                if (speed < 1.0f)
                    speed = 0.0f;
            }

            if (bOpenGPSTest) {
                test_counter = test_counter + 1;
                speed = (float) (6.6f * Math.random());
                if (countZeroSpeed > 20)
                    speed = 0.0f;
            }
            // When BaseActivity has no touch time, the previous value carries over.
            if (BaseActivity.mTouchTime != null) {
                touch_time = BaseActivity.mTouchTime;
            }

            boolean is_gps = false;

            try {
                // If reading the GPS setting fails, is_gps stays false.
                is_gps = GPSHelper.isOPen(mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
            hintDriveMode(touch_time, is_gps, speed, bOpenGPSTest);
            if (2004 == Local.G_MODE) {
                updateMyPositionOnDriveMode();
            }
        }
    }

    private int test_counter = 0;
    private long check_if_need_refresh_in_drive_time = 0;
    private LatLng check_if_need_refresh_in_drive_pos = null;
    private ItemMovie nowPlayingItem;
    private LatLng mLatLngDriveFocus;

    /**
     * Speeds are in m/s; at or below 2 (7.2 km/h) the method returns unless replaying, and it also
     * returns when already driving. In modes 2001 to 2003 it enters driving only if a touch was
     * recorded and more than 10 s ago. For example, at 5 m/s in mode 2002 with the last touch 12 s
     * ago, intoDriver runs; with a touch 4 s ago it does not. Any call that passes the early
     * returns restarts the watchdog.
     */
    public void hintDriveMode(Long touch_time, boolean is_gps, float speed, boolean test) {

        MyLog.d(TAG, "hintDriveMode in touch_time:" + touch_time
                + "|is_gps:" + is_gps + "|test:" + test + "|mode:" + Local.G_MODE);
        hintZeroSpeed(speed);

        MyLog.d(TAG, "hintDriveMode in 1");
        if (speed <= 2 && !test) {
            return;
        }
        MyLog.d(TAG, "hintDriveMode in 2");
        if (Local.G_MODE == 2004) {
            MyLog.d(TAG, "aleady in G_MODE_DRIVE");
            return;
        }
        MyLog.d(TAG, "hintDriveMode in 3");
        MyLog.d(TAG, "hint if in G_MODE_DRIVE & touch_time=" + touch_time
                + "&currentTimeMillis-touch_time="
                + (System.currentTimeMillis() - touch_time)
                + ";System.currentTimeMillis()="
                + System.currentTimeMillis());
        if (Local.G_MODE == 2002 || Local.G_MODE == 2001
                || Local.G_MODE == 2003) {
            MyLog.d(TAG, "hintDriveMode in 4");

            // A touch_time of 0 means no touch has been recorded, which blocks automatic entry.
            if (touch_time != 0
                    && System.currentTimeMillis() - touch_time > 10000) {
                MyLog.d(TAG, "hintDriveMode in 5");
                try {
                    intoDriver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        startCountZeroSpeed();
    }

    public void hintZeroSpeed(float speed) {
        // Only in driving mode: a speed above 2 m/s resets the count, so the watchdog exits after
        // about 35 s without such a reading.
        if (Local.G_MODE == 2004) {
            if (speed > 2) {
                countZeroSpeed = 0;
            }
        }
    }

    //检查前方静态拍客展示
    public void checkFrontMarksInDrive(LatLng pos, float bearing) {
        // Requires driving mode, a position and no pending refresh. It looks for the nearest item
        // between 200 m and 2 km whose direction from pos is within 45° of bearing, falling back
        // to 60°. Items already announced, items without GPS, and items for which
        // Local.isOppositeDirection holds are skipped. The chosen item is flagged as announced and
        // passed to showItem.
        if (Local.G_MODE != 2004)
            return;
        if (pos == null)
            return;
        if (!isRefresh)
            return;
        float min_dis = 200f;
        float max_dis = 2000f, dis_item;
        float bearing_relative;
        float bearing_45 = 45f;//判断为同向信息夹角范围
        float bearing_60 = 60f;//判断为侧向信息夹角范围
        int min_idx = -1, min_idx_45 = -1, min_idx_60 = -1;//相应范围的最近信息
        int count = 0;
        float min_dis_45 = max_dis, min_dis_60 = max_dis;
        if (linkedPMList != null)
            count = linkedPMList.size();
        ItemMovie item;
        Marker m;
        for (int i = 0; i < count; i++) {
            m = null;
            item = (ItemMovie) linkedPMList.get(i);
            if (item.marker != null)
                m = item.marker;
            bearing_relative = GPSHelper.getRag(item.gps, pos);
            // Opposite items are skipped before their highlight is reset, so they keep whatever
            // icon they had.
            if (Local.isOppositeDirection(bearing_relative, item.fBearing)) {//如果与当前方向相反
                continue;
            }
            // Items still highlighted from an earlier announcement get their normal icon back
            // during the scan.
            if (item.mark_sel) {
                item.mark_sel = false;
                View view = (View) item.getIconView(mContext, false, null);
                if (m != null) {
                    m.setIcon(BitmapDescriptorFactory.fromView(view));
                }
            }
            if (item.bMarkerTTSPlayed)
                continue;
            if (item.gps == null)
                continue;
            dis_item = AMapUtils.calculateLineDistance(pos, item.gps);
            if (dis_item > max_dis) {
                continue;
            }
            // Items closer than 200 m are ignored, so one at 150 m is skipped while one at 250 m
            // can be chosen.
            if (dis_item < min_dis)
                continue;

            // The three comparisons cover wrap-around at 0/360. For example, with bearing 350 and
            // relative 10, |10 + 360 − 350| = 20 ≤ 45, so the item counts as ahead.
            bearing_relative = 360 - GPSHelper.getRag(item.gps, pos);//根据信息点与当前位置计算相对方位角

            //前方45°范围内最近的信息
            if ((Math.abs(bearing_relative - bearing) <= bearing_45 * 1 ||
                    Math.abs(bearing_relative + 360 - bearing) <= bearing_45 * 1 ||
                    Math.abs(bearing + 360 - bearing_relative) <= bearing_45 * 1) && dis_item < min_dis_45) {
                min_dis_45 = dis_item;
                min_idx_45 = i;
            }
            //前方60°范围内最近的信息
            if ((Math.abs(bearing_relative - bearing) <= bearing_60 * 1 ||
                    Math.abs(bearing_relative + 360 - bearing) <= bearing_60 * 1 ||
                    Math.abs(bearing + 360 - bearing_relative) <= bearing_60 * 1) && dis_item < min_dis_60) {
                min_dis_60 = dis_item;
                min_idx_60 = i;
            }
        }
        //根据视野角度，判断需要播报哪个拍客信息
        if (min_idx_45 != -1) {
            min_idx = min_idx_45;
        } else if (min_idx_60 != -1) {
            min_idx = min_idx_60;
        }
        if (min_idx != -1) {
            item = (ItemMovie) linkedPMList.get(min_idx);
            // The flag is set before showItem runs, so the item is not offered again even if
            // showItem speaks nothing.
            item.bMarkerTTSPlayed = true;//标记播报过不再播报
            showItem(bearing, pos, item);//播报信息
        }
    }

    /**
     * Makes up to three separate camera moves: bearing only when has_bear is set and the value
     * differs, tilt when it differs, and centre when l0 is given; zoom is never changed here.
     */
    void doMapCamera(boolean has_bear, float nBearking, float tilt, LatLng l0) {
        if (has_bear && aMap.getCameraPosition().bearing != nBearking)
            aMap.moveCamera(CameraUpdateFactory.changeBearing(nBearking));
        if (aMap.getCameraPosition().tilt != tilt)
            aMap.moveCamera(CameraUpdateFactory.changeTilt(tilt));
        if (l0 != null)
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(l0));
    }

    TextView textViewDirection, textViewRS;
    TextViewDesc textViewTM;
    TextView textViewASpeed;
    public View viewDriver;
    ImageView imageViewPreview;

    //播放信息（数据加载）
    public void showItem(float bearing, LatLng pos,
                         ItemMovie item) {
        // An item that is in linkedList and already highlighted is not repeated. Otherwise it is
        // highlighted, and if it is in that list its marker gets the selected icon. For
        // ItemSmallPM entries with nRT 1 or 2, a sentence of position, distance, road text, travel
        // direction and average speed is spoken, the animated point turns toward the item, and the
        // driving panel is filled and shown for 30 s.
        Boolean bIsOnMap = false;
        if (linkedList.contains(item)) {
            bIsOnMap = true;
        }
        Boolean bSpeaking = false;
        if (bIsOnMap) {
            if (!item.mark_sel) {
                bSpeaking = true;
            }
        } else {
            bSpeaking = true;
        }
        if (item != null && bSpeaking && mContext != null) {//播放信息
            item.mark_sel = true;//当前播放拍客
            View view;
            if (bIsOnMap) {
                view = item.getIconView(mContext, true, "LIG");
                item.marker.setIcon(BitmapDescriptorFactory.fromView(view));
            }

            try {
                ItemSmallPM info_item = ((ItemSmallPM) item);
                if (info_item != null) {
                    JSONObject oJson = info_item.jsData;
                    int nRT = info_item.nRT;
                    float fBearing = 0;
                    if (nRT == 1 || nRT == 2) {
                        // A missing "rs", "as", "is" or "t" key throws JSONException, which is
                        // caught below, and the spoken text and panel contents that follow are
                        // skipped.
                        String rs = "，" + oJson.getString("rs") + "，";
                        String as = oJson.getDouble("as") + "";
                        LatLng gps = info_item.gps;
                        if (gps == null)
                            return;
                        // The focus sets the rotation of markerPoint until
                        // setVisibilityToBottom(View.GONE) clears it.
                        mLatLngDriveFocus = gps;
                        fBearing = 360 - GPSHelper.getRag(gps, pos);//根据信息点与当前位置计算相对方位角
                        String position = "距离";
                        // Within 15° either way, with wrap-around, the sentence opens with "前方"
                        // instead of "距离".
                        if (Math.abs(fBearing - bearing) <= 15 * 1 || Math.abs(fBearing + 360 - bearing) <= 15 * 1 || Math.abs(bearing + 360 - fBearing) <= 15 * 1) {
                            position = "前方";
                        }
                        String speak,speak1;
                        speak1 = Local.speedString(as);
                        // Local.speedString must return an integer string here, or parseInt throws
                        // NumberFormatException. Above 80 a fixed phrase is spoken. Below 10, the
                        // "is" value is used when it is above 10; otherwise another fixed phrase
                        // is used. Any other value is spoken as the number plus "公里"; for example
                        // 45 becomes "45公里".
                        if (Integer.parseInt(speak1)>80){
                            speak1 = "超过八十公里";//超过相应值播放固定语音
                        }else if (Integer.parseInt(speak1)<10){
                            if (oJson.getDouble("is") > 10){
                                speak1 = Local.speedString(oJson.getDouble("is") + "")+"公里";
                            }else{
                                speak1 = "低于十公里";
                            }
                        }else {
                            speak1 = speak1+"公里";
                        }

                        speak = position + Local.getDescDis2(info_item.gps, pos) + rs +
                                getResources().getString(Local.getDirectionByBearing(info_item.fBearing)) +
                                "，平均车速" + speak1;
                        XunFeiVoiceUtils.getInstance(mContext).playText(speak);
                        showPoint();
                        nowPlayingItem = item;
                        // Shows the panel and arms its 30 s auto-hide.
                        setVisibilityToBottom(View.VISIBLE);//布局显示及固定时间隐藏
                        String tm = item.jsData.getString("t");
                        String desc = Local.getDesc(tm, item.gps, pos);
                        textViewASpeed.setText(Local.speedString(as));
                        textViewTM.setTextEx(desc);

                        textViewDirection.setText(Local.getDirectionByBearing(item.fBearing));
                        textViewRS.setText(((ItemSmallPM) item).rs);
                        ImageLoader.getInstance().displayImage(item.strImgUrl, imageViewPreview, options);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Preview image options: the same fallback drawable for an empty URI and for a failure,
     * caching in memory and on disk, and RGB_565 decoding.
     */
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // User, context and the shared AMap are read before inflating, because initLayout and the
        // later map calls use them.
        mContext = this.getActivity();
        user = Deeper.getInstance().mUser;
        aMap = Local.G_MAP_MGR.aMap;
        if (!Local.G_IS_TEST_VERSION) {
            bOpenGPSTest = false;
        }
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.alert_btn_right_pressed)
                .showImageOnFail(R.drawable.alert_btn_right_pressed)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        View view = inflater.inflate(R.layout.f_main, null);
        initLayout(view);
        return view;
    }

    public View layoutLoading;

    private Handler handler_visibility;
    public Runnable runnable_visibility;

    /**
     * With VISIBLE, it posts a new runnable that calls this method with GONE after 30 s, marks the
     * panel as shown and shows the point. With GONE, it clears the focus, gives the playing item
     * its normal icon again, hides the point and clears the flag. Any other value only sets the
     * view's visibility.
     */
    public void setVisibilityToBottom(int visibility) {
        if (visibility == View.VISIBLE) {
            runnable_visibility = new Runnable() {
                @Override
                public void run() {
                    setVisibilityToBottom(View.GONE);
                }
            };
            if (handler_visibility == null) {
                handler_visibility = new Handler();
            }
            handler_visibility.postDelayed(runnable_visibility, 30000);
            isShowDriveBottom = true;
            showPoint();
        } else if (visibility == View.GONE) {
            mLatLngDriveFocus = null;
            ItemMovie item = null;
            View view = null;
            if (nowPlayingItem != null) {
                item = nowPlayingItem;
            }
            if (item != null) {
                item.mark_sel = false;
                view = (View) item.getIconView(mContext, false, null);
                Marker m = null;
                if (item.marker != null) {
                    m = item.marker;
                }
                if (m != null) {
                    m.setIcon(BitmapDescriptorFactory.fromView(view));
                }
            }
            hidePoint();
            isShowDriveBottom = false;
        }
        viewDriver.setVisibility(visibility);
    }

    /**
     * While true, updateMyPositionOnDriveMode skips the item scan, so only one announcement is on
     * screen at a time.
     */
    private boolean isShowDriveBottom = false;

    private void intoDriver() {
        // Enters driving only with the app in the foreground and a located city that matches the
        // selected one. It sets mode 2004, redraws the service items for that mode, hides the
        // panel container and the zoom and locate controls, and shows the direction button and
        // speed panel. It then zooms to 16 on the user's centre, selects along-the-road mode and
        // broadcasts "refresh".
        if (Local.G_ISBACK) {
            return;// 在后台时不跳转
        }
        if (user.getLocatedCity() == null)// 当前城市为空不跳转
            return;
        if (user.getLocatedCity() == null || user.getLocatedCity().equals(user.getSelectedCity())) {

            Toast.makeText(mContext, "进入驾驶模式", Toast.LENGTH_SHORT).show();
            isShowDriveBottom = false;
            Local.G_MODE = 2004;
            linkedList = LocationChangeService.LightList;
            linkedPMList = LocationChangeService.PMList;
            Local.G_MAP_MGR.showMapItems(linkedList, 2004, false);
            fragmentLayout.setVisibility(View.GONE);
            ib_pm.setSelected(false);
            ib_light.setSelected(true);
            ib_add.setVisibility(View.GONE);
            ib_plus.setVisibility(View.GONE);

            ib_cursor.setVisibility(View.GONE);
            ib_cursor_city.setVisibility(View.GONE);

            ib_direction.setVisibility(View.VISIBLE);
            view_speed.setVisibility(View.VISIBLE);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    user.getCenterLatLng(), 16));
            ((ImageButton) btnDirection).setImageResource(R.drawable.ic_cursor_drive_n);
            onDriveSubModeGo(0); // 模拟驾驶模式：沿路行驶
            Intent intent = new Intent();
            intent.setAction("refresh");
            mContext.sendBroadcast(intent);
        }
    }

    // 退出驾驶模式所调用的操作,并重新加载当前视图
    public void outDriver() {
        // Does nothing unless the mode is 2004, and it always returns to mode 2003 rather than the
        // tab used before. It restores the toolbar, removes both drive markers, resets the camera
        // to north-up and flat, stops the watchdog, zooms to 15 and clears the overlays. Then it
        // broadcasts "refresh", redraws the position marker and stamps the touch time, so
        // hintDriveMode waits more than 10 s before it can enter driving again.
        if (Local.G_MODE == 2004) {
            Toast.makeText(mContext, "退出驾驶模式", Toast.LENGTH_SHORT).show();
            isShowDriveBottom = false;
            Local.G_MODE = 2003;

            viewDriver.setVisibility(View.GONE);
            fragmentLayout.setVisibility(View.VISIBLE);
            ib_add.setVisibility(View.VISIBLE);
            ib_plus.setVisibility(View.VISIBLE);
            setIBCityName();
            ib_direction.setVisibility(View.GONE);
            view_speed.setVisibility(View.GONE);

            if (markMyDirection != null) {
                markMyDirection.remove();
            }
            markMyDirection = null;

            if (markerPoint != null) {
                markerPoint.remove();
            }
            markerPoint = null;
            doMapCamera(true, 0, 0f, AMapUtil.convertToLatLng(Local.G_MAP_MGR.aMapLocation));

            stopCountZeroSpeed();

            // This move comes after the camera reset, so the view ends at zoom 15 centred on the
            // user's saved centre rather than on the last fix.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    user.getCenterLatLng(), 15));
            /* 移除所有覆盖物*/
            aMap.clear();
            Local.G_MAP_MGR.markMyPos = null;
            Intent intent = new Intent();
            intent.setAction("refresh");
            mContext.sendBroadcast(intent);

            try {
                Local.G_MAP_MGR.showMyPosition(user.getLocatedCityGPS(), 0);//在非驾驶模式添加我的位置覆盖物
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseActivity.mTouchTime = System.currentTimeMillis();

        }
    }

    /**
     * References to LocationChangeService.LightList and PMList, taken again on entry to driving
     * and after a load in driving mode; linkedList is what showMapItems draws, and linkedPMList is
     * what the item scan walks.
     */
    LinkedList<Item> linkedList;
    LinkedList<Item> linkedPMList;

}
