/*
 * Reports traffic from the main map after logIn: once skipping the photo and once taking one. Each
 * upload is checked both in the answer dialog and as the newest StubServer items record. No camera
 * runs. The test writes an image to the file named by the capture intent's EXTRA_OUTPUT and
 * returns RESULT_OK, so the done screen reads a real file. The second test writes plain text to
 * that file instead and expects the done screen not to open.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.belroria.lutu.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Traffic reports, without a photo and with one taken, become events on the server; a photo that
 * cannot be read makes none. */
public class ReportTest extends DetailTestCase {

	@Test
	public void aReportWithoutAndOneWithAPhoto() throws IOException {
		ActivityUploadCamera camera = firstStep();

		click(camera, R.id.ButtonSkip);
		ActivityUploadDone done = opened(camera, ActivityUploadDone.class);
		assertTrue(texts(done), texts(done).contains("未拍照，将只上报路况"));
		// The radio2 choice gives the event an et of 2. With the photo, no radio is clicked and et
		// is 0.
		click(done, R.id.radio2);
		click(done, R.id.ButtonUpload);
		AlertDialog dialog = uploaded();
		Map<String, Object> event = last();
		assertEquals(2L, event.get("et"));
		assertEquals("路图小明", event.get("un"));
		// Only the start of g is matched.
		assertTrue(String.valueOf(event.get("g")), String.valueOf(event.get("g")).startsWith("39.908700,116.397500"));
		// another report
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(done.isFinishing());
		back(done);

		click(camera, R.id.imageButtonTake);
		Intent take = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
		File photo = new File(((android.net.Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// An 800x600 PNG that decodes fine. The stored u still ends in .jpg.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(camera).receiveResult(take, Activity.RESULT_OK, null);
		done = opened(camera, ActivityUploadDone.class);
		assertEquals(View.VISIBLE, done.findViewById(R.id.imageViewPicture).getVisibility());
		// With a photo, the no-photo tip is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, done.findViewById(R.id.layoutTipNone).getVisibility());
		click(done, R.id.ButtonUpload);
		dialog = uploaded();
		event = last();
		assertEquals(0L, event.get("et"));
		assertTrue(String.valueOf(event.get("u")), String.valueOf(event.get("u")).matches("http://if.server.example:9002/img/report_\\d+\\.jpg"));
		// back to the map
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoThatCannotBeReadOpensNoReport() throws IOException {
		ActivityUploadCamera camera = firstStep();
		click(camera, R.id.imageButtonTake);
		Intent take = shadowOf(camera).getNextStartedActivityForResult().intent;
		File photo = new File(((android.net.Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), "no picture".getBytes("UTF-8"));
		shadowOf(camera).receiveResult(take, Activity.RESULT_OK, null);
		// Nothing was started for a result, so no done screen follows an unreadable photo.
		assertNull(shadowOf(camera).getNextStartedActivityForResult());
	}

	/** The report's first step from the main map, after logging in. */
	private ActivityUploadCamera firstStep() {
		MainActivity main = startApp();
		click(main, R.id.toggleButtonSpan);
		click(main, R.id.imageButtonUpload);
		// Uploading needs a login first, after which the camera step opens.
		logIn(main);
		return opened(main, ActivityUploadCamera.class);
	}

	private AlertDialog uploaded() {
		// Waits until the newest alert dialog is showing, then checks its message and both button
		// labels.
		waitFor("the report's answer", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上报成功", shadowOf(dialog).getMessage().toString());
		assertEquals("返回地图", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("继续上报", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		return dialog;
	}

	/** The newest item of the server's traffic. */
	private static Map<String, Object> last() {
		// The newest record is taken as the last in the list. An empty list throws here.
		List<Map<String, Object>> items = StubServer.records("items");
		return items.get(items.size() - 1);
	}
}
