package com.utils.cache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.Urls;

/** Downloads a single picture for the big-picture popups of the article and photo screens. */
public class ImageLoadUtils {
	/** what of the message sent when the picture has arrived. */
	public static final int DOWNLOAD_OK = 1;
	private static final int TIMEOUT = 15000;

	/**
	 * Downloads the picture at url on the calling (worker) thread, decodes it no bigger than needed
	 * for the screen and sends handler a message (what DOWNLOAD_OK) whose obj is a DataTransport with
	 * the picture as a BitmapDrawable in bit. When the picture cannot be had, no message is sent: the
	 * popups then keep waiting with their save button hidden. A path without host (the photo feed
	 * keeps its pictures as "/upload/...") is a picture of the content server Urls.main.
	 */
	public static void downloadFile(String url, Handler handler) {
		HttpURLConnection conn = null;
		try {
			if (url.startsWith("/")) {
				url = Urls.main + url;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("ImageLoadUtils: " + url + " answered " + conn.getResponseCode());
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] data = bytes.toByteArray();
			Resources res = ShareApplication.shaer != null ? ShareApplication.shaer.getResources()
					: Resources.getSystem();
			DisplayMetrics dm = res.getDisplayMetrics();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = ImageResizer.calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap == null) {
				System.out.println("ImageLoadUtils: " + url + " is no picture");
				return;
			}
			DataTransport dt = new DataTransport();
			dt.bit = new BitmapDrawable(res, bitmap);
			Message msg = handler.obtainMessage(DOWNLOAD_OK, dt);
			handler.sendMessage(msg);
		} catch (Throwable e) {
			// Network failure, or a picture too big for memory.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
