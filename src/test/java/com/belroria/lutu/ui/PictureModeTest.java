/*
 * Turns on picture mode at 建国门 and reads one card per kind, found by nRT in
 * LocationChangeService.PMList, whose positions are used as the cover flow's positions. The
 * selected card is then clicked, and the intent must start PMInfoActivity with the ItemPm list.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroria.lutu.R;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.service.LocationChangeService;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.ItemSmallPM;

import org.junit.Test;

import java.util.ArrayList;

/** Picture mode shows picture, video and event cards; a card opens the photo wall. */
public class PictureModeTest extends MapTestCase {

	@Test
	public void cardsOpenThePhotoWall() {
		// at 建国门
		MainActivity main = startApp(39.9076, 116.412);
		cards(main);
		click(main, R.id.ib_pic);
		FancyCoverFlow flow = cards(main);
		assertTrue(card(flow, 2), card(flow, 2).startsWith("建国门内大街 | 24 | 从东向西 | 15秒 | "));
		// The event card's kind label is taken from array_uitem at index 1, so the expected text
		// follows that resource.
		assertTrue(card(flow, 3), card(flow, 3).startsWith("东单北大街 | " + app.getResources().getStringArray(R.array.array_uitem)[1] + " | 张师傅 | "));
		assertTrue(card(flow, 1), card(flow, 1).startsWith("东长安街 | 14 | 从西向东 | 3 | "));

		// card() left the kind-1 card selected, the last one read, so the list sent starts with
		// 东长安街.
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PMInfoActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<ItemPm> list = intent.getParcelableArrayListExtra("list");
		assertEquals("东长安街", list.get(0).rs);
	}

	/** Selects the last card of the kind (rt) and gives its texts. */
	private String card(FancyCoverFlow flow, int rt) {
		// Walks from the end so the last card of the kind is chosen; with none it returns a
		// message that then fails the startsWith check and shows in its report.
		for (int i = LocationChangeService.PMList.size() - 1; i >= 0; i--) {
			if (((ItemSmallPM) LocationChangeService.PMList.get(i)).nRT == rt) {
				flow.setSelection(i);
				idle();
				return texts(flow.getSelectedView());
			}
		}
		return "no card of rt " + rt;
	}
}
