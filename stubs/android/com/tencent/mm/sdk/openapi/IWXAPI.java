package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK (libammsdk) interface of the same name: WeChat cannot be
 * installed where this app runs, so this stand-in only covers the calls the picture screen makes.
 */
public interface IWXAPI {
	/** Registers the app's WeChat id; true when it was taken. */
	boolean registerApp(String appId);

	/** Whether the WeChat app (package com.tencent.mm) is on the device. */
	boolean isWXAppInstalled();

	/** Hands a request to WeChat; false when it could not be delivered. */
	boolean sendReq(BaseReq req);
}
