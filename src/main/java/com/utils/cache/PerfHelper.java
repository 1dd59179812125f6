package com.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** The library's settings store: SharedPreferences "petsland_dog" of the application. */
public class PerfHelper {
	/** Key of the display width in pixels. */
	public static String phone_w = "phone_w";
	/** Key of the display height in pixels. */
	public static String phone_h = "phone_h";

	static final String NAME = "petsland_dog";
	private static SharedPreferences sp;
	private static Context bound;

	/** Binds the store to the application of c (a later call with any Context is harmless). */
	public static void getPerferences(Context c) {
		Context app = c.getApplicationContext();
		bound = app != null ? app : c;
		sp = bound.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The store of the running application; a new Application instance binds it anew. */
	static SharedPreferences prefs() {
		Context app = com.ellavel.app.ShareApplication.shaer;
		if (sp == null || (app != null && app != bound)) {
			getPerferences(app);
		}
		return sp;
	}

	public static int getIntData(String key) {
		return prefs().getInt(key, 0);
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

	public static void setInfo(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
