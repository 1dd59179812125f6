/*
 * Turns a byte count into text with 1024-based units, cutting the value to two decimals instead of
 * rounding.
 */
package com.ellavel.petsland_dog.utli;

import android.os.Handler;

public class PackageInfoUtils {

	Handler mHandler;

	private static final String ATTR_PACKAGE_STATS = "PackageStats";

	/**
	 * 格式化单位（1KB＝1024Bytes，1MB＝1024KB，1GB＝1024MB），保留两位小数
	 */
	public static String formatFileSize(long size) {
		String showSize = null;
		int sub_string;
		if (size >= 1024 * 1024 * 1024) {
			// The float text gets "000" added and is cut two places after the dot. For 1536, "1.5"
			// becomes "1.5000" and is cut to "1.50", giving "1.50KB".
			sub_string = String.valueOf(
					((float) size / (1024 * 1024 * 1024))).indexOf(".");
			showSize = (String
					.valueOf(
							(float) size
									/ (1024 * 1024 * 1024)) + "000")
					.subSequence(0, sub_string + 3).toString() + "GB";
		} else if (size >= 1024 * 1024) {
			sub_string = String.valueOf(
					((float) size / (1024 * 1024))).indexOf(".");
			showSize = (String.valueOf((float) size / (1024 * 1024)) + "000")
					.subSequence(0, sub_string + 3).toString() + "MB";
		} else if (size >= 1024) {
			sub_string = String.valueOf(((float) size / 1024)).indexOf(".");
			showSize = (String.valueOf((float) size / 1024) + "000")
					.subSequence(0, sub_string + 3).toString() + "KB";
		} else if (size < 1024) {
			// Sizes below 1024, including negative ones, are shown as whole bytes with no
			// decimals.
			showSize = Long.toString(size) + "B";
		}
		return showSize;
	}

}
