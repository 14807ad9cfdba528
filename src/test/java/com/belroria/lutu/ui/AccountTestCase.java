package com.belroria.lutu.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Steps the account screens share: typing, toasts, pop-ups, the "my" screen and logout. */
public abstract class AccountTestCase extends AppTestCase {

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the toast, then forgets the toasts shown so far. */
	protected void toast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	protected void finished(final Activity activity) {
		waitFor(activity.getClass().getSimpleName() + " finished", new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** The class of the next screen the activity started (taken, not brought up), or null. */
	protected static String next(Activity from) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		return next == null ? null : next.intent.getComponent().getClassName();
	}

	/** Clicks the view with the id in the pop-up shown last. */
	protected void popup(int id) {
		View v = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
		assertNotNull(v);
		v.performClick();
		idle();
	}

	/** The "my" screen, from the main map's button. */
	protected ActivityMyLutu hub(MainActivity main) {
		click(main, R.id.imageButtonInfo);
		return opened(main, ActivityMyLutu.class);
	}

	/** The "my" screen with the seeded user logged in from its personal row. */
	protected ActivityMyLutu loggedInHub() {
		ActivityMyLutu hub = hub(startApp());
		click(hub, R.id.ll_person);
		logIn(hub);
		return hub;
	}

	protected void logOut(ActivityMyLutu hub) {
		click(hub, R.id.buttonLogout);
		popup(R.id.buttonDlgOK);
	}
}
