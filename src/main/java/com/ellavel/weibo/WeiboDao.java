package com.ellavel.weibo;

import java.net.URLEncoder;

import org.json.JSONObject;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.JsonDao;
import com.ellavel.petsland_dog.ui.AritcleCommentActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * Server calls and account storage of the share accounts (sina, qq, renren). Bound accounts are the
 * rows of DBHelper's weibo table (sname, userid, username, img); the avatar is also kept in the
 * preference "&lt;sname&gt;_img" (sina_img, qq_img, renren_img), which the photo upload sends.
 */
public class WeiboDao {
	/** Message.what of the short id delivered by weibo_get_shortid; Message.obj is the id (String). */
	public static final int MSG_SHORTID = 1001;

	/** Request code under which startBind's screen answers. */
	public static final int REQUEST_BIND = 1;

	/** Opens the sign-in service's page that binds the account sname to this device's uid. */
	public static void startBind(Activity from, String sname) {
		Intent i = new Intent(from, WeiboBangdingActivity.class);
		i.putExtra("sname", sname);
		i.putExtra("m_mainurl", AritcleCommentActivity.pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname=" + sname);
		from.startActivityForResult(i, REQUEST_BIND);
	}

	/** True when info holds a bound account (userid neither null nor the text "null"). */
	public static boolean isBound(WeiboUserInfor info) {
		return info != null && info.userid != null && !"".equals(info.userid) && !"null".equals(info.userid);
	}

	/**
	 * Asks the server for the short id of article nid on a worker thread and hands it to handler as
	 * what = MSG_SHORTID, obj = the short id. Nothing is sent when the server has none or fails.
	 */
	public static void weibo_get_shortid(final String nid, final Handler handler) throws Exception {
		final String url = Urls.main + "/api_v2.php?action=shortid&id=" + URLEncoder.encode(nid, "UTF-8");
		new Thread() {
			public void run() {
				try {
					JSONObject o = new JSONObject(JsonDao.getInfo(url));
					if ("1".equals(o.optString("code"))) {
						Message msg = handler.obtainMessage(MSG_SHORTID, o.getString("shortid"));
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** Stores the account sname as bound (row of table weibo and the avatar preference). */
	public static void saveAccount(String sname, String userid, String username, String img) {
		ContentValues cv = new ContentValues();
		cv.put("userid", userid);
		cv.put("username", username);
		cv.put("img", img);
		SQLiteDatabase db = DBHelper.getDBHelper().getWritableDatabase();
		if (db.update("weibo", cv, "sname=?", new String[] { sname }) == 0) {
			cv.put("sname", sname);
			db.insert("weibo", null, cv);
		}
		PerfHelper.setInfo(sname + "_img", img == null ? "" : img);
	}

	/** Forgets the account sname: its row keeps the sname with userid, username and img null. */
	public static void unbind(String sname) {
		ContentValues cv = new ContentValues();
		cv.putNull("userid");
		cv.putNull("username");
		cv.putNull("img");
		DBHelper.getDBHelper().getWritableDatabase().update("weibo", cv, "sname=?", new String[] { sname });
		PerfHelper.setInfo(sname + "_img", "");
	}
}
