// Stand-in for the AMap search SDK's PoiSearch: keyword search over the stand-in's place list.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail result, int rCode);
	}

	/** A keyword within a city (name, code or empty for anywhere), read a page at a time. */
	public static class Query {
		private final String query;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		/** The category narrows nothing here: the listed places are matched by keyword only. */
		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Answers the query's page of matching places; with none in the city, the other cities that have some. */
	public void searchPOIAsyn() {
		List<PoiItem> all = PlaceList.find(query.query, query.city);
		int from = Math.min(all.size(), query.pageNum * query.pageSize);
		List<PoiItem> page = new ArrayList<PoiItem>(all.subList(from, Math.min(all.size(), from + query.pageSize)));
		List<SuggestionCity> cities = all.isEmpty() ? PlaceList.suggestCities(query.query, query.city)
				: new ArrayList<SuggestionCity>();
		final PoiResult result = new PoiResult(query, page, cities);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onPoiSearched(result, 0);
			}
		}, PlaceList.ROUND_TRIP_MS);
	}
}
