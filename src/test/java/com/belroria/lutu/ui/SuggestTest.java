/*
 * Sends feedback from the logged-in account hub. It first checks that a send with no text only
 * brings up a toast, then checks that the typed text reaches the stub server as one record
 * carrying the text and user id.
 */
package com.belroria.lutu.ui;

import static org.junit.Assert.assertEquals;

import com.belroria.lutu.R;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Feedback reaches the server; an empty one is refused with the server's message. */
public class SuggestTest extends AccountTestCase {

	@Test
	public void feedbackIsSent() {
		ActivityMyLutu hub = loggedInHub();
		click(hub, R.id.RelativeLayoutFeedback);
		ActivitySuggest suggest = opened(hub, ActivitySuggest.class);
		click(suggest, R.id.buttonSuggest);
		// Only one record is counted below, so this refused send stored nothing.
		toast("请填写反馈内容");
		type(suggest, R.id.editTextSuggest, "希望增加夜间模式");
		click(suggest, R.id.buttonSuggest);
		toast("感谢您的反馈");
		finished(suggest);
		List<Map<String, Object>> feedback = StubServer.records("feedback");
		assertEquals(1, feedback.size());
		assertEquals("希望增加夜间模式", feedback.get(0).get("comments"));
		assertEquals("10001", feedback.get(0).get("userid"));
	}
}
