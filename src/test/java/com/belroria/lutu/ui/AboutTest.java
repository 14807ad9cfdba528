/*
 * Drives the about screen twice from the "my" screen: first, with no newer build, it checks the
 * version line and opens the licence screen; then, after StubServer.release publishes 2.1.0, it
 * reopens about and checks the update dialog names it.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.belroria.lutu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The version from the manifest, the update check, the licence. */
public class AboutTest extends AccountTestCase {

	@Test
	public void theVersionTheUpdateAndTheLicence() {
		MainActivity main = startApp();
		ActivityMyLutu hub = hub(main);
		click(hub, R.id.RelativeLayoutAbout);
		ActivityAbout about = opened(hub, ActivityAbout.class);
		assertTrue(texts(about), texts(about).contains("版本 2.0.0 | 当前已是最新版本"));
		click(about, R.id.buttonUserLix);
		ActivityEula eula = opened(about, ActivityEula.class);
		assertTrue(texts(eula).contains("《路途用户协议》"));
		back(eula);
		back(about);

		// The release is published only after the first pass, which expects the up-to-date text.
		StubServer.release(21, "2.1.0", 1);
		click(hub, R.id.RelativeLayoutAbout);
		about = opened(hub, ActivityAbout.class);
		waitForText(about, "发现新版本");
		// The dialog is read only after its text has appeared.
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertTrue(texts(update.getWindow().getDecorView()).contains("2.1.0"));
	}
}
