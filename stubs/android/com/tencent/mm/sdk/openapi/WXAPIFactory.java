package com.tencent.mm.sdk.openapi;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the WeChat SDK's factory. The API it makes asks the package manager whether WeChat
 * (com.tencent.mm) is installed; it is not on the devices this app runs on, so isWXAppInstalled()
 * answers false there and nothing is sent. Were it installed, a picture request would be handed to it
 * as an ordinary share intent, the only channel open without the real SDK.
 */
public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
		// Only the static createWXAPI is used; no factory object is made.
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context.getApplicationContext(), appId);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return appId != null && appId.length() > 0;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled() || !(req instanceof SendMessageToWX.Req)) {
				return false;
			}
			WXMediaMessage message = ((SendMessageToWX.Req) req).message;
			if (message == null || message.mediaObject == null || message.mediaObject.imagePath == null) {
				return false;
			}
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setPackage(WX_PACKAGE);
			i.setType("image/*");
			i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(message.mediaObject.imagePath)));
			i.putExtra(Intent.EXTRA_SUBJECT, message.title);
			i.putExtra(Intent.EXTRA_TEXT, message.description);
			i.putExtra("appId", appId);
			i.putExtra("transaction", req.transaction);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(i);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
}
