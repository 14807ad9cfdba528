/*
 * Holds one map point read from a JSON object and draws its marker icon. The constructor reads the
 * record type rt and, per type, builds the request body jsPost, the event code, the speeds, and
 * the position and bearing fields inherited from ItemMovie. getIconView later reads those fields
 * together with the global Local.G_MODE to choose a layout, a drawable and a background colour.
 * Types 1 and 2 get image and video markers, and type 3 gets a marker chosen by its event code.
 */
package com.belroria.lutu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;

import org.altalin.utils.GPSHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ItemSmallPM extends ItemMovie {
	public static String TAG = "ItemSmallPM";
	public int nRT, et, ah, pn;
	public double is, as = 0;
	public String jsPost, u, rs, t;
	public String mt;
	public boolean enable = true;

	public ItemSmallPM(JSONObject js, int mode) {
		super(js, mode);

		nRT = js.optInt("rt");
		// Type 1 posts a list of ids; with no ids array the single id is wrapped, so id "a1" gives
		// {"ids":["a1"]}.
		if (nRT == 1) {
			JSONArray jsid = js.optJSONArray("ids");
			if (jsid == null) {
				jsPost = "{\"ids\":[\"" + js.optString("id") + "\"]}";
			} else {
				jsPost = "{\"ids\":" + jsid.toString() + "}";
			}
			pn = js.optInt("pn");
		} else {
			jsPost = "{\"id\":\"" + js.optString("id") + "\"}";
			mt = js.optString("mt");
		}
		if (nRT == 3) {
			et = js.optInt("et");
		}

		// gps and fBearing are inherited fields; GPSHelper.getRag computes the bearing from two
		// points that are both parsed out of the same "g" string.
		String gstr = js.optString("g");
		gps = Local.getGPSLatLng(gstr, ",");
		LatLng gps_start = Local.getLastGPSLatLng(gstr, ",");
		fBearing = GPSHelper.getRag(gps, gps_start);

		// Other types keep is and as at 0.0, so speed-based code sees zero for them.
		if (nRT == 1 || nRT == 2) {
			is = js.optDouble("is");
			as = js.optDouble("as");
		}
		t = js.optString("t");
		rs = js.optString("rs");
		ah = js.optInt("ah");
		u = js.optString("u");
	}

	@Override
	@SuppressLint("InflateParams")
	public View getIconView(Context ctx, boolean bSel, String strGPS) {
		View vw = null;
		// Returns null for any G_MODE other than 2002, 2003 or 2004, and for type values the
		// chosen branch does not handle.
		if (Local.G_MODE == 2002) {
			vw = LayoutInflater.from(ctx).inflate(R.layout.view_mark_pm, null);
			if (nRT == 1) {
				((ImageView) vw.findViewById(R.id.imageViewMark)).setImageResource(bSel ? R.drawable.ic_mark_pm_image_sel : R.drawable.ic_mark_pm_image);
			} else if (nRT == 2) {
				((ImageView) vw.findViewById(R.id.imageViewMark)).setImageResource(bSel ? R.drawable.ic_mark_pm_video_sel : R.drawable.ic_mark_pm_video);
			} else if (nRT == 3) {
				// The drawable is looked up by name, so et 5 needs ic_mark_pm_event5 and
				// ic_mark_pm_select5; getIdentifier yields 0 when no such resource exists.
				int idrd = ctx.getResources().getIdentifier("ic_mark_pm_event" + et, "drawable", "com.belroria.lutu");
				int idrdsel = ctx.getResources().getIdentifier("ic_mark_pm_select" + et, "drawable", "com.belroria.lutu");
				((ImageView) vw.findViewById(R.id.imageViewMark)).setImageResource(bSel ? idrdsel : idrd);
			}
		} else if (Local.G_MODE == 2003 || Local.G_MODE == 2004) {
			// In these modes type 3 and any other type get no view.
			if ((nRT == 1 || nRT == 2)) {
				if (bSel) {
					// selected points show the image/video marker instead of the speed marker
					vw = LayoutInflater.from(ctx).inflate(R.layout.view_mark_pm, null);
					if (nRT == 1) {
						((ImageView) vw.findViewById(R.id.imageViewMark)).setImageResource(bSel ? R.drawable.ic_mark_pm_image_sel : R.drawable.ic_mark_pm_image);
					} else if (nRT == 2) {
						((ImageView) vw.findViewById(R.id.imageViewMark)).setImageResource(bSel ? R.drawable.ic_mark_pm_video_sel : R.drawable.ic_mark_pm_video);
					}
				} else {
					vw = LayoutInflater.from(ctx).inflate(R.layout.view_mark_traffic, null);
					((TextView) vw.findViewById(R.id.textViewSpeed)).setText(Local.getMaxSpeed(is, as, nRT));
					if (Local.G_MODE == 2004) {
						((TextView) vw.findViewById(R.id.textViewSpeed)).setTextSize(16);
						((TextView) vw.findViewById(R.id.textView2)).setTextSize(12);
					}
					// Speed colours: below 12 is red and below 24 is orange, so 15.0 is orange; 24
					// or more keeps the layout's own background.
					if (Local.getMaxSpeedDouble(is, as, nRT) < 12.0) {
						vw.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.mk_red_bg);
					} else if (Local.getMaxSpeedDouble(is, as, nRT) < 24.0) {
						vw.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.mk_orange_bg);
					}
				}
			}
		}
		return vw;
	}
}
