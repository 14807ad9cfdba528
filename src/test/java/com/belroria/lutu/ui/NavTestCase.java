package com.belroria.lutu.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Gallery;
import android.widget.ListView;

import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.R;

import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/** The steps of the navigation and search jobs that several tests take. */
public abstract class NavTestCase extends AppTestCase {
	/** A start west of 东长安街's camera, so that the route to 北京站 passes it. */
	static final double S_LAT = 39.90986, S_LNG = 116.39423;

	/** Types into the screen's search box and waits for that many suggestions. */
	protected AutoCompleteTextView type(Activity activity, String text, final int count) {
		final AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.autotv_bourn);
		box.setText(text);
		waitFor(count + " suggestions for " + text, new Callable<Boolean>() {
			public Boolean call() {
				return box.getAdapter() != null && box.getAdapter().getCount() == count;
			}
		});
		return box;
	}

	/** Shows the box's suggestions and returns the row at position as the drop-down shows it. */
	protected View suggestion(AutoCompleteTextView box, int position) {
		box.showDropDown();
		idle();
		ListView list = shadowOf(app).getLatestListPopupWindow().getListView();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the suggestion at position. */
	protected void pick(AutoCompleteTextView box, int position) {
		View row = suggestion(box, position);
		ListView list = shadowOf(app).getLatestListPopupWindow().getListView();
		list.performItemClick(row, position, position);
		idle();
	}

	/**
	 * From the main map to the route plans for the place: the destination search, its suggestion's
	 * navigate button, and the first fix at lat, lng; waits for the route cards.
	 */
	protected NavMapActivity routes(MainActivity main, String place, double lat, double lng) {
		click(main, R.id.ib_nav);
		NavigationSearchActivity search = opened(main, NavigationSearchActivity.class);
		suggestion(type(search, place, 1), 0).findViewById(R.id.iv_nav).performClick();
		idle();
		final NavMapActivity map = opened(search, NavMapActivity.class);
		fix(lat, lng, 0, 0);
		waitFor("route cards", new Callable<Boolean>() {
			public Boolean call() {
				return map.findViewById(R.id.gallery_flow).getVisibility() == View.VISIBLE;
			}
		});
		return map;
	}

	/** From the main map to the GPS navigation to 北京站 from S_LAT, S_LNG, started on the first card. */
	protected SimpleNaviActivity navigate(MainActivity main) {
		NavMapActivity map = routes(main, "北京站", S_LAT, S_LNG);
		((Gallery) map.findViewById(R.id.gallery_flow)).getSelectedView().findViewById(R.id.ll_startnav).performClick();
		idle();
		return opened(map, SimpleNaviActivity.class);
	}

	/** The texts spoken so far. */
	protected static String spoken() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer"))
			sb.append(item.msg).append(" | ");
		return sb.toString();
	}

	/** Waits until the text has been spoken. */
	protected void waitForSpeech(final String text) {
		waitFor("speech \"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return spoken().contains(text);
			}
		});
	}
}
