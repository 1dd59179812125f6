package com.ellavel.push;

import org.json.JSONObject;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ellavel.dao.JsonDao;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.ui.InitActivity;
import com.utils.FinalVariable;
import com.utils.cache.PerfHelper;

/**
 * Started by InitActivity: asks the push server for a message for this device (uid) and shows it
 * as a notification that opens the app, then stops itself. Shows nothing while the push setting
 * (preference "set_push") is "0".
 */
public class PushService extends Service {
	static final String CHANNEL_ID = "push";
	static final String PUSH_URL = "http://push.example/api_v2.php?action=push";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				show((JSONObject) msg.obj);
			}
			stopSelf(msg.arg1);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if ("0".equals(PerfHelper.getStringData("set_push"))) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String url = PUSH_URL + "&uid=" + PerfHelper.getStringData("set_user") + "&pid=" + FinalVariable.pid;
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(0);
				msg.arg1 = startId;
				try {
					JSONObject o = new JSONObject(JsonDao.getInfo(url));
					if ("1".equals(o.optString("code"))) {
						msg.what = 1;
						msg.obj = o;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** Posts the message (title, des) as a notification; a tap starts the app at InitActivity. */
	void show(JSONObject o) {
		// The setting may have been switched off while the request was running.
		if ("0".equals(PerfHelper.getStringData("set_push"))) {
			return;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(getString(R.string.notification_des));
			nm.createNotificationChannel(channel);
			b = new Notification.Builder(this, CHANNEL_ID);
		} else {
			b = new Notification.Builder(this);
		}
		Intent i = new Intent(this, InitActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int pflags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pflags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, pflags);
		String title = o.optString("title");
		b.setSmallIcon(R.drawable.ic_push)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(o.optString("des"))
				.setContentIntent(pi)
				.setAutoCancel(true);
		String id = o.optString("id");
		nm.notify(id.hashCode(), b.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}
}
