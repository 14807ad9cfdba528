package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroria.lutu.R;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.ItemSmallPM;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Light mode shows speed bubbles and cards of the traffic around; a card opens its picture or video. */
public class LightModeTest extends MapTestCase {

	@Test
	public void bubblesAndCardsOpenThePictureAndTheVideo() {
		// at 建国门
		MainActivity main = startApp(39.9076, 116.412);
		FancyCoverFlow flow = cards(main);
		// the cards open on the nearest: 建国门内大街's video, 511 m off, not 东长安街's picture (580 m)
		assertTrue(texts(main), texts(flow.getSelectedView()).startsWith("建国门内大街 | 24 | 从东向西"));
		// a speed bubble for each picture and video; none for the event
		assertEquals(3, bubbles());

		ItemSmallPM picture = card(main, flow, 1);
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityPicture.class.getName(), intent.getComponent().getClassName());
		assertEquals("pmdetail", intent.getStringExtra("api"));
		assertEquals(picture.jsPost, intent.getStringExtra("param"));
		assertEquals(picture.rs, intent.getStringExtra("rs"));

		ItemSmallPM video = card(main, flow, 2);
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		// on a cellular network the app asks first
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("蜂窝网络"));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityVideo.class.getName(), intent.getComponent().getClassName());
		assertEquals(video.u, intent.getStringExtra("url"));
		assertTrue(intent.getStringExtra("url").endsWith(".mp4"));
	}

	/** Selects the first card of the kind (rt). */
	private ItemSmallPM card(MainActivity main, FancyCoverFlow flow, int rt) {
		for (int i = 0; i < LocationChangeService.LightList.size(); i++) {
			ItemSmallPM item = (ItemSmallPM) LocationChangeService.LightList.get(i);
			if (item.nRT == rt) {
				flow.setSelection(i);
				idle();
				return item;
			}
		}
		throw new AssertionError("no card of rt " + rt + " in " + texts(main));
	}
}
