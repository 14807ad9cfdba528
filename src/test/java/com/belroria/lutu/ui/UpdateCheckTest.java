/*
 * Sets the stub server's release record before each start and checks the update dialog the app
 * opens. With a third argument of 1, the offer can be declined, and confirming opens the download
 * url. With 21, the cancel button is hidden and back does not close the dialog. With no release
 * set, no dialog appears.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.belroria.lutu.AppTestCase;
import com.belroria.lutu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** At the start the server is asked for a newer release, which a dialog offers. */
public class UpdateCheckTest extends AppTestCase {

	@Test
	public void aNewerReleaseIsOffered() {
		StubServer.release(21, "2.1.0", 1);
		MainActivity main = startApp();
		Dialog dialog = offer();
		// texts joins the title, the notes and both button labels with " | ".
		assertEquals("发现新版本 2.1.0 | 1. 新增路线订阅推送\n2. 优化行车模式 | 以后再说 | 立即更新 | ", texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.tv_ok).performClick();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString(), download.getDataString().endsWith("/app/lutu-2.1.0.apk"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void belowTheMinimumTheUpdateIsCompulsory() {
		StubServer.release(22, "2.2.0", 21);
		startApp();
		Dialog dialog = offer();
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
		dialog.onBackPressed();
		// Back is ignored while the update is compulsory.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void theLatestReleaseShowsNothing() {
		startApp();
		// No dialog is expected, so the test waits for the logged success reply, then idles so any
		// dialog it would open is posted before the null check.
		waitFor("the server's answer", new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("CheckUpdateHttp"))
					if (l.msg.startsWith("onSuccess="))
						return true;
				return false;
			}
		});
		idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Waits until the latest dialog is both present and showing.
	 */
	private Dialog offer() {
		waitFor("the update dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
