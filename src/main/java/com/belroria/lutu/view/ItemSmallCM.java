/*
 * Builds an ItemMovie from a record with an "oid", start and end times, a "pg" array of point
 * strings split on "_", and a "res" array of images. The item's position is the last point, and
 * its bearing runs from the second-to-last point to the last. A JSONException at any step is
 * printed, and the fields after it keep their defaults. On the map it uses a car icon, with a
 * separate image when highlighted.
 */
package com.belroria.lutu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.GPSSpeed;
import com.belroria.lutu.entity.ItemDetailPic;
import com.belroria.lutu.utils.JsonUtils;

import java.util.LinkedList;

import org.altalin.utils.GPSHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSmallCM extends ItemMovie {

    public String oid;
    public long stime;
    public long etime;
    public LinkedList<GPSSpeed> lstGPS;
    public boolean isFilter = false;
    public String startAddress = null;
    public String endAddress = null;
    public LinkedList<ItemDetailPic> itemDetailPics = new LinkedList<>();

    public ItemSmallCM(JSONObject json, int idx2) {
        super(json, idx2);
        try {
            oid = json.getString("oid");
            stime = json.getLong("stime");
            etime = json.getLong("etime");
            JSONArray js = json.getJSONArray("pg");
            int iSize = js.length();
            // "pg" needs at least two entries. With fewer, get with a negative index throws
            // JSONException, so lstGPS and the images stay unset.
            gps = Local.getGPSLatLng((String) js.get(iSize - 1), "_");
            LatLng prev = Local.getGPSLatLng((String) js.get(iSize - 2), "_");
            fBearing = GPSHelper.getRag(prev, gps);
            lstGPS = JsonUtils.getLineList(js);
            JSONArray jsRes = json.getJSONArray("res");
            for (int j = 0; j < jsRes.length(); j++) {
                JSONObject jsImgItem = jsRes.getJSONObject(j);
                // Each image keeps its index in "res", its "tu" url and its full JSON object.
                ItemDetailPic itemPic = new ItemDetailPic(j,
                        jsImgItem.getString("tu"));
                itemPic.setJson(jsImgItem);
                itemDetailPics.add(itemPic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getIconView(Context c, boolean bHighLight, String gps) {
        View vw = LayoutInflater.from(c).inflate(R.layout.view_mark_car, null);
        if (bHighLight) {
            ImageView iv = (ImageView) vw.findViewById(R.id.imageViewMark);
            iv.setImageResource(R.drawable.ic_mark_car_sel);
        }
        return vw;
    }

}
