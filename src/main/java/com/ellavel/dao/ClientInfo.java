package com.ellavel.dao;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.ui.InitActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

/** The device's dealings with the server: form posts, registration, the daily alarm, update check. */
public class ClientInfo {
	/** Hour of the day of the daily alarm that starts the app to post its usage times. */
	static final int ALARM_HOUR = 20;
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** Request code of the alarm's PendingIntent. */
	static final int ALARM_REQUEST = 0;

	/** POSTs params as an UTF-8 form to url and returns the answer's body; throws on failure or non-200. */
	public static String getinfo(String url, List<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				if (p.getValue() != null) {
					form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(JsonDao.CONNECT_TIMEOUT);
			conn.setReadTimeout(JsonDao.READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return JsonDao.readUtf8(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Registers this device for product pid and stores the user id the server gives as PerfHelper
	 * "set_user". Throws when the server cannot be reached or gives no id.
	 */
	public static void sendClient_UserInfo(String pid, Context context) throws Exception {
		String url = Urls.main + "/api_v2.php?action=register&pid=" + URLEncoder.encode(pid, "UTF-8")
				+ "&platform=a&mobile=" + URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8");
		JSONObject o = new JSONObject(JsonDao.getInfo(url));
		String uid = o.optString("uid", "");
		if (!"1".equals(o.optString("code")) || "".equals(uid)) {
			throw new IOException("registration refused: " + o);
		}
		PerfHelper.setInfo("set_user", uid);
	}

	/** The next alarm time: tomorrow at ALARM_HOUR:00, as "yyyy-MM-dd HH:mm:ss". */
	public static String getAlarmDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(nextAlarm());
	}

	/** Tomorrow at ALARM_HOUR:00. */
	static Date nextAlarm() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, ALARM_HOUR);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * b true: sets the alarm for the time stored as "set_notification_time" (getAlarmDate() when
	 * none or unreadable); it starts InitActivity with the extra "AlarmReceiver" = true, which posts
	 * the usage times. b false: cancels the alarm.
	 */
	public static void setAlarmTime(Context context, boolean b) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, InitActivity.class);
		intent.putExtra("AlarmReceiver", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, ALARM_REQUEST, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (!b) {
			am.cancel(pi);
			return;
		}
		String text = PerfHelper.getStringData("set_notification_time");
		Date when;
		try {
			when = new SimpleDateFormat(DATE_FORMAT).parse(text);
		} catch (ParseException e) {
			when = nextAlarm();
			PerfHelper.setInfo("set_notification_time", new SimpleDateFormat(DATE_FORMAT).format(when));
		}
		am.set(AlarmManager.RTC_WAKEUP, when.getTime(), pi);
	}

	/** Update check at start: tells the user only when the server has a newer version. */
	public static void check_update(Context context) {
		check_update(context, false);
	}

	/**
	 * Asks the server (on a worker thread) for the newest version. When it is newer than the installed
	 * versionName, a dialog offers to open its download link. With showLatest (the About screen) the
	 * user is also told when the installed version is the newest, or that the check failed.
	 */
	public static void check_update(final Context context, final boolean showLatest) {
		final Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (context instanceof Activity && ((Activity) context).isFinishing()) {
					return;
				}
				switch (msg.what) {
				case 1: {
					final String[] v = (String[]) msg.obj;
					new AlertDialog.Builder(context).setTitle(R.string.checkupdate_hasnew).setMessage(v[1])
							.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(v[0]));
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(i);
								}
							}).setNegativeButton(R.string.cancel, null).show();
					break;
				}
				case 2:
					Utils.showToast(R.string.checkupdate_getnew);
					break;
				default:
					Utils.showToast(R.string.network_error);
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					JSONObject o = new JSONObject(JsonDao.getInfo(Urls.main + "/api_v2.php?action=update&pid="
							+ URLEncoder.encode(com.utils.FinalVariable.pid, "UTF-8")));
					if (!"1".equals(o.optString("code"))) {
						throw new IOException("no update information: " + o);
					}
					String version = o.getString("version");
					if (compareVersions(version, installed) > 0) {
						h.obtainMessage(1, new String[] { o.getString("url"), o.optString("des", version) })
								.sendToTarget();
					} else if (showLatest) {
						h.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (showLatest) {
						h.sendEmptyMessage(3);
					}
				}
			}
		}.start();
	}

	/** Compares dotted version names part by part, numerically where both parts are numbers. */
	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a.trim()).split("\\.");
		String[] y = (b == null ? "" : b.trim()).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int r;
			try {
				r = Integer.compare(Integer.parseInt(p), Integer.parseInt(q));
			} catch (NumberFormatException e) {
				r = p.compareTo(q);
			}
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}
}
