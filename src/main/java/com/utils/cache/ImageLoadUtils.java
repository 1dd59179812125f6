package com.utils.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.Urls;

/** Downloads a single picture for the big-picture popups of the article and photo screens. */
public class ImageLoadUtils {
	/** what of the message sent when the picture has arrived. */
	public static final int DOWNLOAD_OK = 1;

	/**
	 * url itself, or, for a path without host (the photo feed keeps its pictures as "/upload/..."), that
	 * picture of the content server Urls.main.
	 */
	public static String fullUrl(String url) {
		return url != null && url.startsWith("/") ? Urls.main + url : url;
	}

	/**
	 * Fetches the picture at url on the calling (worker) thread through ImageFetcher's download
	 * folder, decoded no bigger than needed for the screen, and sends handler a message (what
	 * DOWNLOAD_OK) whose obj is a DataTransport with the picture as a BitmapDrawable in bit. When the
	 * picture cannot be had, no message is sent: the popups then keep waiting with their save button
	 * hidden. The url is read through fullUrl.
	 */
	public static void downloadFile(String url, Handler handler) {
		url = fullUrl(url);
		try {
			Resources res = ShareApplication.shaer.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Bitmap bitmap = ImageFetcher.fetchBitmap(url, dm.widthPixels, dm.heightPixels);
			if (bitmap == null) {
				Log.w("ImageLoadUtils", url + " gave no picture");
				return;
			}
			DataTransport dt = new DataTransport();
			dt.bit = new BitmapDrawable(res, bitmap);
			handler.obtainMessage(DOWNLOAD_OK, dt).sendToTarget();
		} catch (Throwable e) {
			// Network failure, or a picture too big for memory.
			e.printStackTrace();
		}
	}
}
