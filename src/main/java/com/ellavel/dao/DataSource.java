package com.ellavel.dao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ellavel.entity.Data;
import com.ellavel.entity.PicItem;
import com.utils.cache.DBHelper;

/** Data access of the library screens: cache tables, read marks and picture groups. */
public class DataSource {
	/** Table of the pictures of picture groups (cid = group id). */
	private static final String PIC_GROUP_TABLE = "listitempicitem";

	/** Deletes the rows of table matching where/args (null where: all rows). */
	public static void delete(String table, String where, String[] args) throws Exception {
		DBHelper.getDBHelper().getWritableDatabase().delete(table, where, args);
	}

	/** Number of rows of table matching where (null: all rows). */
	public static int count(String table, String where) {
		SQLiteDatabase db = DBHelper.getDBHelper().getReadableDatabase();
		return (int) DatabaseUtils.queryNumEntries(db, table, where);
	}

	/** Page `page` (count a page) of the cached pictures of list cid in table, as Data.list. */
	@SuppressWarnings("rawtypes")
	public static Data getPicListDataByDB(String table, String cid, int page, int count, Class clazz) throws Exception {
		Data d = new Data();
		d.list = DBHelper.getDBHelper().select(table, clazz, "cid=?", new String[] { cid }, page, count);
		return d;
	}

	/**
	 * The pictures of group id (PicItem list): asks url + id + "&offset=..&count=.." and caches the
	 * answer in listitempicitem (the first page replaces the group's cached rows). When the server
	 * cannot be reached the cached pictures of the group are returned; with none cached the error
	 * is thrown.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getXmlPicDataByNet(String url, String id, int page, int count) throws Exception {
		String body;
		try {
			body = JsonDao.getInfo(url + id + "&offset=" + (page * count) + "&count=" + count);
		} catch (Exception e) {
			List cached = getPicListDataByDB(PIC_GROUP_TABLE, id, page, count, PicItem.class).list;
			if (cached.isEmpty()) {
				throw e;
			}
			return cached;
		}
		JSONArray json = new JSONObject(body).getJSONArray("list");
		ArrayList<PicItem> list = new ArrayList<PicItem>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject o = json.getJSONObject(i);
			PicItem p = new PicItem();
			p.nid = o.getString("id");
			p.cid = id;
			p.title = o.optString("title", "");
			p.des = o.optString("des", "");
			p.icon = o.getString("icon");
			if (o.has("url")) {
				p.other = o.getString("url");
			}
			if (o.has("adddate")) {
				p.update_date = o.getString("adddate");
			}
			p.getMark();
			list.add(p);
		}
		if (page == 0 && !list.isEmpty()) {
			delete(PIC_GROUP_TABLE, "cid=?", new String[] { id });
		}
		DBHelper.getDBHelper().insert(list, PIC_GROUP_TABLE, PicItem.class);
		return list;
	}

	/** Marks the item n_mark read (one readitem row per item). */
	public static void insertRead(String n_mark) {
		SQLiteDatabase db = DBHelper.getDBHelper().getWritableDatabase();
		if (DatabaseUtils.queryNumEntries(db, "readitem", "nid=?", new String[] { n_mark }) == 0) {
			ContentValues cv = new ContentValues();
			cv.put("nid", n_mark);
			db.insert("readitem", null, cv);
		}
	}
}
