// Stand-in for the Umeng push SDK's UMessage: a pushed message (title, text and extra fields).
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public String title;
	public String text;
	public Map<String, String> extra = new HashMap<String, String>();

	/** From the pushed JSON: {"title": ..., "text": ..., "extra": {"key": "value", ...}}. */
	public UMessage(JSONObject json) {
		title = json.optString("title");
		text = json.optString("text");
		JSONObject e = json.optJSONObject("extra");
		if (e != null) {
			for (Iterator<String> keys = e.keys(); keys.hasNext();) {
				String key = keys.next();
				extra.put(key, e.optString(key));
			}
		}
	}
}
