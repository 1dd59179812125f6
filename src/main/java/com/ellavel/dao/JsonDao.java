/*
 * Serves plain GET requests and uploads unsent usage periods. getInfo opens the connection,
 * rejects any answer but 200 and hands the body to readUtf8, which ClientInfo.getinfo also uses
 * along with both timeouts. submit runs postAppTimes on a new thread: it collects the apptime rows
 * with sent = 0, posts them as one JSON array, and marks them sent only after the server answers
 * code "1".
 */
package com.ellavel.dao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.utils.FinalVariable;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/** GET client of the library, and the upload of the recorded usage times. */
public class JsonDao {
	/**
	 * Milliseconds; ClientInfo.getinfo uses the same limits for its POSTs.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	/** The body of url (HTTP GET) as UTF-8 text; throws when unreachable or the answer is not 200. */
	public static String getInfo(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			// This call sends the request; a non-200 answer throws, so callers such as
			// DataSource.getXmlPicDataByNet fall back to their cache.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return readUtf8(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Decodes only once the whole stream is read, so a multibyte character split across two
	 * 4096-byte chunks still decodes intact; the stream is closed even when reading fails.
	 */
	static String readUtf8(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Posts the usage periods not yet sent (apptime rows with sent = 0) on a worker thread and marks
	 * them sent once the server answers code "1". A row changed in the meantime stays unsent.
	 */
	public static void submit() {
		new Thread() {
			@Override
			public void run() {
				try {
					postAppTimes();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Synchronized, so a second submit waits and then finds the rows the first one already marked
	 * sent.
	 */
	private static synchronized void postAppTimes() throws Exception {
		SQLiteDatabase db = DBHelper.getDBHelper().getWritableDatabase();
		List<String[]> rows = new ArrayList<String[]>();
		JSONArray data = new JSONArray();
		Cursor c = db.query("apptime", new String[] { "_id", "type", "nid", "start_time", "end_time", "flag" },
				"sent=?", new String[] { "0" }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				JSONObject o = new JSONObject();
				o.put("type", c.getString(1));
				o.put("id", c.getString(2));
				o.put("start", c.getString(3));
				o.put("end", c.getString(4));
				o.put("flag", c.getString(5));
				data.put(o);
				// _id, end_time and flag are kept so the later update skips rows that up_end_time
				// rewrote (and reset to unsent) while the post was under way.
				rows.add(new String[] { c.getString(0), c.getString(4), c.getString(5) });
			}
		} finally {
			c.close();
		}
		if (rows.isEmpty()) {
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		params.add(new BasicNameValuePair("pid", FinalVariable.pid));
		params.add(new BasicNameValuePair("data", data.toString()));
		String body = ClientInfo.getinfo(Urls.main + "/api_v2.php?action=apptime", params);
		// Any other code leaves every row unsent for the next submit.
		if (!"1".equals(new JSONObject(body).optString("code"))) {
			throw new IOException("usage times not taken: " + body);
		}
		ContentValues cv = new ContentValues();
		cv.put("sent", 1);
		// One transaction, so either all the collected rows are marked sent or none are.
		db.beginTransaction();
		try {
			for (String[] r : rows) {
				db.update("apptime", cv, "_id=? AND end_time=? AND flag=?", r);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
