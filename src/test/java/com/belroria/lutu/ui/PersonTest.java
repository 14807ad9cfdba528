/*
 * Edits the profile on ActivityPerson through its popups and checks both the screen and the stub
 * server's users record. Nick and sex are changed in popups, each waiting for the success toast.
 * For the head the test plays the camera: it writes a PNG to the file the capture intent names and
 * delivers RESULT_OK, then waits for the ImageView to get a new drawable and checks the head path
 * stored on the server and in the cached user.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Nick, sex and a head picture from the camera, each shown after the change. */
public class PersonTest extends AccountTestCase {

	@Test
	public void nickSexAndHeadChange() throws Exception {
		ActivityMyLutu hub = loggedInHub();
		click(hub, R.id.ll_person);
		ActivityPerson person = opened(hub, ActivityPerson.class);
		assertTrue(texts(person), texts(person).contains("路图小明 | 性别 | 男"));

		click(person, R.id.RelativeLayoutName);
		EditText name = (EditText) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.editTextDlgName);
		name.setText("小明同学");
		// Enter in the name field submits the nick; no button is pressed.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		toast("个人信息修改成功");
		click(person, R.id.RelativeLayoutSex);
		popup(R.id.buttonDlgFeMale);
		toast("个人信息修改成功");
		assertTrue(texts(person), texts(person).contains("小明同学 | 性别 | 女"));

		final ImageView head = (ImageView) person.findViewById(R.id.imageViewHead);
		final Drawable before = head.getDrawable();
		click(person, R.id.RelativeLayoutHeader);
		popup(R.id.buttonDlgImgCamera);
		// The camera writes its picture where the app asked.
		Intent camera = shadowOf(person).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder of the output file may not exist yet, so it is made before writing.
		shot.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(shot);
		out.write(Base64.decode(LoginTest.PNG, 0));
		out.close();
		shadowOf(person).receiveResult(camera, Activity.RESULT_OK, new Intent());
		toast("个人信息修改成功");
		waitFor("the new head", new Callable<Boolean>() {
			public Boolean call() {
				// Compared by reference: any new Drawable object counts as the new head.
				return head.getDrawable() != before;
			}
		});
		Map<String, Object> user = StubServer.records("users").get(0);
		assertEquals("小明同学", user.get("nick"));
		// Choosing the female button stores sex as 1.
		assertEquals(1L, user.get("sex"));
		assertTrue(String.valueOf(user.get("head")).contains("/img/head_10001_"));
		// The server's head path must equal the one in the app's cached user, so the app updated
		// its own copy too.
		assertEquals(user.get("head"), Deeper.getInstance().mUser.getUserInfoEntity().head);
	}
}
