package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's "send a message to a chat" request. */
public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		/** Send to a chat the user picks. */
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene = WXSceneSession;

		public Req() {
		}
	}
}
