package com.ellavel.petsland_dog.utli;

import android.content.Context;

import com.utils.cache.PerfHelper;

/** The app's own settings (city, location, shop visits...), kept in the same store as PerfHelper. */
public class MyPerfHelper {
	/** Key of the chosen city name. */
	public static String P_CITY = "p_city";
	/** Key of the chosen province name. */
	public static String P_PROVINCE = "p_province";

	public static void getPerferences(Context c) {
		PerfHelper.getPerferences(c);
	}

	/** The stored text, "" when none is stored. */
	public static String getStringData(String key) {
		return PerfHelper.getStringData(key);
	}

	public static boolean getBooleanData(String key) {
		return PerfHelper.getBooleanData(key);
	}

	public static void setInfo(String key, String value) {
		PerfHelper.setInfo(key, value);
	}

	public static void setInfo(String key, boolean value) {
		PerfHelper.setInfo(key, value);
	}
}
