/*
 * Fetches JSON from the server through com.ellavel.dao.JsonDao.getInfo, or reads it from a local
 * list.json file. Each entry of the "list" array becomes a Listitem, PicItem or Shop, and the
 * results are cached in SQLite tables through DBHelper and DataSource. Most list parsers follow
 * the same order: parse the reply, delete that category's cached rows on a first load that
 * returned items, store an optional "head" entry, then bulk-insert the items and return them in a
 * Data. Two methods, submit and getLocation, run on their own threads and report back through
 * Android Handlers instead of return values. Before storage, straight single quotes in text fields
 * are replaced by a typographic quote.
 */
package com.ellavel.petsland_dog.dao;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.petsland_dog.app.MyShareApplication;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.utli.Log;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonDao {

	/**
	 * Returns the raw reply, or null when the request throws, so callers must handle null.
	 */
	public static String getWelcomeImgs(String param) {
		String strs = null;
		try {
			strs = com.ellavel.dao.JsonDao.getInfo(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}

	/**
	 * The parameters are built on the caller's thread, but the request runs on a new thread, so
	 * the method returns before the server answers. close_h receives empty message 0 on every path
	 * (success, a non-"1" code, or an exception), so a caller can rely on it to end a waiting
	 * state.
	 */
	public static void submit(JSONObject data, final Handler close_h) {
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("data", data.toString()));
		// uid is read from the stored "set_user" preference at the moment of the call.
		param.add(new BasicNameValuePair("uid", PerfHelper
				.getStringData("set_user")));
		param.add(new BasicNameValuePair("platform", "a"));
		param.add(new BasicNameValuePair("mobile", Build.MODEL));
		param.add(new BasicNameValuePair("pid", FinalVariable.pid));
		param.add(new BasicNameValuePair("e", JniUtils.getkey()));
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						HttpClient httpclient = MySSLSocketFactory
								.getNewHttpClient();
						HttpPost httppost = new HttpPost(
								"http://mall.cms.shopapi.example/api_v2.php?action=shoplog");
						httppost.setEntity(new UrlEncodedFormEntity(param,
								"utf-8"));
						HttpResponse response = httpclient.execute(httppost);
						String jsonstr = EntityUtils.toString(
								response.getEntity(), "utf-8");
						Log.i(">>>>>>>>>>>" + jsonstr);
						// Only a reply whose code is the string "1" clears the stored "shop_info"
						// value. Other codes keep it, and a reply without "code" throws into the
						// catch below.
						if (new JSONObject(jsonstr).getString("code").equals(
								"1")) {
							MyPerfHelper.setInfo("shop_info", "");
							Log.i("清楚统计数据ok");
						}
						close_h.sendEmptyMessage(0);
					} catch (Exception e) {
						close_h.sendEmptyMessage(0);
						e.printStackTrace();
					}

				}
			}.start();
		} catch (Exception e) {
			// Reached only if creating or starting the thread fails; errors during the request are
			// handled by the inner catch.
			close_h.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	/**
	 * 评论数量
	 */
	public static String getComments_count(String param) throws Exception {
		// A failed request or a non-JSON reply throws to the caller; only a missing "count" key is
		// absorbed.
		String strs = com.ellavel.dao.JsonDao.getInfo(param);
		JSONObject obj = new JSONObject(strs);
		// Default for a reply without "count": for example, {"list":[]} yields "0".
		String count = "0";
		try {
			count = obj.getString("count");
		} catch (Exception e) {

		}
		return count;
	}

	/**
	 * 解析宠物秀离线包
	 * 
	 * @param oldtype
	 */
	public static void parsetype3(String oldtype) {
		// Any failure, from a missing file to a bad entry, ends parsing here, and rows inserted
		// before the failure stay in listitempic.
		try {
			String strs = getOfflineData(oldtype);
			DBHelper db = DBHelper.getDBHelper();
			JSONObject obj = new JSONObject(strs);
			JSONArray json = obj.getJSONArray("list");
			int count = json.length();
			PicItem o = null;
			JSONObject obj1 = null;
			// Each entry needs id, title and icon; des is optional.
			for (int i = 0; i < count; i++) {
				o = new PicItem();
				obj1 = json.getJSONObject(i);
				o.nid = obj1.getString("id");
				o.title = obj1.getString("title").replaceAll("\'", "‘");
				o.icon = obj1.getString("icon");
				if (obj1.has("des")) {
					o.des = obj1.getString("des");
				}
				// The offline package name is stored as the category id, so these rows are grouped
				// under cid = oldtype.
				o.cid = oldtype;
				o.getMark();
				db.insertObject(o, "listitempic");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取宠物秀离线数据
	 * 
	 * @param oldtype
	 * @return
	 * @throws Exception
	 */
	public static String getOfflineData(String oldtype) throws Exception {
		// Reads FileUtils.sdPath + "/html/" + oldtype + "/list.json"; for example, oldtype "3"
		// gives .../html/3/list.json. InputStreamReader without a charset uses the platform
		// default. Lines are joined without separators, which keeps JSON valid unless a string
		// value spans lines.
		StringBuffer sf = new StringBuffer();
		String destPath = FileUtils.sdPath
				+ "/html/";
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(destPath + oldtype + "/list.json")));
		String temp = reader.readLine();
		while (temp != null) {
			sf.append(temp);
			temp = reader.readLine();
		}
		reader.close();
		return sf.toString();
	}

	/**
	 * 获取首页列表
	 */
	public static Data getJsonHomeString(String str, boolean isfirstload)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		// A reply containing "无" anywhere counts as no data and returns null before any parsing or
		// cache change.
		if (strs.indexOf("无") != -1) {
			return null;
		}
		System.out.println("请求返回");
		JSONObject obj = new JSONObject(strs);
		JSONArray json = obj.getJSONArray("list");
		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();
		int count = json.length();
		// The home cache is cleared only on a first load that actually returned items, so an empty
		// reply keeps the previous list. Non-first loads add rows without deleting any.
		if (count > 0 && isfirstload) {
			DataSource.delete("listitemhome", null, null);
		}
		Listitem o = null;
		JSONObject obj1 = null;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj1 = json.getJSONObject(i);
			o.nid = obj1.getString("id");
			o.title = obj1.getString("title");
			// Here des, icon and adddate are required, and a missing key throws to the caller; url
			// and qiandao are optional.
			o.des = obj1.getString("des").replaceAll("\'", "‘");
			o.icon = obj1.getString("icon");
			o.u_date = obj1.getString("adddate");
			if (obj1.has("url")) {
				o.other = obj1.getString("url").replaceAll("\'", "‘");
			}
			// A sign-in entry replaces any url just stored in other with the marker "qiandao".
			if (obj1.has("qiandao") && "1".equals(obj1.getString("qiandao"))) {
				System.out.println("ssssssssss");
				o.other = "qiandao";
			}
			o.sugfrom = 0;
			o.getMark();
			al.add(o);
		}
		d.list = al;
		// Rows are inserted only after the whole array has parsed, so a bad entry adds nothing new
		// to listitemhome.
		db.insert(al, "listitemhome", Listitem.class);
		return d;
	}

	/**
	 * Returns at once while the request runs on its own thread. Results reach the UI only through
	 * MyShareApplication.mHandler; when it is null, nothing is reported, though code "1" still
	 * writes the preferences.
	 */
	public static void getLocation(final String url) throws Exception {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String strs = com.ellavel.dao.JsonDao.getInfo(url);
					Log.i("i>>>>>>>>>" + strs);
					JSONObject obj1 = new JSONObject(strs);
					// Message what 0 means no location: code "0", or code "1" with no entry
					// holding "province". Message what 2 carries the province name in obj. Any
					// other code sends nothing.
					String code = obj1.get("code").toString();
					if (code.equals("0") && MyShareApplication.mHandler != null) {
						Message msg = MyShareApplication.mHandler
								.obtainMessage();
						msg.what = 0;
						MyShareApplication.mHandler.sendMessage(msg);
						return;
					} else if (code.equals("1")) {
						JSONArray json = obj1.getJSONArray("list");
						int len = json.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = json.getJSONObject(i);
							// The first entry with a "province" object wins. It must also have
							// "district"; otherwise the exception ends the thread without any
							// message.
							if (obj.has("province")) {
								String province = obj.getJSONObject("province")
										.getString("name");
								MyPerfHelper.setInfo(MyPerfHelper.P_PROVINCE,
										province);
								String city = obj.getJSONObject("district")
										.getString("name");
								// Every 区 and 县 is removed, not only a suffix. If just one
								// character remains, the full name is kept: "朝阳区" is stored as
								// "朝阳", but "城区" would leave "城" and so stays "城区".
								String temp = city.replace("区", "").replace("县",
										"");
								if (temp.length() == 1) {
									MyPerfHelper.setInfo(MyPerfHelper.P_CITY,
											city);
								} else {
									MyPerfHelper.setInfo(MyPerfHelper.P_CITY,
											temp);
								}

								if (MyShareApplication.mHandler != null) {
									Message msg = MyShareApplication.mHandler
											.obtainMessage();
									msg.what = 2;
									msg.obj = province;
									MyShareApplication.mHandler
											.sendMessage(msg);
								}
								return;
							}
						}

						// Code "1" with no province entry is reported the same way as code "0".
						if (MyShareApplication.mHandler != null) {
							Message msg = MyShareApplication.mHandler
									.obtainMessage();
							msg.what = 0;
							MyShareApplication.mHandler.sendMessage(msg);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 列表数据请求方法，及解析方法
	 */

	public static Data getJsonString(String str, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		JSONObject obj = new JSONObject(strs);
		Listitem head = new Listitem();
		Data d = new Data();

		ArrayList<Listitem> al = new ArrayList<Listitem>();

		JSONArray json = obj.getJSONArray("list");

		int count = json.length();
		// Both tables are cleared for this cid before the new head and items are written; the
		// writes must follow the delete or the fresh rows would be removed too.
		if (isfirstload && (count > 0)) {
			DataSource.delete("listitemarticle", "cid=?",
					new String[] { cid });
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
		}
		// The head is optional. A missing head or head field is caught here, leaving d.obj unset
		// while the list is still parsed.
		try {
			JSONObject obj1 = obj.getJSONObject("head");
			head.cid = cid;
			head.nid = obj1.getString("id");
			head.title = obj1.getString("title").replaceAll("\'", "‘");
			head.des = obj1.getString("des");
			// Inside the head only icon may be absent; id, title and des are needed for the head
			// to be stored.
			try {
				head.icon = obj1.getString("icon");
			} catch (Exception e) {

			}
			head.getMark();
			head.ishead = "true";
			d.obj = head;
			db.insertObject(head, "listitemhead");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Listitem o = null;
		JSONObject obj1 = null;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj1 = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj1.getString("id");
			o.title = obj1.getString("title").replaceAll("\'", "‘");
			// id and title are required and throw out of the method. The remaining keys are read
			// in order inside one try, so a missing icon also skips url, because the exception
			// leaves the block first.
			try {
				if (obj1.has("des")) {
					o.des = obj1.getString("des").replaceAll("\'", "‘");
				}
				if (obj1.has("adddate")) {
					o.u_date = obj1.getString("adddate");
				}
				o.icon = obj1.getString("icon");
				if (obj1.has("url")) {
					o.other = obj1.getString("url").replaceAll("\'", "‘");
				}
			} catch (Exception e) {
			}

			o.getMark();
			al.add(o);
		}
		d.list = al;
		// Rows go into listitemarticle with the cid set above, which is what the earlier delete
		// matches.
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * 列表数据请求方法，及解析方法
	 */

	public static Data getJsonString_url(String str, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		JSONObject obj = new JSONObject(strs);

		Data d = new Data();

		ArrayList<Listitem> al = new ArrayList<Listitem>();
		JSONArray json = obj.getJSONArray("list");
		int count = json.length();
		if (isfirstload && (count > 0)) {
			DataSource.delete("listitemarticle", "cid=?",
					new String[] { cid });
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
		}
		try {
			JSONObject obj1 = obj.getJSONObject("head");
			Listitem head = new Listitem();
			head.cid = cid;
			head.nid = obj1.getString("id");
			head.title = obj1.getString("title").replaceAll("\'", "‘");
			head.des = obj1.getString("des");

			// Here url is required in the head. Without it, the read throws before icon and the
			// insert, so the head is neither returned nor stored.
			head.other = obj1.getString("url").replaceAll("\'", "‘");
			try {
				head.icon = obj1.getString("icon");
			} catch (Exception e) {

			}
			head.getMark();
			head.ishead = "true";
			d.obj = head;
			db.insertObject(head, "listitemhead");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Listitem o = null;
		JSONObject obj1 = null;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj1 = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj1.getString("id");
			o.title = obj1.getString("title").replaceAll("\'", "‘");
			try {
				if (obj1.has("des")) {
					o.des = obj1.getString("des").replaceAll("\'", "‘");
				}
				if (obj1.has("adddate")) {
					o.u_date = obj1.getString("adddate");
				}
				o.icon = obj1.getString("icon");
				if (obj1.has("url")) {
					o.other = obj1.getString("url").replaceAll("\'", "‘");
				}
			} catch (Exception e) {
			}

			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * 列表数据请求方法，及解析方法 获取首页刷新图片
	 */

	public static String[] getJsonHomeImages(String str) throws Exception {
		// Each icon URL is saved under welcome_images_0, welcome_images_1 and so on, in list
		// order, and the same values are returned. An empty list gives a zero-length array and
		// writes no keys.
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		JSONObject obj = new JSONObject(strs);
		JSONArray json = obj.getJSONArray("list");
		int count = json.length();
		String[] imgs = new String[count];
		String u = null;
		JSONObject obj1 = null;
		for (int i = 0; i < count; i++) {
			obj1 = json.getJSONObject(i);
			u = obj1.getString("icon");
			imgs[i] = u;
			PerfHelper.setInfo("welcome_images_" + i, u);
		}
		return imgs;
	}

	/**
	 * 列表数据请求方法，及解析方法
	 */

	public static Data getJsonString_photo(String str, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		JSONObject obj = new JSONObject(strs);

		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();

		JSONArray json = obj.getJSONArray("list");
		int count = json.length();
		// Only listitemarticle is cleared, since this format has no head.
		if (isfirstload && (count > 0)) {
			DataSource.delete("listitemarticle", "cid=?",
					new String[] { cid });
		}
		Listitem o = null;
		JSONObject obj1 = null;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj1 = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj1.getString("id");
			o.title = obj1.getString("title").replaceAll("\'", "‘");
			o.icon = obj1.getString("icon");
			// Two counters are packed into other, and the size into author, each joined by an
			// underscore. For example, topcount 5 and zipaicount 2 give "5_2", and width 640 and
			// height 480 give "640_480". These four keys and face are required and throw out of
			// the method if missing.
			o.other = obj1.getString("topcount") + "_"
					+ obj1.getString("zipaicount");
			o.author = obj1.getString("width") + "_"
					+ obj1.getString("height");

			o.list_type = obj1.getString("face");
			try {
				if (obj1.has("des")) {
					o.des = obj1.getString("des").replaceAll("\'", "‘");
				}
				if (obj1.has("adddate")) {
					o.u_date = obj1.getString("adddate");
				}
			} catch (Exception e) {

			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * 列表数据请求方法，及解析方法
	 */

	public static Data getJsonString2(String str, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		JSONObject obj = new JSONObject(strs);

		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();

		JSONArray json = obj.getJSONArray("list");
		int count = json.length();
		if (isfirstload && (count > 0)) {
			DataSource.delete("listitemarticle", "cid=?",
					new String[] { cid });
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
		}
		try {
			JSONObject obj1 = obj.getJSONObject("head");
			Listitem head = new Listitem();
			head.cid = cid;
			head.nid = obj1.getString("id");
			head.title = obj1.getString("title").replaceAll("\'", "‘");
			head.des = obj1.getString("des");
			try {
				head.icon = obj1.getString("icon");
			} catch (Exception e) {

			}
			head.getMark();
			head.ishead = "true";
			d.obj = head;
			db.insertObject(head, "listitemhead");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Listitem o = null;
		JSONObject obj1 = null;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj1 = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj1.getString("id");
			o.title = obj1.getString("title").replaceAll("\'", "‘");
			try {
				if (obj1.has("des")) {
					o.des = obj1.getString("des").replaceAll("\'", "‘");
				}
				if (obj1.has("adddate")) {
					o.u_date = obj1.getString("adddate");
				}
				o.icon = obj1.getString("icon");
				// In this format the optional content text is kept in author.
				if (obj1.has("content")) {
					o.author = obj1.getString("content").replaceAll("\'", "‘");
				}
				if (obj1.has("url")) {
					o.other = obj1.getString("url").replaceAll("\'", "‘");
				}
			} catch (Exception e) {
			}

			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * 列表数据请求方法，及解析方法
	 */

	public static Data getJsonString_author(String str, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		JSONObject obj = new JSONObject(strs);

		Data d = new Data();

		ArrayList<Listitem> al = new ArrayList<Listitem>();

		JSONArray json = obj.getJSONArray("list");
		int count = json.length();
		if (isfirstload && (count > 0)) {
			DataSource.delete("listitemarticle", "cid=?",
					new String[] { cid });
			DataSource.delete("listitemhead", "cid=?", new String[] { cid });
		}
		try {
			JSONObject obj1 = obj.getJSONObject("head");
			Listitem head = new Listitem();
			head.cid = cid;
			head.nid = obj1.getString("id");
			head.title = obj1.getString("title").replaceAll("\'", "‘");
			head.des = obj1.getString("des");
			try {
				head.icon = obj1.getString("icon");
			} catch (Exception e) {

			}
			head.getMark();
			head.ishead = "true";
			d.obj = head;
			db.insertObject(head, "listitemhead");

		} catch (Exception e) {
			e.printStackTrace();
		}
		Listitem o = null;
		JSONObject obj1 = null;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj1 = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj1.getString("id");
			o.title = obj1.getString("title").replaceAll("\'", "‘");
			try {
				if (obj1.has("des")) {
					o.des = obj1.getString("des").replaceAll("\'", "‘");
				}
				if (obj1.has("adddate")) {
					o.u_date = obj1.getString("adddate");
				}
				o.icon = obj1.getString("icon");
				// Same layout as getJsonString, with the optional author key stored in author.
				if (obj1.has("author")) {
					o.author = obj1.getString("author").replaceAll("\'", "‘");
				}
				if (obj1.has("url")) {
					o.other = obj1.getString("url").replaceAll("\'", "‘");
				}
			} catch (Exception e) {
			}

			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);
		return d;
	}

	/**
	 * 列表数据请求方法，及解析方法
	 */

	public static Data getJsonString_weibo(String str, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		JSONObject obj = new JSONObject(strs);

		Data d = new Data();
		ArrayList<Listitem> al = new ArrayList<Listitem>();

		JSONArray json = obj.getJSONArray("list");
		int count = json.length();
		Listitem o = null;
		JSONObject obj1 = null;
		// Fields are placed into Listitem slots: name to title, text to des, and profile_image_url
		// to icon. The follower, friend and status counts go to author, u_date and other. No cache
		// table is touched; the list is only returned.
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj1 = json.getJSONObject(i);
			o.cid = cid;
			o.nid = obj1.getString("id");
			o.title = obj1.getString("name").replaceAll("\'", "‘");
			o.des = obj1.getString("text").replaceAll("\'", "‘");
			o.icon = obj1.getString("profile_image_url");
			o.author = obj1.getString("followers_count");
			o.u_date = obj1.getString("friends_count");
			o.other = obj1.getString("statuses_count");
			o.getMark();
			al.add(o);
		}
		d.list = al;
		return d;
	}

	/**
	 * 列表数据请求方法，及解析方法
	 */

	public static Data getJsonString_shop(String str, String cid,
			boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		JSONObject obj = new JSONObject(strs);

		Data d = new Data();

		ArrayList<Shop> al = new ArrayList<Shop>();

		JSONArray json = obj.getJSONArray("list");
		int count = json.length();
		if (isfirstload && (count > 0)) {
			// Shops use their own table, shoparticle, cleared by cid on a first load that returned
			// items.
			DataSource.delete("shoparticle", "cid=?", new String[] { cid });
		}
		Shop o = null;
		JSONObject obj1 = null;
		for (int i = 0; i < count; i++) {
			o = new Shop();
			obj1 = json.getJSONObject(i);

			o.cid = cid;
			o.nid = obj1.getString("id");
			o.shop_name = obj1.getString("shopname");
			o.shop_des = obj1.getString("des");
			o.shop_starts = obj1.getString("shoppf");
			o.shop_phone = obj1.getString("shoptel");
			o.shop_icon = obj1.getString("icon");
			o.shop_addr = obj1.getString("shopaddr");
			o.shop_location = obj1.getString("shopmap");
			// The stored user position is expected as "longitude,latitude", the same order as
			// shopmap.
			String loc = MyPerfHelper.getStringData("location");
			// Distance is computed only when both shopmap and the stored location are present;
			// other shops keep whatever shop_range they already had.
			if (o.shop_location != null && loc != null) {
				try {
					// Names containing "发布" get -1 so they sort ahead of every computed distance,
					// which cannot be negative.
					if (o.shop_name.indexOf("发布") != -1) {
						o.shop_range = -1;// 如果是发布的，则放在前面
					} else {
						// Both strings must be "longitude,latitude" with two numeric parts. A
						// missing part or a bad number is swallowed here, leaving shop_range as it
						// was.
						String[] to = o.shop_location.split(",");
						String[] me = loc.split(",");
						// me[0] and me[1] feed lng1 and lat1, and to[0] and to[1] feed lng2 and
						// lat2.
						getDistance(o, Double.parseDouble(me[0]),
								Double.parseDouble(me[1]),
								Double.parseDouble(to[0]),
								Double.parseDouble(to[1]));
					}
				} catch (Exception e) {
				}
			}
			o.shop_url = obj1.getString("url");
			o.shop_type = obj1.getString("shopclass");
			o.shop_imgs = obj1.getString("shoppic");

			o.getMark();
			al.add(o);
		}
		d.list = al;
		// Sorts by shop_range ascending, then by nid compared as text, so equal ranges put "10"
		// before "9".
		Comparator comparator = new Comparator() {

			@Override
			public int compare(Object object1, Object object2) {
				Shop s1 = (Shop) object1;
				Shop s2 = (Shop) object2;

				return (s1.shop_range > s2.shop_range ? 1
						: (s1.shop_range == s2.shop_range ? s1.nid
								.compareTo(s2.nid) : -1));
			}
		};
		// al is the same list object held in d.list, so the returned Data sees the sorted order,
		// and rows are inserted in that order.
		Collections.sort(al, comparator);
		db.insert(al, "shoparticle", Shop.class);
		return d;
	}

	/**
	 * 列表数据请求方法，及解析方法
	 */

	public static Data getJsonPic(String str, String cid, boolean isfirstload)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		String strs = com.ellavel.dao.JsonDao.getInfo(str);
		System.out.println(strs);
		JSONObject obj = new JSONObject(strs);
		JSONArray json = obj.getJSONArray("list");
		ArrayList<PicItem> al = new ArrayList<PicItem>();
		int count = json.length();
		PicItem o = null;
		JSONObject obj1 = null;
		Data d = new Data();

		if (isfirstload && (count > 0)) {
			DataSource.delete("listitempic", "cid=?", new String[] { cid });
		}
		for (int i = 0; i < count; i++) {
			o = new PicItem();
			obj1 = json.getJSONObject(i);
			o.nid = obj1.getString("id");
			o.title = obj1.getString("title").replaceAll("\'", "‘");
			o.icon = obj1.getString("icon");
			// n_mark joins cid and id with "_" before getMark runs; for example, cid "5" and id
			// "12" give "5_12".
			o.n_mark = cid + "_" + o.nid;
			// adddate is required here, unlike the optional des and url.
			o.update_date = obj1.getString("adddate");
			if (obj1.has("des")) {
				o.des = obj1.getString("des");
			}
			if (obj1.has("url")) {
				o.other = obj1.getString("url").replaceAll("\'", "‘");
			}
			o.cid = cid;
			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitempic", PicItem.class);
		return d;
	}

	// 球面余弦公式计算两点距离（米）
	public static void getDistance(Shop shop, double lng1, double lat1,
			double lng2, double lat2) {
		// Multiplying by 0.017453292 converts degrees to radians. Each point is passed as
		// longitude, then latitude.
		double radLat1 = 0.017453292 * lat1;
		double radLat2 = 0.017453292 * lat2;
		double radLng1 = 0.017453292 * lng1;
		double radLng2 = 0.017453292 * lng2;
		// 半径
		double r = 6366707.209161459;
		// The spherical law of cosines gives the central angle, which times the radius r gives
		// metres, truncated to int. Example: two points on longitude 0 at latitudes 0 and 1 degree
		// give an angle of about 0.017453 rad, and r times that is about 111120. Identical points
		// give acos(1), which is 0.
		double dis = r
				* Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1)
						* Math.cos(radLat2) * Math.cos(radLng2 - radLng1));
		shop.shop_range = (int) dis;
	}
}
