package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belroria.lutu.R;
import com.belroria.lutu.view.FancyCoverFlow;

import org.altalin.widget.ProgressCar;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** A car trip's detail: its pictures on the timeline, 15 minutes back and on, favourite, share. */
public class CarTripTest extends DetailTestCase {

	@Test
	public void aTripShowsItsPicturesStepsAndIsFavoured() {
		final MainActivity main = startApp();
		cards(main);
		click(main, R.id.ib_car);
		final FancyCoverFlow flow = cards(main);
		// the selected trip, 国贸 -> 天安门东: five pictures and a clip, once its card names its roads
		waitFor("the trip's roads", new Callable<Boolean>() {
			public Boolean call() {
				return texts(flow.getSelectedView()).contains("东长安街");
			}
		});
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		waitForText(main, "/5");
		String shown = texts(main);
		assertTrue(shown, shown.matches("返回 \\| 建国门外大街 \\|  →  \\| 东长安街 \\| 27 \\| 收藏 \\| 分享 \\| [1-5]/5 \\| \\d\\d:\\d\\d:\\d\\d \\| [^|]+ \\| \\d+ \\| \\(从[东西南北]向[东西南北]\\) \\|.*"));
		assertEquals(6, ((ProgressCar) main.findViewById(R.id.progressCar)).getLstTime().size());

		// 15 minutes before the first picture: just that one
		click(main, R.id.ib_last_mine);
		waitForText(main, "1/1");
		assertTrue(texts(main), texts(main).contains("1/1 | ") && texts(main).contains(" | 建国门外大街 | "));
		click(main, R.id.ib_next_mine);
		waitForText(main, "/5");

		// favourite: log in first
		click(main, R.id.buttonFavor);
		logIn(main);
		click(main, R.id.buttonFavor);
		waitForText(main, "已收藏");
		Map<String, Object> praise = StubServer.records("roadpraise").get(0);
		assertEquals("10001", praise.get("userid"));
		assertEquals("[obd1001_0, obd1001_1, obd1001_2, obd1001_4, obd1001_5]", String.valueOf(praise.get("ids")));

		click(main, R.id.buttonShare);
		Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ActivityDialogShare.class.getName(), share.getComponent().getClassName());
		assertEquals(4, share.getIntExtra("type", 0));
		assertTrue(share.getStringExtra("ids"), share.getStringExtra("ids").contains("obd1001_5"));

		// a tap on the picture opens it in the viewer, among the trip's pictures
		tap(main.findViewById(R.id.viewFlipper));
		ActivityPicture picture = opened(main, ActivityPicture.class);
		assertTrue(texts(picture), texts(picture).matches("返回 \\| [1-5]/5 \\| [^|]+ \\| \\d+ \\| km/h \\| 从.向. \\| \\d\\d:\\d\\d:\\d\\d \\|.*"));
	}
}
