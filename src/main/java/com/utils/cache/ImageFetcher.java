package com.utils.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellavel.app.ShareApplication;

/**
 * An ImageResizer for pictures on the web: an http(s) URL is downloaded into the download cache
 * folder (once; later loads reuse the file) and decoded sampled to the worker's image size. Other
 * data is taken as a local file path.
 */
public class ImageFetcher extends ImageResizer {
	/** Folder (in the picture cache root) of the downloaded files. */
	static final String HTTP_CACHE_DIR = "http";
	private static final int TIMEOUT = 15000;

	/** A worker that decodes its pictures to about imageSize x imageSize pixels. */
	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		String s = String.valueOf(data);
		if (s.startsWith("http://") || s.startsWith("https://")) {
			try {
				return fetchBitmap(s, mImageWidth, mImageHeight);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return super.processBitmap(data);
	}

	/**
	 * The picture at urlString, downloaded into the download folder of the running application (once;
	 * later calls reuse the file) and decoded sampled to about reqWidth x reqHeight. Null when it
	 * cannot be downloaded or is no picture (an error page, a broken file: then the file is dropped).
	 */
	static Bitmap fetchBitmap(String urlString, int reqWidth, int reqHeight) throws Exception {
		File file = downloadBitmap(ImageCache.getDiskCacheDir(ShareApplication.shaer, HTTP_CACHE_DIR), urlString);
		if (file == null) {
			return null;
		}
		Bitmap bitmap = decodeSampledBitmapFromFile(file.getAbsolutePath(), reqWidth, reqHeight);
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	/**
	 * The file in dir holding the download of urlString: downloaded now unless an earlier load
	 * fetched it. Null when the server does not answer 200 or the download breaks off.
	 */
	static File downloadBitmap(File dir, String urlString) {
		File file = new File(dir, ImageCache.hashKey(urlString));
		if (file.exists() && file.length() > 0) {
			return file;
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				return null;
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			tmp.delete();
		}
	}
}
