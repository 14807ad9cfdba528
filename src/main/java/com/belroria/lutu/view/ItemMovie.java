/*
 * Holds one map item: its JSON record, location, bearing, image url and attached Marker. It can be
 * built from JSON (image url from "tu"), copied from an ItemPm, or left empty. Items sort in
 * ascending order of the int distance set through setDistance. getIconView returns null here, and
 * subclasses return a real view.
 */
package com.belroria.lutu.view;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.imp.Item;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemMovie implements Item, Serializable, Comparable<ItemMovie> {
    public boolean bMarkerTTSPlayed;
    public boolean bLoadImg;
    public float fBearing;// 图片的拍摄角度，正北方向为0度，正东方向为90度，正南方向为180度，正西方向为270度
    public int nResID;
    public LatLng gps;//原始图片地理坐标，不准确
    public int nPos = -1;//在索引中的位置,road等
    public String strImgUrl, icon_title;
    public Marker marker;
    public int nMode;// 要道模式：0normal(全程觅踪),1select(指定点之间的导航)
    public int nIdx;// 对应的index中的位置
    public float dis;
    public int distance;
    public int drawable;
    public float fDisToCursor;
    public boolean bMoreClose;//mark类型为导览点时，判断是否在该点附近10，30米
    public boolean mark_sel;
    public JSONObject jsData;
    public ItemMovie(JSONObject json, int idx2) {
        bMoreClose = true;
        mark_sel = false;
        nIdx = idx2;
        icon_title = "none";
        jsData = json;
        bLoadImg = false;
        // optString gives an empty string when "tu" is absent.
        strImgUrl = json.optString("tu");
        bMarkerTTSPlayed = false;
    }

    public ItemMovie(ItemPm pm) {
        jsData = pm.json;
        gps = pm.gps;
        strImgUrl = pm.strImgUrl;
        fBearing = pm.fBearing;
    }

    public ItemMovie() {

    }

    /**
     * Formats the location as "latitude,longitude".
     */
    public String getGPSString() {
        return gps.latitude + "," + gps.longitude;
    }

    @Override
    public void addMarker(Marker m) {
        marker = m;
    }

    @Override
    public View getIconView(Context c, boolean bHighLight, String gps) {
        return null;
    }

    /**
     * Boxed so compareTo can use Integer.compareTo.
     */
    public Integer getDistance() {
        return distance;
    }

    public void setDistance(float dis) {
        // Truncates toward zero, so 12.9 is stored as 12.
        distance = (int) dis;
    }

    @Override
    public int compareTo(ItemMovie another) {
        // 按距离升序排列
        return getDistance().compareTo(another.getDistance());
    }

}
