// Stand-in for the AMap SDK class OfflineMapManager: offline city maps; a download is played out step by step, no data is fetched.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.LinkedHashMap;
import java.util.Map;

public class OfflineMapManager {

	public interface OfflineMapDownloadListener {
		/** status LOADING with the percent done, then SUCCESS with 100. */
		void onDownload(int status, int completeCode, String name);

		void onCheckUpdate(boolean hasNew, String name);

		void onRemove(boolean success, String name, String des);
	}

	/** States of a city (OfflineMapCity.getState) and of onDownload. */
	static final int LOADING = 0, PAUSE = 3, SUCCESS = 4, NOT_DOWNLOADED = 6;
	private static final int STEP = 5;
	private static final long STEP_MS = 100;
	/** The cities served, "name:size in MB". */
	private static final String[] CITIES = { "北京:68", "上海:61", "天津:38", "重庆:52", "广州:55", "深圳:47", "杭州:42",
			"南京:40", "苏州:39", "武汉:44", "成都:46", "西安:36", "长沙:33", "郑州:34", "济南:31", "青岛:32", "沈阳:30",
			"大连:27", "哈尔滨:29", "长春:26", "石家庄:28", "太原:24", "合肥:30", "福州:27", "厦门:21", "南昌:25", "昆明:28",
			"贵阳:22", "南宁:24", "海口:15", "兰州:19", "西宁:12", "银川:13", "呼和浩特:16", "乌鲁木齐:20", "拉萨:9", "宁波:29",
			"无锡:26", "佛山:30", "东莞:31" };

	private final Map<String, OfflineMapCity> cities = new LinkedHashMap<String, OfflineMapCity>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OfflineMapDownloadListener listener;
	private OfflineMapCity current, paused;

	private final Runnable step = new Runnable() {
		public void run() {
			OfflineMapCity c = current;
			if (c == null || listener == null)
				return;
			int done = Math.min(100, c.getcompleteCode() + STEP);
			c.setCompleteCode(done);
			if (done < 100) {
				c.setState(LOADING);
				listener.onDownload(LOADING, done, c.getCity());
				handler.postDelayed(this, STEP_MS);
			} else {
				c.setState(SUCCESS);
				current = null;
				listener.onDownload(SUCCESS, 100, c.getCity());
			}
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		for (String s : CITIES) {
			String[] parts = s.split(":");
			cities.put(parts[0], new OfflineMapCity(parts[0], Long.parseLong(parts[1]) * 1024 * 1024, NOT_DOWNLOADED));
		}
	}

	/** The city of that name, or null when none is served. */
	public OfflineMapCity getItemByCityName(String name) {
		return cities.get(name);
	}

	/** Starts (from the start, or on from where a pause left it) the city's download; one at a time. */
	public void downloadByCityName(String name) throws AMapException {
		OfflineMapCity c = cities.get(name);
		if (c == null)
			throw new AMapException(1, "no offline map for " + name);
		if (current != null && current != c)
			pause();
		handler.removeCallbacks(step);
		if (c.getState() == SUCCESS || c.getState() == NOT_DOWNLOADED)
			c.setCompleteCode(0);
		if (c == paused)
			paused = null;
		current = c;
		c.setState(LOADING);
		handler.postDelayed(step, STEP_MS);
	}

	public void pause() {
		handler.removeCallbacks(step);
		if (current != null) {
			current.setState(PAUSE);
			paused = current;
			current = null;
		}
	}

	/** Goes on with the last paused download. */
	public void restart() {
		if (paused != null && paused.getState() != NOT_DOWNLOADED) {
			handler.removeCallbacks(step);
			current = paused;
			paused = null;
			current.setState(LOADING);
			handler.postDelayed(step, STEP_MS);
		}
	}

	/** Deletes the city's data; the listener hears onRemove. */
	public void remove(final String name) {
		final OfflineMapCity c = cities.get(name);
		final boolean had = c != null && c.getcompleteCode() > 0;
		if (c != null) {
			if (c == current) {
				handler.removeCallbacks(step);
				current = null;
			}
			if (c == paused)
				paused = null;
			c.setCompleteCode(0);
			c.setState(NOT_DOWNLOADED);
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onRemove(had, name, had ? "" : "no data for " + name);
			}
		});
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
		current = paused = null;
	}
}
