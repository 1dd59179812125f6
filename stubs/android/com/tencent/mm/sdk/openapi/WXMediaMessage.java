package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's message: a picture with a title, a description and a thumbnail. */
public class WXMediaMessage {
	public WXImageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXImageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
