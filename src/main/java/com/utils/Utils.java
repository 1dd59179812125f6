package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

/** Small UI and device helpers: toasts, the one progress dialog, network state. */
public class Utils {
	/** The progress dialog on screen (at most one at a time). */
	public static ProgressDialog mypDialog;

	public static void showToast(String s) {
		Toast.makeText(ShareApplication.shaer, s, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId) {
		Toast.makeText(ShareApplication.shaer, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showProcessDialog(Context c, String msg) {
		dismissProcessDialog();
		mypDialog = new ProgressDialog(c);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage(msg);
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
		mypDialog.show();
	}

	public static void showProcessDialog(Context c, int resId) {
		showProcessDialog(c, c.getResources().getString(resId));
	}

	public static void dismissProcessDialog() {
		if (mypDialog != null) {
			if (mypDialog.isShowing()) {
				try {
					mypDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// the dialog's window is already gone with its activity
				}
			}
			mypDialog = null;
		}
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True where the platform has an action bar (API 11, Honeycomb, and later). */
	public static boolean hasActionBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
