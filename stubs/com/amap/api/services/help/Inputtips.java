// Stand-in for the AMap search SDK's Inputtips: suggestions for typed text from the stand-in's place list.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	/** The places whose name or address holds the keyword, within the city (anywhere when it is empty). */
	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null || keyword.length() == 0)
			throw new AMapException("empty keyword");
		final List<Tip> tips = new ArrayList<Tip>();
		for (PoiItem item : PlaceList.find(keyword, city))
			tips.add(new Tip(item.getTitle(), item.getCityName() + item.getAdName()));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onGetInputtips(tips, 0);
			}
		}, PlaceList.ROUND_TRIP_MS);
	}
}
