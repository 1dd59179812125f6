package com.ellavel.apptime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellavel.dao.JsonDao;

/**
 * Posts the usage periods not yet sent (JsonDao.submit() runs the upload on its own thread) each
 * time the app starts it, then stops itself.
 */
public class AppTimeStatisticsService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		JsonDao.submit();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}
}
