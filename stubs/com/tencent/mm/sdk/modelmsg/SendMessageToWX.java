// Stand-in for the WeChat SDK's SendMessageToWX: the request to share a message to a chat or the moments.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		/** To a chat. */
		public static final int WXSceneSession = 0;
		/** To the moments. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
