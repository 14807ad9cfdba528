package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;

import android.widget.Gallery;

import com.belroria.lutu.R;

import org.junit.Test;

/** Three route plans from the first fix, the chosen one highlighted, and its steps (each time they open). */
public class RoutePlanTest extends NavTestCase {

	@Test
	public void threeRoutesFromTheFirstFixAndTheChosenRoutesSteps() {
		MainActivity main = startApp();
		NavMapActivity map = routes(main, "北京站", LAT, LNG);
		Gallery cards = (Gallery) map.findViewById(R.id.gallery_flow);
		assertEquals(3, cards.getCount());
		assertEquals("最快速度 | 4 | 分钟 | 2.6 | 公里 | 畅通 | 毛家湾胡同 | 查看详情 | 开始导航 | ",
				texts(cards.getSelectedView()));
		assertEquals(-1, map.olderPosition);

		cards.setSelection(2);
		idle();
		assertEquals("最低收费 | 4 | 分钟 | 2.6 | 公里 | 畅通 | 毛家湾胡同 | 查看详情 | 开始导航 | ",
				texts(cards.getSelectedView()));
		assertEquals(2, map.olderPosition);

		// the same steps each time the details open
		for (int i = 0; i < 2; i++) {
			cards.getSelectedView().findViewById(R.id.ll_look_details).performClick();
			LookDetailsActivity details = opened(map, LookDetailsActivity.class);
			assertEquals("最低收费 | 4 | 分钟 | 2.6 | 公里 | 畅通 | 毛家湾胡同 | 起点（我的位置） | 行驶2.6公里后到达终点附近 | "
					+ "行驶0米后到达终点附近 | 终点(北京站) | 开始导航 | ", texts(details));
			back(details);
		}
	}
}
