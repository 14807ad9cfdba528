/*
 * Drives one city row of the offline map list through its download states, moving the clock by
 * hand with advance so each progress value is known. The same action button starts, pauses and
 * restarts the download. A left swipe exposes the row's delete action, which clears the downloaded
 * state and scrolls the row back.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.R;

import org.junit.Test;

/** Offline maps of the cities: download with progress, pause, restart and delete. */
public class OfflineMapTest extends AppTestCase {

	@Test
	public void aCityDownloadsPausesRestartsAndIsDeleted() {
		MainActivity main = startApp();
		click(main, R.id.imageButtonInfo);
		ActivityMyLutu my = opened(main, ActivityMyLutu.class);
		click(my, R.id.rl_offline_map);
		DownLoadMapActivity maps = opened(my, DownLoadMapActivity.class);
		ListView list = (ListView) maps.findViewById(R.id.swipe_listview);
		assertEquals("北京 | 68.0M | 删除 | 上海 | 61.0M | 删除 | 广州 | 55.0M | 删除 | 深圳 | 47.0M | 删除 | 杭州 | 42.0M | 删除 | ",
				texts(list));

		View row = list.getChildAt(0);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.pb_download);
		row.findViewById(R.id.iv_downaction).performClick();
		// After 500 ms the bar is at 25.
		advance(500);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(25, progress.getProgress());
		assertTrue(texts(row), texts(row).contains("剩余时间 "));

		row.findViewById(R.id.iv_downaction).performClick();
		advance(500);
		assertEquals("北京 | 68.0M | 已暂停 | 删除 | ", texts(row));
		// Paused, the bar keeps 25 through another 500 ms.
		assertEquals(25, progress.getProgress());

		row.findViewById(R.id.iv_downaction).performClick();
		advance(300);
		// 300 ms after the restart the bar is at 40, so progress carries on from 25 rather than
		// starting over.
		assertEquals(40, progress.getProgress());
		advance(3000);
		assertEquals("北京 | 68.0M | 已下载 | 删除 | ", texts(row));

		swipeLeft(list, row);
		// The swipe leaves the row scrolled 90 pixels; the delete button is the first view of the
		// row's second child.
		assertEquals(90, row.getScrollX());
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		idle();
		assertEquals("北京 | 68.0M | 删除 | ", texts(row));
		assertEquals(0, row.getScrollX());
	}

	/**
	 * Drags from x 300 to 20 across the middle of the row, so the list sees a left swipe on that
	 * row.
	 */
	private void swipeLeft(View list, View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
		idle();
	}
}
