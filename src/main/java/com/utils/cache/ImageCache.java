package com.utils.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.LruCache;

import com.ellavel.app.ShareApplication;
import com.utils.FileUtils;

/**
 * Two-level cache of decoded pictures, keyed by the loader's data (the picture URL): a memory
 * LruCache and a folder of compressed files on the SD card (the app's internal cache folder when
 * there is no SD card). Caches are made once per name and kept for the process, so every screen
 * asking for "images" shares one.
 */
public class ImageCache {
	/** Folder (below the cache root) of all picture caches and of the raw downloads. */
	static final String ROOT_DIR = "imagecache";
	/** Memory of each cache for pictures in bytes: an eighth of what the VM may use. */
	private static final int MEM_CACHE_SIZE = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
	/** JPEG quality of the pictures written to the disk cache. */
	private static final int COMPRESS_QUALITY = 85;

	/** The caches made so far, by unique name; they outlive the activities that asked for them. */
	private static final Map<String, ImageCache> sCaches = new HashMap<String, ImageCache>();

	private final LruCache<String, Bitmap> mMemoryCache;
	private final String mUniqueName;
	/** The application the cache holds pictures for (see bind). */
	private Context mContext;
	private File mDiskCacheDir;

	private ImageCache(Context context, ImageCacheParams params) {
		mUniqueName = params.uniqueName;
		mContext = context;
		mDiskCacheDir = getDiskCacheDir(context, params.uniqueName);
		mMemoryCache = new LruCache<String, Bitmap>(MEM_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * The cache with params.uniqueName, made on the first call and kept for the process (so it
	 * survives the activity being recreated).
	 */
	public static ImageCache findOrCreateCache(FragmentActivity activity, ImageCacheParams params) {
		synchronized (sCaches) {
			ImageCache cache = sCaches.get(params.uniqueName);
			if (cache == null) {
				cache = new ImageCache(activity.getApplicationContext(), params);
				sCaches.put(params.uniqueName, cache);
			}
			return cache;
		}
	}

	/**
	 * Screens keep their loaders (and so this cache) in static fields. When the process gets a new
	 * application (ShareApplication.shaer), the pictures of the old one are dropped and the folder is
	 * taken anew, so no handle into the previous application's files is kept.
	 */
	private synchronized void bind() {
		Context app = ShareApplication.shaer;
		if (app != null && app != mContext) {
			mMemoryCache.evictAll();
			mContext = app;
			mDiskCacheDir = getDiskCacheDir(app, mUniqueName);
		}
	}

	/** Keeps a decoded picture in memory and writes it to the disk cache if not there yet. */
	void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		bind();
		if (mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
		synchronized (this) {
			File file = new File(mDiskCacheDir, hashKey(key));
			if (file.exists()) {
				return;
			}
			if (!mDiskCacheDir.exists() && !mDiskCacheDir.mkdirs()) {
				return;
			}
			File tmp = new File(mDiskCacheDir, file.getName() + ".tmp");
			OutputStream out = null;
			try {
				out = new FileOutputStream(tmp);
				boolean ok = bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
				out.close();
				out = null;
				if (!ok || !tmp.renameTo(file)) {
					tmp.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				tmp.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** The picture kept in memory for the key, or null. */
	public Bitmap getBitmapFromMemCache(String key) {
		if (key == null) {
			return null;
		}
		bind();
		return mMemoryCache.get(key);
	}

	/** The picture of the key from the disk cache (put back into memory too), or null. */
	public Bitmap getBitmapFromDiskCache(String key) {
		if (key == null) {
			return null;
		}
		bind();
		File file = new File(mDiskCacheDir, hashKey(key));
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = null;
		synchronized (this) {
			try {
				bitmap = ImageResizer.decodeFile(file.getAbsolutePath(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	/** Empties this cache's memory and its folder. */
	void clearCache() {
		bind();
		mMemoryCache.evictAll();
		synchronized (this) {
			deleteContents(mDiskCacheDir);
		}
	}

	/**
	 * Empties every picture cache: the memory of the caches made so far, and the whole picture cache
	 * folder (every cache's files and the raw downloads), also of caches this process has not opened.
	 * Touches files, so call it off the UI thread.
	 */
	public static void clearCaches() {
		synchronized (sCaches) {
			for (ImageCache cache : sCaches.values()) {
				cache.clearCache();
			}
		}
		Context context = ShareApplication.shaer;
		deleteContents(getDiskCacheDir(context, null));
	}

	/**
	 * The folder of the cache with the given name (the root of all picture caches for null):
	 * below FileUtils.sdPath + "cache/" when the SD card is there, else in the app's cache folder.
	 */
	static File getDiskCacheDir(Context context, String uniqueName) {
		File root;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| context == null) {
			root = new File(FileUtils.sdPath + "cache/" + ROOT_DIR);
		} else {
			root = new File(context.getCacheDir(), ROOT_DIR);
		}
		return uniqueName == null ? root : new File(root, uniqueName);
	}

	/** A file name for a key: the MD5 of the key in hex. */
	static String hashKey(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}

	/** Settings of a cache: its unique folder name. */
	public static class ImageCacheParams {
		public String uniqueName;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
}
