package com.belroria.lutu.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.NavAddressEntity;

import org.altalin.utils.ServerHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Steps the subscription jobs share: the logged-in user, the subscribe button, list rows. */
public abstract class SubscribeTestCase extends AppTestCase {
	static final String USER = "10001";

	/** From the main map: the subscribe button asks for the login, which then opens the subscriptions. */
	protected ActivitySubscribe openSubscriptions(String shown) {
		MainActivity main = startApp();
		click(main, R.id.toggleButtonSpan);
		click(main, R.id.imageButtonSubscribe);
		ActivityLogin login = opened(main, ActivityLogin.class);
		((EditText) login.findViewById(R.id.editTextUsr)).setText("13800138000");
		((EditText) login.findViewById(R.id.editTextPwd)).setText("123456");
		click(login, R.id.buttonLogin);
		waitFor("the login", finished(login));
		back(login);
		ActivitySubscribe subscribe = opened(main, ActivitySubscribe.class);
		waitForShown(subscribe, shown);
		return subscribe;
	}

	/** A subscription the user made before (the way the app adds one). */
	protected static void subscribe(int type, String roadname, Object gps, String week, String time) throws Exception {
		JSONObject js = new JSONObject().put("userid", USER).put("type", type).put("utype", 2).put("roadname", roadname)
				.put("gps", gps).put("city", "010").put("week", week).put("time", time);
		ServerHelper.sendPost("http://api.example/addsubtraffic", js.toString());
	}

	protected static JSONArray points(String... gps) {
		JSONArray a = new JSONArray();
		for (String g : gps)
			a.put(g);
		return a;
	}

	/** Waits for a text on the screen (or for the empty picture when null). */
	protected void waitForShown(final ActivitySubscribe subscribe, final String text) {
		waitFor("the list shows " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text == null ? subscribe.findViewById(R.id.iv_null).getVisibility() == View.VISIBLE
						: texts(subscribe).contains(text);
			}
		});
	}

	protected void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Opens the address picker from the view and types the place's name, until it is found. */
	private ActivitySubscribeAddLoc search(Activity from, int view, final String text) {
		click(from, view);
		ActivitySubscribeAddLoc loc = opened(from, ActivitySubscribeAddLoc.class);
		final AutoCompleteTextView input = (AutoCompleteTextView) loc.findViewById(R.id.autotv_bourn);
		input.setText(text);
		waitFor("places found", new Callable<Boolean>() {
			public Boolean call() {
				return input.getAdapter() != null && input.getAdapter().getCount() > 0
						&& ((NavAddressEntity) input.getAdapter().getItem(0)).address.equals(text);
			}
		});
		return loc;
	}

	/** Picks the first place found for the text with the search button. */
	protected void pickBySearch(Activity from, int view, String text) {
		ActivitySubscribeAddLoc loc = search(from, view, text);
		click(loc, R.id.iv_navsearch);
		back(loc);
	}

	/** Picks the first place found for the text from the drop-down. */
	protected void pickSuggestion(Activity from, int view, String text) {
		ActivitySubscribeAddLoc loc = search(from, view, text);
		((AutoCompleteTextView) loc.findViewById(R.id.autotv_bourn)).showDropDown();
		idle();
		ListView list = shadowOf(app).getLatestListPopupWindow().getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		back(loc);
	}

	/** Sets the days in the days dialog the view opens. */
	protected void days(Activity activity, int view, int... days) {
		click(activity, view);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		for (int i = 0; i < 7; i++) {
			boolean on = false;
			for (int d : days)
				on |= d == i + 1;
			if (list.isItemChecked(i) != on)
				shadowOf(dialog).clickOnItem(i);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** Clicks the shown view with the text. */
	protected void clickText(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull(text + " not in " + texts(activity), v);
		v.performClick();
		idle();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The subscription row that shows the text. */
	protected static View row(Activity activity, String text) {
		return row((ListView) activity.findViewById(R.id.listViewInfo), text);
	}

	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Clicks the row of the list that shows the text. */
	protected void clickRow(Activity activity, int listId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		View row = row(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
		idle();
	}

	/** Clicks a button of the dialog shown last. */
	protected void clickDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(id).performClick();
		idle();
	}
}
