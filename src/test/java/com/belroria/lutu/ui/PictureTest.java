/*
 * Opens ActivityPicture from the selected light-mode card and checks the counter, road and speed
 * as the view flipper is swiped. From the third picture it opens ActivityPicInfo, checks that its
 * one marker sits at the camera target, picks the second thumbnail, and returns to find the viewer
 * showing the second picture.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.R;
import com.belroria.lutu.view.FancyCoverFlow;

import org.junit.Test;

/** The picture viewer from a light-mode card, its swipes, and the picture info it returns from. */
public class PictureTest extends DetailTestCase {

	@Test
	public void picturesSwipeAndTheInfoScreenPicksOne() {
		MainActivity main = startApp();
		FancyCoverFlow flow = cards(main);
		// the selected card: 东长安街, three pictures
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		ActivityPicture picture = opened(main, ActivityPicture.class);
		waitForText(picture, "1/3");
		assertTrue(texts(picture), texts(picture).matches("返回 \\| 1/3 \\| 东长安街 \\| 13 \\| km/h \\| 从西向东 \\| \\d\\d:\\d\\d:\\d\\d \\| \\d分钟前 距离670米 \\| "));

		// A swipe from x 300 to 20 moves forward, from 1/3 to 2/3.
		swipe(picture.findViewById(R.id.viewFlipper), 300, 20);
		assertTrue(texts(picture), texts(picture).contains("2/3 | 东长安街 | 14 | km/h"));
		swipe(picture.findViewById(R.id.viewFlipper), 20, 300);
		// Swipes from 20 to 300 go back: from 2/3 to 1/3 and then round to 3/3.
		swipe(picture.findViewById(R.id.viewFlipper), 20, 300);
		assertTrue(texts(picture), texts(picture).contains("3/3 | 东长安街 | 15 | km/h"));

		click(picture, R.id.iv_into_info);
		ActivityPicInfo info = opened(picture, ActivityPicInfo.class);
		// The info screen shows hours and minutes only, so the time is cut from the viewer's
		// hh:mm:ss text.
		String time = texts(picture).replaceAll(".*(\\d\\d:\\d\\d):\\d\\d.*", "$1");
		assertTrue(texts(info), texts(info).startsWith("3/3 | 看这张 | " + time + " | 15 | km/h | 从西向东 | 东长安街 | "));
		// the picture's place marked on the map
		AMap map = ((MapView) info.findViewById(R.id.map)).getMap();
		LatLng third = map.getCameraPosition().target;
		assertEquals(third, map.getMapScreenMarkers().get(0).getPosition());
		GridView thumbs = (GridView) info.findViewById(R.id.gridview);
		thumbs.performItemClick(thumbs.getChildAt(1), 1, 1);
		assertTrue(texts(info), texts(info).startsWith("2/3 | 看这张 | "));
		assertEquals(1, map.getMapScreenMarkers().size());
		assertEquals(map.getCameraPosition().target, map.getMapScreenMarkers().get(0).getPosition());
		// Another thumbnail moves both the camera and the single marker to a new place.
		assertTrue(!third.equals(map.getCameraPosition().target));
		assertEquals(View.VISIBLE, thumbs.getChildAt(1).findViewById(R.id.iv_selectBg).getVisibility());
		// The choice made on the info screen is carried back, so the viewer then shows 2/3.
		click(info, R.id.iv_out);
		back(info);
		assertTrue(texts(picture), texts(picture).contains("2/3 | 东长安街 | 14 | km/h"));
	}
}
