package com.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ellavel.app.ShareApplication;
import com.ellavel.petsland_dog.R;

/** The app's folder on the SD card, and saving pictures into it. */
public class FileUtils {
	/** Base folder of the app's files on external storage; ends with "/". */
	public static String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/petsland_dog/";

	/**
	 * Saves a picture the user asked to keep. The file is named after the last part of the picture's
	 * URL (or the given name), as PNG when the name says so, JPEG otherwise. Closes a progress dialog
	 * a caller opened for the save and tells the user where the picture went.
	 */
	public static void writeToFile(Bitmap b, String name) {
		OutputStream out = null;
		try {
			if (b == null) {
				throw new IllegalArgumentException("no picture");
			}
			File dir = new File(sdPath);
			if (!dir.exists() && !dir.mkdirs()) {
				throw new java.io.IOException("cannot make " + sdPath);
			}
			String fileName = fileNameOf(name);
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			File file = new File(dir, fileName);
			out = new FileOutputStream(file);
			b.compress(format, 100, out);
			out.flush();
			Utils.dismissProcessDialog();
			Utils.showToast(ShareApplication.shaer.getString(R.string.has_saved_local) + file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			Utils.dismissProcessDialog();
			Utils.showToast("图片保存失败");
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

	/** A file name from a URL or name: its last path part without query, with an image extension. */
	static String fileNameOf(String name) {
		String n = name == null ? "" : name;
		int q = n.indexOf('?');
		if (q >= 0) {
			n = n.substring(0, q);
		}
		n = n.substring(n.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		if (n.length() == 0) {
			n = String.valueOf(System.currentTimeMillis());
		}
		String lower = n.toLowerCase();
		if (!(lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"))) {
			n = n + ".jpg";
		}
		return n;
	}
}
