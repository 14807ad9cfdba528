/*
 * Shows a map marker for an address passed in the intent, together with nearby items, on top of
 * BaseSubscribeInfoActivity. onCreate reads the gps and address extras. When gps is absent it uses
 * a ready list from the list extra; otherwise it asks a web service for items within radius 1500
 * of that location. The response is turned into itemPms, stored on the activity, and
 * setDataIntoView draws the items and then the address marker.
 */
package com.belroria.lutu.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.utils.DensityUtil;
import com.belroria.lutu.utils.ToastUtils;
import com.belroria.lutu.view.ItemSmallPM;

import java.util.ArrayList;
import java.util.MissingResourceException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订阅地址
 *
 */
public class ActivitySubscribeAddress extends BaseSubscribeInfoActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private String TAG = "ActivitySubscribeAddress";

    private LatLng gps = null;
    private String address = null;

    /**
     * The marker is added after the base class has handled the data, so it is drawn last.
     */
    public void setDataIntoView() {
        super.setDataIntoView();
        viewMarkerAddress();
    }

    /**
     * Without an address from the intent the marker has an empty label. Labels longer than 10
     * characters after trimming are cut to the first 10 characters plus "...". For example, a
     * 14-character address shows 10 characters and then "...".
     */
    public void viewMarkerAddress() {

        View vw = LayoutInflater.from(mContext).inflate(R.layout.view_marker_address, null);

        //创建一个MarkerOption对象，用来创建Marker
        if (address != null && address.trim().length() > 10) {
            address = address.substring(0, 10) + "...";
        }
        ((TextView) vw.findViewById(R.id.tv_address)).setText(address);

        MarkerOptions opt = null;
        if (vw != null) {
            // Anchor (0.5, 1) puts the bottom centre of the label view on the gps point; setToTop
            // keeps the marker above the item markers.
            opt = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(vw)).anchor(0.5f, 1f).position(gps).draggable(false);
            Marker marker = aMap.addMarker(opt);
            marker.setToTop();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // These base-class fields are set before onCreateView runs.
        page_num_set = 6;
        mViewpagerHeight = DensityUtil.dip2px(this, 205);
        onCreateView(savedInstanceState);
        String gps = null;
        //查询传递过来的intent是否包含附近查询的约定类型的参数
        try {
            gps = getIntent().getStringExtra("gps");
            String address = getIntent().getStringExtra("address");
            // The gps extra is split on a comma into a LatLng; a MissingResourceException here
            // falls back to reading the list extra.
            this.gps = Local.getGPSLatLng(gps, ",");
            this.address = address;
        } catch (MissingResourceException e) {
            //如果intent传递过来的gps参数不正确，就会抛出异常，在异常处理中，尝试获取list数据。
            try {
                itemPms = getIntent().getParcelableArrayListExtra("list");
            } catch (MissingResourceException e1) {
                //如果intent传递过来的list参数不正确，就会抛出异常,提示异常信息
                ToastUtils.showStringToast(this, "参数错误");
                finish();
            }
        }
        // The local gps string, not the parsed field, picks the path: null means list mode, a
        // value with a bracket is rejected with an error toast and the activity closes.
        if (gps == null) {
            //说明有list数据存在
            itemPms = getIntent().getParcelableArrayListExtra("list");
            setDataIntoView();
        } else if (!gps.contains("[")) {
            RequestParams params = new RequestParams();
            params.put("r", "1500");
            params.put("location", gps);
            postHttpDetailAddress(params);
        } else {
            ToastUtils.showStringToast(this, "参数错误");
            finish();
        }
    }

    private void postHttpDetailAddress(RequestParams requestParams) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(mContext, "http://if.auto.example/pmtraffic_redis", requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response.optInt("result") == 0) {
                    JSONArray items = response.optJSONArray("list");
                    // An empty list centres the map on gps at zoom 14 and shows the no-data state;
                    // the code still goes on to store an empty list and call setDataIntoView.
                    if (items == null || items.length() == 0) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gps, 14));
                        noneData();
                    }
                    ArrayList<ItemPm> itemPms = new ArrayList<>();
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject data = items.optJSONObject(i);
                        ItemSmallPM item = new ItemSmallPM(data, i);
                        // Items without a gps point are skipped, and each kept item is inserted at
                        // index 0, so the order is reversed: server items A, B, C become C, B, A.
                        if (item != null && item.gps != null)
                            itemPms.add(0, new ItemPm(item));
                    }
                    ActivitySubscribeAddress.this.itemPms = itemPms;
                    setDataIntoView();
                } else {
                    // On a non-zero result a toast appears only when the response has a msg field.
                    if (response.optString("msg", null) != null) {
                        ToastUtils.showStringToast(mContext, response.optString("msg", "操作出错"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                ToastUtils.showStringToast(mContext, "操作出错");
            }
        });
    }
}
