package com.ellavel.apptime;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.ContentValues;

import com.utils.cache.DBHelper;

/**
 * Records one usage period in DBHelper's apptime table (type, nid, start_time, end_time, flag,
 * sent): the app session ("app", id "0") or the reading of an article ("article", its nid).
 * The row is written when the period starts, with flag = where the content came from ("0", "cache"
 * or "net") and end_time = start; up_end_time later writes how it ended. Rows with sent = 0 are
 * posted by com.ellavel.dao.JsonDao.submit() (AppTimeStatisticsService and the alarm start).
 * Times are stored as "yyyy-MM-dd HH:mm:ss".
 */
public class SetApptime {
	private final String type;
	private final String id;

	public SetApptime(Date start, String type, String id, String from) {
		this.type = type;
		this.id = id;
		String s = format(start);
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		cv.put("nid", id);
		cv.put("start_time", s);
		cv.put("end_time", s);
		cv.put("flag", from);
		cv.put("sent", 0);
		DBHelper.getDBHelper().getWritableDatabase().insert("apptime", null, cv);
	}

	/**
	 * Sets the end of the period that began at start to end, with flag "1" (left for the
	 * background) or "0" (app closed). The row becomes unsent again so the new end is posted.
	 */
	public void up_end_time(Date start, Date end, String flag) {
		ContentValues cv = new ContentValues();
		cv.put("end_time", format(end));
		cv.put("flag", flag);
		cv.put("sent", 0);
		DBHelper.getDBHelper().getWritableDatabase().update("apptime", cv,
				"type=? AND nid=? AND start_time=?", new String[] { type, id, format(start) });
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}
}
