package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's picture payload: the picture as a file on the device. */
public class WXImageObject {
	public String imagePath;

	public WXImageObject() {
	}
}
