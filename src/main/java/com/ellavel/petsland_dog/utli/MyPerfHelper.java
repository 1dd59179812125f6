package com.ellavel.petsland_dog.utli;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/** The app's own settings (city, location, shop visits...), in the same SharedPreferences as PerfHelper. */
public class MyPerfHelper {
	/** Key of the chosen city name. */
	public static String P_CITY = "p_city";
	/** Key of the chosen province name. */
	public static String P_PROVINCE = "p_province";

	private static SharedPreferences sp;

	public static void getPerferences(Context c) {
		Context app = c.getApplicationContext();
		sp = (app != null ? app : c).getSharedPreferences("petsland_dog", Context.MODE_PRIVATE);
	}

	private static SharedPreferences prefs() {
		if (sp == null) {
			getPerferences(ShareApplication.shaer);
		}
		return sp;
	}

	/** The stored text, "" when none is stored. */
	public static String getStringData(String key) {
		return prefs().getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return prefs().getBoolean(key, false);
	}

	public static void setInfo(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
