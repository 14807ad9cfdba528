// Stand-in for the AMap search SDK's GeocodeSearch: geocoding and reverse geocoding over the stand-in's place list.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	public static final String AMAP = "amap";
	public static final String GPS = "gps";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Answers the listed place nearest the point, with the places within the query's radius. */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		List<PoiItem> pois = PlaceList.near(query.getPoint(), (int) query.getRadius());
		final RegeocodeResult result = new RegeocodeResult(query,
				new RegeocodeAddress(pois.isEmpty() ? null : pois.get(0), pois));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onRegeocodeSearched(result, 0);
			}
		}, PlaceList.ROUND_TRIP_MS);
	}

	/** Answers the listed places whose name or address holds the query's name, within its city. */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
		for (PoiItem item : PlaceList.find(query.getLocationName(), query.getCity()))
			list.add(new GeocodeAddress(item.getLatLonPoint()));
		final GeocodeResult result = new GeocodeResult(list);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGeocodeSearched(result, 0);
			}
		}, PlaceList.ROUND_TRIP_MS);
	}
}
