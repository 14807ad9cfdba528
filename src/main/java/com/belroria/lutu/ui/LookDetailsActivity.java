/*
 * Shows one planned route's time, distance, via text and congestion, together with the step list
 * for the chosen driving strategy, and can start navigation on it. Start builds an intent for
 * NavRealTimeActivity from the same extras. It then shows a progress dialog with a 10-second
 * timeout, hands the route to the RoutePlayUtil singleton registered as the AMapNavi listener, and
 * asks AppManager to finish NavMapActivity. If the dialog is still up when the timeout arrives, it
 * is hidden, the listener removed and RoutePlayUtil torn down. onPause cancels the timeout and
 * hides the dialog.
 */
package com.belroria.lutu.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.belroria.lutu.AppManager;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.LookDeatilsAdapter;
import com.belroria.lutu.entity.RouteLinePlanBean;
import com.belroria.lutu.utils.RoutePlayUtil;
import com.belroria.lutu.utils.ToastUtils;

/**
 * 查看路线详情界面
 * 可选择当前路线为导航路线
 *
 */
public class LookDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ListView listview;
    private TextView tv_tujing;

    private TextView tv_iscongestion;
    private TextView tv_driver_mode;
    private TextView tv_numkm;
    private TextView tv_time;
    private RelativeLayout rl_startnav;
    private ImageView iv_back;
    private Context mContext;
    private RouteLinePlanBean mRouteLinePlanBean;
    private LookDeatilsAdapter mAdapterDetail;
    private int type;
    private double start_latitude;
    private double start_longitude;
    private double end_latitude;
    private double end_longitude;
    private String end_address;
    private ProgressDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookdetails);
        mContext = this;
        // The bean may be absent; if so, the header text views keep their layout values.
        mRouteLinePlanBean = (RouteLinePlanBean) getIntent().getSerializableExtra("bean");// 获取当前路线的信息
        type = getIntent().getIntExtra("driver_type", 0);
        end_address = getIntent().getStringExtra("end_address");
        start_latitude = getIntent().getDoubleExtra("start_latitude", 0);
        start_longitude = getIntent().getDoubleExtra("start_longitude", 0);
        end_latitude = getIntent().getDoubleExtra("end_latitude", 0);
        end_longitude = getIntent().getDoubleExtra("end_longitude", 0);
        initView();
        if (mRouteLinePlanBean != null) {
            tv_time.setText(mRouteLinePlanBean.getTime());
            tv_numkm.setText(mRouteLinePlanBean.getKm());
            tv_tujing.setText(mRouteLinePlanBean.getByWay());
            String result = mRouteLinePlanBean.getCongestion();
            tv_iscongestion.setText(result);
            // Colour by exact text: green for the smooth value, yellow for light congestion, red
            // for any other value.
            if (result.equals("畅通")) {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_green));
            } else if (result.equals("轻度拥堵")) {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_yellow));
            } else {
                tv_iscongestion.setTextColor(getResources().getColor(R.color.nav_result_red));
            }
        }
        // The step list comes from a static list on NavMapActivity chosen by strategy: save money
        // uses list 3, short distance list 2, default list 1. Any other type leaves the adapter
        // null, so the list shows nothing.
        if (type == AMapNavi.DrivingSaveMoney) {
            mAdapterDetail = new LookDeatilsAdapter(this, NavMapActivity.naviGuideList3, end_address);
            tv_driver_mode.setText("最低收费");
        } else if (type == AMapNavi.DrivingShortDistance) {
            mAdapterDetail = new LookDeatilsAdapter(this, NavMapActivity.naviGuideList2, end_address);
            tv_driver_mode.setText("最短距离");
        } else if (type == AMapNavi.DrivingDefault) {
            mAdapterDetail = new LookDeatilsAdapter(this, NavMapActivity.naviGuideList1, end_address);
            tv_driver_mode.setText("最快速度");
        }
        listview.setAdapter(mAdapterDetail);
    }

    private void initView() {
        tv_tujing = (TextView) findViewById(R.id.tv_tujing);
        tv_iscongestion = (TextView) findViewById(R.id.tv_iscongestion);
        tv_driver_mode = (TextView) findViewById(R.id.tv_driver_mode);
        tv_numkm = (TextView) findViewById(R.id.tv_numkm);
        tv_time = (TextView) findViewById(R.id.tv_time);
        rl_startnav = (RelativeLayout) findViewById(R.id.rl_startnav);
        listview = (ListView) findViewById(R.id.listview);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_startnav.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;

        case R.id.rl_startnav:
            // This intent is not started here; it is passed to initRoute along with the strategy
            // and 0.
            Intent intent = new Intent(this, NavRealTimeActivity.class);
            intent.putExtra("driver_type", type);
            intent.putExtra("start_latitude", start_latitude);
            intent.putExtra("start_longitude", start_longitude);
            intent.putExtra("end_latitude", end_latitude);
            intent.putExtra("end_longitude", end_longitude);
            // The dialog and its timeout are armed before route setup begins.
            progressDialogShowing();
            RoutePlayUtil routePlayUtil = RoutePlayUtil.getInstance(this);
            routePlayUtil.initRoute(start_latitude, start_longitude, end_latitude, end_longitude, type, 0, intent);
            AMapNavi.getInstance(this).setAMapNaviListener(routePlayUtil);

            Class<NavMapActivity> clazz;
            try {
                // NavMapActivity is looked up by class name and AppManager is asked to finish it.
                clazz = (Class<NavMapActivity>) Class.forName("com.belroria.lutu.ui.NavMapActivity");
                AppManager.getAppManager().findFinishActivity(clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            break;

        default:
            break;
        }

    }

    public void progressDialogShowing() {
        // Queues message 1 for 10000 ms later on every call, then shows the dialog, creating it
        // first if needed.
        mHandler.sendEmptyMessageDelayed(1, 10000);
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
        // Not cancelable, so only progressDialogHide closes it.
        dialog.setCancelable(false);
    }

    public void progressDialogHide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // Dropping message 1 stops the timeout from firing after the screen is left.
        mHandler.removeMessages(1);
        progressDialogHide();
        super.onPause();
    }

    /**
     * Acts on any message, whatever its what, but only while the dialog is still showing;
     * otherwise it does nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (dialog != null && dialog.isShowing()) {
                progressDialogHide();
                ToastUtils.showStringToast(mContext, 3000, "网络连接不畅，请稍后再试");
                AMapNavi.getInstance(mContext).removeAMapNaviListener(RoutePlayUtil.getInstance(mContext));
                RoutePlayUtil.destory();
            }
        }
    };

}
