/*
 * Handles a tap on the map by resetting the shared map and list state held in Local. It clears the
 * selection flag on the list items' markers and rebuilds their icons, and removes the drawn
 * polylines, polyline markers and picture markers. It also clears the trip, search and playback
 * overlays, hides the bottom panel, unchecks the span menu, and animates the camera back to the
 * user's saved center and zoom. It relies on Local.G_ADAPTER, G_MAP_MGR and G_FRAG_MAIN being set,
 * and on every adapter item being an ItemMovie.
 */
package com.belroria.lutu.utils;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.view.ItemMovie;

/**
 * 地图点击监听
 * 
 */
public class MyMapOnclickListener implements AMap.OnMapClickListener {
	private Context context;

	public MyMapOnclickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onMapClick(LatLng point) {
		Local.REFRESH = true;

		BaseAdapter ba = Local.G_ADAPTER;
		int count = ba.getCount();
		// In mode 2001 every item is reset, including its rotation, and car mode is stopped. In
		// other modes only the selected items get a new icon.
		if (Local.G_MODE == 2001) {
			for (int i = 0; i < count; i++) {
				ItemMovie nitem = (ItemMovie) ba.getItem(i);
				View gIconView = nitem.getIconView(context, false, null);
				Marker marker = nitem.marker;
				nitem.mark_sel = false;
				marker.setIcon(BitmapDescriptorFactory.fromView(gIconView));
				marker.setRotateAngle(nitem.fBearing);
			}
			Local.G_FRAG_MAIN.fCarMode.switchStop();
		} else {
			for (int i = 0; i < count; i++) {
				ItemMovie nitem = (ItemMovie) ba.getItem(i);
				if (nitem.mark_sel) {
					Marker marker = nitem.marker;
					nitem.mark_sel = false;
					View gIconView = nitem.getIconView(context, false, null);
					marker.setIcon(BitmapDescriptorFactory.fromView(gIconView));
				}
			}
		}

		// Each list is removed from the map and then emptied, so later code finds no stale
		// overlays; null or empty lists are skipped.
		if (Local.G_MAP_MGR.lstPolyline != null && Local.G_MAP_MGR.lstPolyline.size() > 0) {
			for (Polyline polyline : Local.G_MAP_MGR.lstPolyline) {
				polyline.remove();
			}
			Local.G_MAP_MGR.lstPolyline.clear();
		}

		if (Local.G_MAP_MGR.polyMarker != null && Local.G_MAP_MGR.polyMarker.size() > 0) {
			for (Marker marker : Local.G_MAP_MGR.polyMarker) {
				marker.remove();
			}
			Local.G_MAP_MGR.polyMarker.clear();
		}

		if (Local.G_MAP_MGR.picMarker != null && Local.G_MAP_MGR.picMarker.size() > 0) {
			for (Marker marker : Local.G_MAP_MGR.picMarker) {
				marker.remove();
			}
			Local.G_MAP_MGR.picMarker.clear();
		}

		if (Local.G_MODE == 2003) {
			Local.G_MAP_MGR.aMap.setTrafficEnabled(true);
		}

		if (Local.G_FRAG_MAIN.getVisibilityFromBottom() == View.VISIBLE) {
			Local.G_FRAG_MAIN.setVisibility(View.GONE);
		}

		Local.G_MAP_MGR.clearTripView();
		Local.G_MAP_MGR.clearSearchView();
		// 清除回放标记
		 if (Local.G_MAP_MGR.playBcakMarker != null) {
			 Local.G_MAP_MGR.playBcakMarker.remove();
			 // Set to null after removal so this check skips it on the next tap.
			 Local.G_MAP_MGR.playBcakMarker = null;
		 }

		if (Local.G_FRAG_MAIN.spanMenu.isChecked()) {
			Local.G_FRAG_MAIN.spanMenu.setOnCheckedChange(false);
		}

		Local.G_MAP_MGR.changeCamera(CameraUpdateFactory.newLatLngZoom(Deeper.getInstance().mUser.getCenterLatLng(),
				Deeper.getInstance().mUser.getMapZoom()), null);

	}
}
