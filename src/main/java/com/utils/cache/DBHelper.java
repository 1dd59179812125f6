package com.utils.cache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.petsland_dog.R;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.Urls;

/**
 * The app's cache database "petsland_dog.db" (one per process). Its tables are made from the
 * statements of R.array.app_sql. Rows are read into and written from entity objects: a column
 * belongs to the public field of the same name.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "petsland_dog.db";
	private static final int DB_VERSION = 1;
	/** The share services an account can be bound for, in the order the settings list them. */
	private static final String[] WEIBO_SNAMES = { "sina", "qq", "renren" };

	private static DBHelper dbHelper;
	private final Context context;
	/** Column names of each table, read once with PRAGMA table_info. */
	private final Map<String, List<String>> columns = new HashMap<String, List<String>>();

	private DBHelper(Context c) {
		super(c, DB_NAME, null, DB_VERSION);
		context = c;
	}

	/** The database of the running application; a new Application instance opens its own. */
	public static synchronized DBHelper getDBHelper() {
		if (dbHelper == null || dbHelper.context != ShareApplication.shaer) {
			dbHelper = new DBHelper(ShareApplication.shaer);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : context.getResources().getStringArray(R.array.app_sql)) {
			db.execSQL(sql);
		}
	}

	/** A newer schema replaces the cache: drop every table (R.array.app_sql_delete), then create anew. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String sql : context.getResources().getStringArray(R.array.app_sql_delete)) {
			db.execSQL(sql);
		}
		synchronized (columns) {
			columns.clear();
		}
		onCreate(db);
	}

	// ---- reading ----

	/** Page `page` (count rows a page) of table, in stored order, all columns; where may be null. */
	public ArrayList select(String table, Class clazz, String where, int page, int count) throws Exception {
		return query(table, clazz, null, where, null, page, count);
	}

	/** Like select, with the values of where's "?" in args. */
	public ArrayList select(String table, Class clazz, String where, String[] args, int page, int count)
			throws Exception {
		return query(table, clazz, null, where, args, page, count);
	}

	/**
	 * Like select, but asks only for the columns that clazz has fields for (for tables with more
	 * columns than the row class).
	 */
	public ArrayList select_col(String table, Class clazz, String where, int page, int count) throws Exception {
		return query(table, clazz, fieldColumns(table, clazz), where, null, page, count);
	}

	/** The first row of table matching where, or null. */
	public Object select_Obj(String table, Class clazz, String where) throws Exception {
		ArrayList l = query(table, clazz, null, where, null, 0, 1);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The first row of table matching where, read through the row class's columns only, or null. */
	public Object select_Obj_1(String table, Class clazz, String where) throws Exception {
		ArrayList l = query(table, clazz, fieldColumns(table, clazz), where, null, 0, 1);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Rows of table as objects of clazz; page counts from 0, a count below 1 means all rows. */
	private ArrayList query(String table, Class clazz, String[] cols, String where, String[] args, int page, int count)
			throws ReflectiveOperationException {
		String limit = count > 0 ? (page * count) + "," + count : null;
		Cursor c = getReadableDatabase().query(table, cols, where, args, null, null, "_id", limit);
		ArrayList list = new ArrayList();
		try {
			String[] names = c.getColumnNames();
			while (c.moveToNext()) {
				Object o = clazz.newInstance();
				for (int i = 0; i < names.length; i++) {
					Field f = field(clazz, names[i]);
					if (f != null) {
						setField(o, f, c, i);
					}
				}
				list.add(o);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---- writing ----

	/** Appends the objects of list to table (the fields that are columns of the table). */
	public void insert(List list, String table, Class clazz) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object o : list) {
				db.insertOrThrow(table, null, values(o, table));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Appends one object to table. */
	public void insertObject(Object o, String table) throws Exception {
		getWritableDatabase().insertOrThrow(table, null, values(o, table));
	}

	/** Removes the favourite rows of table that match where/args. */
	public void delete_fav(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	/** Sets column to value in the rows of table whose nid is nid. */
	public void updateac(String table, String nid, String column, String value) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		getWritableDatabase().update(table, cv, "nid=?", new String[] { nid });
	}

	// ---- sections ----

	/**
	 * Fetches the app's sections from the server and makes them the content of part_list. Throws
	 * when the server cannot be reached or its answer has no list; part_list then stays as it was.
	 */
	public void initparts() throws Exception {
		String body = JsonDao.getInfo(Urls.main + "/api_v2.php?action=partlist");
		JSONArray json = new JSONObject(body).getJSONArray("list");
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject o = json.getJSONObject(i);
			ContentValues cv = new ContentValues();
			cv.put("part_type", o.getString("part_type"));
			cv.put("part_name", o.getString("part_name"));
			cv.put("part_sa", o.getString("part_sa"));
			rows.add(cv);
		}
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("part_list", null, null);
			for (ContentValues cv : rows) {
				db.insertOrThrow("part_list", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---- share accounts (table weibo) ----

	/** The account row of service sname; an unbound service gives userid null. Never null. */
	public WeiboUserInfor select_one(String sname) {
		WeiboUserInfor w = firstAccount("sname=?", new String[] { sname });
		if (w == null) {
			w = new WeiboUserInfor();
			w.sname = sname;
		}
		return w;
	}

	/** The first account row, or null when the weibo table has no rows yet. */
	public Object select_weibomar() {
		return firstAccount(null, null);
	}

	/** The first row of weibo matching where/args, or null. */
	private WeiboUserInfor firstAccount(String where, String[] args) {
		try {
			ArrayList l = query("weibo", WeiboUserInfor.class, null, where, args, 0, 1);
			return l.isEmpty() ? null : (WeiboUserInfor) l.get(0);
		} catch (ReflectiveOperationException e) {
			// query fails so only when the row class cannot be made, and WeiboUserInfor always can
			throw new IllegalStateException(e);
		}
	}

	/** Gives every share service (sina, qq, renren) its row, unbound, where it has none. */
	public void insertWeibo() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (String sname : WEIBO_SNAMES) {
				Cursor c = db.query("weibo", new String[] { "_id" }, "sname=?", new String[] { sname }, null,
						null, null);
				boolean has = c.moveToFirst();
				c.close();
				if (!has) {
					ContentValues cv = new ContentValues();
					cv.put("sname", sname);
					cv.putNull("userid");
					cv.putNull("username");
					cv.putNull("img");
					db.insert("weibo", null, cv);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// ---- usage times (table apptime) ----

	/**
	 * Run when the main screen starts, before this session's own record exists: every app session
	 * record still marked as sent to the background (flag "1") belongs to a process that was killed
	 * without closing it. Those are marked closed (flag "0") and unsent, so the close is posted.
	 */
	public void up_app_mark() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("flag", "0");
		cv.put("sent", 0);
		getWritableDatabase().update("apptime", cv, "type=? AND flag=?", new String[] { "app", "1" });
	}

	// ---- reflection helpers ----

	/** The column names of table. */
	private List<String> tableColumns(String table) {
		synchronized (columns) {
			List<String> cols = columns.get(table);
			if (cols == null) {
				cols = new ArrayList<String>();
				Cursor c = getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
				try {
					int name = c.getColumnIndex("name");
					while (c.moveToNext()) {
						cols.add(c.getString(name));
					}
				} finally {
					c.close();
				}
				columns.put(table, cols);
			}
			return cols;
		}
	}

	/** The columns of table that clazz has a public field for. */
	private String[] fieldColumns(String table, Class clazz) {
		List<String> cols = new ArrayList<String>();
		for (String col : tableColumns(table)) {
			if (field(clazz, col) != null) {
				cols.add(col);
			}
		}
		return cols.toArray(new String[cols.size()]);
	}

	/** ContentValues of the public fields of o that are columns of table (not _id). */
	private ContentValues values(Object o, String table) throws Exception {
		ContentValues cv = new ContentValues();
		Class clazz = o.getClass();
		for (String col : tableColumns(table)) {
			if ("_id".equals(col)) {
				continue;
			}
			Field f = field(clazz, col);
			if (f == null) {
				continue;
			}
			Object v = f.get(o);
			if (v == null) {
				cv.putNull(col);
			} else if (v instanceof Integer) {
				cv.put(col, (Integer) v);
			} else if (v instanceof Long) {
				cv.put(col, (Long) v);
			} else if (v instanceof Double) {
				cv.put(col, (Double) v);
			} else if (v instanceof Float) {
				cv.put(col, (Float) v);
			} else if (v instanceof Boolean) {
				cv.put(col, (Boolean) v);
			} else {
				cv.put(col, v.toString());
			}
		}
		return cv;
	}

	/** The public instance field name of clazz (the most derived one), or null. */
	private static Field field(Class clazz, String name) {
		try {
			Field f = clazz.getField(name);
			return Modifier.isStatic(f.getModifiers()) ? null : f;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static void setField(Object o, Field f, Cursor c, int i) throws IllegalAccessException {
		Class t = f.getType();
		if (c.isNull(i)) {
			if (!t.isPrimitive()) {
				f.set(o, null);
			}
		} else if (t == String.class) {
			f.set(o, c.getString(i));
		} else if (t == int.class || t == Integer.class) {
			f.set(o, c.getInt(i));
		} else if (t == long.class || t == Long.class) {
			f.set(o, c.getLong(i));
		} else if (t == double.class || t == Double.class) {
			f.set(o, c.getDouble(i));
		} else if (t == float.class || t == Float.class) {
			f.set(o, c.getFloat(i));
		} else if (t == boolean.class || t == Boolean.class) {
			String s = c.getString(i);
			f.set(o, "1".equals(s) || "true".equalsIgnoreCase(s));
		}
	}
}
