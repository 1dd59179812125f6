/*
 * Reads and writes two SQLite databases. A writable app database, reached through DBHelper, holds
 * weather rows keyed by city and future and a picture-list table. A read-only region database is
 * opened from the app's lib directory when the class is first used. getCitys builds every province
 * with its cities, and queryCity searches city names by substring.
 */
package com.ellavel.petsland_dog.utli;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.ellavel.petsland_dog.entity.City;
import com.ellavel.petsland_dog.entity.Province;
import com.ellavel.petsland_dog.entity.Weather;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDBHelper {
	static DBHelper db = DBHelper.getDBHelper();
	static String DATABASE_PATH = "/data/data/"
			+ ShareApplication.shaer.getPackageName() + "/lib/";
	/**
	 * This runs in static initialisation, so if the file cannot be opened,
	 * SQLiteDatabase.openDatabase throws and the class cannot initialise.
	 */
	static SQLiteDatabase citity_db = SQLiteDatabase.openDatabase(
			DATABASE_PATH + "libResidence.db.so", null,
			SQLiteDatabase.OPEN_READONLY);

	/**
	 * Each row goes through its own execSQL with no transaction and no duplicate check. A failure
	 * partway leaves the earlier rows inserted, and an empty list inserts nothing.
	 */
	public static void insertWeather(List<Weather> dataList) {
		if (db == null) {
			db = DBHelper.getDBHelper();
		}
		for (Weather data : dataList) {
			String insert = "insert into weather(future,date,cur_temp,min_temp,max_temp,weather,weather_code,humidity,wind_level,wind_direction,city) values(?,?,?,?,?,?,?,?,?,?,?);";

			db.getWritableDatabase().execSQL(insert, new Object[] { data.future,
					data.date, data.curTemp, data.minTemp, data.maxTemp,
					data.weather, data.weatherCode, data.humidity,
					data.windLevel, data.windDirection, data.city });
		}

	}
	
	public static void delete_pics() {
		db.getWritableDatabase().execSQL(
				"delete from  listitempicitem ");
	}
	public static List<Weather> selectWeather(int future, String city)
			{
		if (db == null) {
			db = DBHelper.getDBHelper();
		}
		// future is joined into the selection and city is bound as an argument. Rows come back in
		// future order, so future 2 returns the stored rows for future 0, 1 and 2. The future and
		// city columns are not copied into the Weather objects.
		Cursor c = db.getReadableDatabase().query("weather", null,
				"future <=" + future + " and city=?",
				new String[] { String.valueOf(city) }, null,
				null, "future");
		List<Weather> l = new ArrayList<Weather>();
		while (c.moveToNext()) {
			Weather t = new Weather();
			t.curTemp = c.getString(c.getColumnIndex("cur_temp"));
			t.maxTemp = c.getString(c.getColumnIndex("max_temp"));
			t.minTemp = c.getString(c.getColumnIndex("min_temp"));
			t.weather = c.getString(c.getColumnIndex("weather"));
			t.weatherCode = c.getInt(c.getColumnIndex("weather_code"));
			t.humidity = c.getString(c.getColumnIndex("humidity"));
			t.windLevel = c.getString(c.getColumnIndex("wind_level"));
			t.windDirection = c.getString(c.getColumnIndex("wind_direction"));
			t.date = c.getString(c.getColumnIndex("date"));
			l.add(t);
		}
		c.close();
		return l;
	}

	public static void deleteWeather(String city) {
		if (db == null) {
			db = DBHelper.getDBHelper();
		}
		String delete = "delete from weather where city=?";
		db.getWritableDatabase().execSQL(delete, new Object[] { city });

	}

	public static Data getCitys() {
		Data d = new Data();
		List<Province> l = new ArrayList<Province>();
		Map<String, List<City>> map = new HashMap<String, List<City>>();
		Cursor c = citity_db.query("province_table", null, null, null, null,
				null, "pid");
		while (c.moveToNext()) {
			Province p = new Province();
			p.pid = c.getString(c.getColumnIndex("pid"));
			// One extra query runs per province, and the province id is joined into the selection
			// without quotes.
			Cursor c2 = citity_db.query("city_table", null, "pid=" + p.pid,
					null, null, null, "cid");
			List<City> ct = new ArrayList<City>();
			while (c2.moveToNext()) {
				City city = new City();
				city.pid = c2.getString(c2.getColumnIndex("pid"));
				city.cid = c2.getString(c2.getColumnIndex("cid"));
				city.cname = c2.getString(c2.getColumnIndex("cname"));
				ct.add(city);
			}
			c2.close();
			p.pname = c.getString(c.getColumnIndex("pname"));
			l.add(p);
			// The map is keyed by province name, so when two provinces share a name, the later
			// city list replaces the earlier one while l keeps both provinces.
			map.put(p.pname, ct);
		}
		c.close();
		d.list = l;
		d.obj = map;
		return d;
	}

	public static List<City> queryCity(String key) {
		List<City> citys = new ArrayList<City>();
		Cursor c = citity_db
				.rawQuery(
						"select c.cid,c.cname,c.pid,p.pname from city_table as c,province_table as p where p.pid=c.pid and c.cname like ?",
						new String[] { "%" + key + "%" });
		while (c.moveToNext()) {
			City city = new City();
			city.pid = c.getString(c.getColumnIndex("pid"));
			city.cid = c.getString(c.getColumnIndex("cid"));
			city.cname = c.getString(c.getColumnIndex("cname"));
			// The returned name carries its province for display, for example "cname - pname".
			city.cname = city.cname + " - "
					+ c.getString(c.getColumnIndex("pname"));
			citys.add(city);
		}
		c.close();
		return citys;
	}
}
