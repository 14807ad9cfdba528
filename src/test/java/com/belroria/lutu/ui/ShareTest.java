/*
 * Opens a car trip's detail from the main screen, logs in when sharing asks for it, and shares the
 * trip to a WeChat friend and to the moments. The WeChat calls are read from the WXAPI log lines
 * that start with sendReq, and sent waits for them. scene=0 is the friend and scene=1 the moments.
 * Each share also becomes a StubServer shares record with its own page number.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belroria.lutu.R;
import com.belroria.lutu.view.FancyCoverFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** A car trip shared to a WeChat friend and to the moments, then listed as the user's shares. */
public class ShareTest extends DetailTestCase {

	@Test
	public void aTripGoesToAFriendAndTheMoments() {
		MainActivity main = startApp();
		cards(main);
		click(main, R.id.ib_car);
		FancyCoverFlow flow = cards(main);
		flow.performItemClick(flow.getSelectedView(), flow.getSelectedItemPosition(), 0);
		// The detail counts as loaded once a text containing /5 shows.
		waitForText(main, "/5");
		// The first press leads to the login. The second press, after logIn, opens the share
		// screen.
		click(main, R.id.buttonShare);
		logIn(main);
		click(main, R.id.buttonShare);
		ActivityDialogShare share = opened(main, ActivityDialogShare.class);
		assertEquals("分享到 | 微信好友 | 朋友圈 | 截图 | 取消 | ", texts(share));

		click(share, R.id.text_weixin);
		String friend = sent(1);
		assertTrue(friend, friend.matches("sendReq app=\\S+ scene=0 transaction=webpage\\d+ title=\\d\\d:\\d\\d [^ ]+\\(北京市\\)移动街景"
				+ " description=分享自@自驾宝路图--发现不一样的路途 url=http://if.server.example:9002/share/1.html thumb=\\d+"));
		click(share, R.id.text_pengyouquan);
		assertTrue(sent(2), sent(2).contains(" scene=1 ") && sent(2).contains("/share/2.html"));

		List<Map<String, Object>> shares = StubServer.records("shares");
		assertEquals(2, shares.size());
		for (Map<String, Object> s : shares) {
			assertEquals("10001", s.get("_user"));
			assertEquals("天安门东,国贸", s.get("sn"));
			assertEquals("5", s.get("sbox"));
		}
		// sm follows the order of the shares: 1, then 2.
		assertEquals("1", String.valueOf(shares.get(0).get("sm")));
		assertEquals("2", String.valueOf(shares.get(1).get("sm")));
	}

	/** The n-th request WeChat took. */
	private String sent(final int n) {
		waitFor("WeChat request " + n, new Callable<Boolean>() {
			public Boolean call() {
				return requests().size() >= n;
			}
		});
		return requests().get(n - 1);
	}

	private static List<String> requests() {
		List<String> l = new java.util.ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI"))
			if (item.msg.startsWith("sendReq"))
				l.add(item.msg);
		return l;
	}
}
