/*
 * Hosts the form for adding a new subscription or editing an existing one, switching between a
 * place fragment and a route fragment. The caller's extras set the starting state: address picks
 * the tab, action "write" turns on edit mode with the bean from data, and list carries existing
 * routes for the duplicate check. Saving a place reads the fragment's JSON at once and posts it.
 * Saving a route asks the route fragment for its GPS points; the answer comes back through
 * callback, which adds them as cusgps and posts. postData sends to the edit or add endpoint
 * depending on whether a bean was passed in.
 */
package com.belroria.lutu.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.SubscribeBean;
import com.belroria.lutu.fragment.FSubscribeAddress;
import com.belroria.lutu.fragment.FSubscribeRoad;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.RoadSubscribeUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.altalin.utils.ToastUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或编辑订阅
 */
public class ActivitySubscribeAdd extends BaseActivity implements
        OnClickListener, RoadSubscribeUtil.JsonArrayCallback {

    private Context mContext;
    private FSubscribeAddress fSubscribeAddress;
    private FSubscribeRoad fSubscribeRoad;
    private boolean isAddress;
    private View layoutLoading;
    /**
     * Non-null only in edit mode; its presence also picks the edit endpoint in postData, and it is
     * handed to the fragment as its data argument.
     */
    private SubscribeBean subscribeBean;
    private String TAG = "ActivitySubscribeAdd";
    /**
     * Request body built by the active fragment; onClick, callback, postData and isRepeatRoad all
     * share it.
     */
    private JSONObject postJson;
    /**
     * True in edit mode; edits skip the duplicate-route check in callback.
     */
    private boolean isUpdate;
    /**
     * Existing routes from the list extra; null when the caller passed none.
     */
    private ArrayList<SubscribeBean> subscribeBeanArrayList;
    private TextView tv_title;
    private RadioButton radio_address;
    private RadioButton radio_road;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_add);
        mContext = this;
        fragmentManager = getSupportFragmentManager();
        isAddress = getIntent().getBooleanExtra("address", true);
        String action = getIntent().getStringExtra("action");
        radio_address = (RadioButton) findViewById(R.id.radio_address);
        radio_road = (RadioButton) findViewById(R.id.radio_road);
        tv_title = (TextView) findViewById(R.id.tv_title);
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.GONE);
        isUpdate = false;
        // Edit mode rebuilds the bean's gpsList as a LinkedList from the separate data_gps_list
        // extra, disables the other type's radio and hides the group, so the subscription type
        // cannot change while editing.
        if (action != null && action.equals("write")) {
            isUpdate = true;
            subscribeBean = getIntent().getParcelableExtra("data");
            ArrayList<String> arrayList = getIntent()
                    .getStringArrayListExtra("data_gps_list");
            LinkedList<String> linkedList = new LinkedList<String>();
            linkedList.addAll(arrayList);
            subscribeBean.gpsList = linkedList;
            if (isAddress) {
                radio_road.setEnabled(false);
            } else {
                radio_address.setEnabled(false);
            }
            tv_title.setText("编辑订阅");
            findViewById(R.id.rg_subscribe).setVisibility(View.GONE);
        }
        radio_address.setOnClickListener(this);
        radio_road.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_saved).setOnClickListener(this);
        subscribeBeanArrayList = getIntent().getParcelableArrayListExtra("list");
        // Runs here to show the starting tab; the radio clicks call it again after setting
        // isAddress.
        selectFragment();
    }


    /**
     * Set in onCreate before selectFragment first uses it.
     */
    public FragmentManager fragmentManager;

    private void selectFragment() {

        if (isAddress) {
            radio_address.setChecked(true);
            radio_road.setChecked(false);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Each fragment is created once and afterwards only hidden or shown, so input typed in
            // one tab survives switching to the other.
            if (fSubscribeRoad != null) {
                transaction.hide(fSubscribeRoad);
            }
            if (fSubscribeAddress == null) {
                fSubscribeAddress = new FSubscribeAddress();
                transaction.add(R.id.fragmentLayout, fSubscribeAddress);
            } else {
                transaction.show(fSubscribeAddress);
            }
            // In edit mode the bean is passed as the data argument on every call, not only the
            // first.
            if (subscribeBean != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", subscribeBean);
                fSubscribeAddress.setArguments(bundle);
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved.
            transaction.commitAllowingStateLoss();
        } else {
            radio_address.setChecked(false);
            radio_road.setChecked(true);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fSubscribeAddress != null) {
                transaction.hide(fSubscribeAddress);
            }
            if (fSubscribeRoad == null) {
                fSubscribeRoad = new FSubscribeRoad();
                transaction.add(R.id.fragmentLayout, fSubscribeRoad);
            } else {
                transaction.show(fSubscribeRoad);
            }
            if (subscribeBean != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", subscribeBean);
                fSubscribeRoad.setArguments(bundle);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.radio_address:
                isAddress = true;
                selectFragment();
                break;
            case R.id.radio_road:
                isAddress = false;
                selectFragment();
                break;
            case R.id.tv_saved:
                // Each path below hides this loading layout again: postData's onFinish, the else
                // branch, or callback.
                layoutLoading.setVisibility(View.VISIBLE);
                if (isAddress) {
                    // A null from getSaveData means there is nothing to send; while editing, that
                    // closes the screen, and otherwise the user stays on the form.
                    postJson = fSubscribeAddress.getSaveData();

                    if (subscribeBean != null && postJson == null) {
                        finish();
                    }
                    if (postJson != null) {
                        postData();
                    } else {
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else {
                    // Route saving is asynchronous: the fragment works out the route and reports
                    // back through callback.
                    fSubscribeRoad.getRouteGPS(this);
                }
                break;

            default:
                break;
        }
    }

    private void postData() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        HttpEntity httpEntity = null;
        try {
            httpEntity = new StringEntity(postJson.toString(), "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String url;
        // Edits go to the same endpoint the list screen uses for updates; a new subscription goes
        // to the add endpoint.
        if (subscribeBean != null) {
            url = "http://api.example/subtraffic";
        } else {
            url = "http://api.example/addsubtraffic";
        }
        httpClient.post(this, url, httpEntity,
                "application/x-www-form-urlencoded",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // optInt defaults to -1, so a reply without result counts as a failure.
                        if (response.optInt("result", -1) == 0) {//0=成功
                            ToastUtil.show(mContext, "保存成功");
                            finish();
                        } else {
                            ToastUtil.show(mContext, "保存失败：" + response.optString("msg", ""));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error,
                                          JSONObject errorResponse) {
                        super.onFailure(error, errorResponse);
                        if (error != null) {
                            error.printStackTrace();
                        }
                        if (errorResponse != null) {
                            MyLog.e(TAG, "onFailure:" + errorResponse.toString());
                        }
                        ToastUtil.show(mContext, "保存失败");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        layoutLoading.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void callback(boolean isSmall, List<String> route, List symbolPointsBlocks, JSONArray json) {
        // The route points arrive as json and are sent as cusgps; the other callback arguments are
        // not used.
        postJson = fSubscribeRoad.getSaveData();
        if (postJson == null) {
            layoutLoading.setVisibility(View.GONE);
            return;
        }
        try {
            // If isNotChange is true, the route was not edited, so nothing is posted. The flag is
            // removed before posting so it is never sent; if the key is missing, getBoolean
            // throws, the stack trace prints and saving continues.
            if (postJson.getBoolean("isNotChange")) {
                ToastUtil.show(mContext, "没有修改！");
                finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson.remove("isNotChange");
        try {
            postJson.putOpt("cusgps", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (postJson != null) {
            // Edits skip the duplicate check; a new route is posted only if no existing route has
            // the same roadname.
            if (isUpdate || !isRepeatRoad()) {
                postData();
            } else {
                ToastUtil.show(mContext, "保存失败：已存在相同路线");
                layoutLoading.setVisibility(View.GONE);
            }
        }
    }

    private boolean isRepeatRoad() {
        // 从地址页进入时不会传入已有路线列表
        if (subscribeBeanArrayList == null) {
            return false;
        }
        // Compares the body's roadname with each existing bean's roadname and returns true at the
        // first match; for example, adding a second route with an existing route's name returns
        // true.
        for (int i = 0; i < subscribeBeanArrayList.size(); i++) {
            SubscribeBean subscribeBean = subscribeBeanArrayList.get(i);
            String roadname = postJson.optString("roadname", null);
            if (roadname.equals(subscribeBean.roadname)) {
                return true;
            }
        }
        return false;
    }


}
