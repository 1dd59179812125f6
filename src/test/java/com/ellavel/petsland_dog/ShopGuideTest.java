/*
 * Tests tab 2's shop guide, the ChangeCityActivity city picker and the region stored at start-up.
 * Positions come from ShadowLocationManager's last known GPS location or from the stored
 * "location" preference. The chosen region is read back through MyPerfHelper as province, city and
 * the "changed" flag. At most one picker is alive at a time: picker() closes the previous one
 * before building, and closePicker runs after each test.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellavel.petsland_dog.dao.DataSource;
import com.ellavel.petsland_dog.entity.City;
import com.ellavel.petsland_dog.entity.Province;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.ui.ChangeCityActivity;
import com.ellavel.petsland_dog.ui.MainActivity;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 17, 18 and 23: tab 2's shop guide, its city picker and the region looked up at the start. */
public class ShopGuideTest extends AppTest {
	/**
	 * The one open picker's controller, or null when none is open.
	 */
	private ActivityController<ChangeCityActivity> picker;

	/** Ends the picker as the system would: the location handler it sets is the whole app's. */
	@After
	public void closePicker() {
		if (picker != null) {
			picker.destroy();
			picker = null;
		}
	}

	private ChangeCityActivity picker(Intent i) {
		// The old picker is destroyed before a new one is built, so two never run at once.
		closePicker();
		picker = Robolectric.buildActivity(ChangeCityActivity.class, i).setup();
		return picker.get();
	}

	/** The device's last known position, which GpsUtils and the map's location stand-in read. */
	static void deviceAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// Without the permission granted, the last known location could not be read.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** A shop of 北京 as the guide loads it. */
	static Shop shop(String nid) throws Exception {
		// The first 20 shops of "chongwudian" for 北京市, loaded from the network; a nid not among
		// them fails with an AssertionError naming it.
		for (Object o : DataSource.getListDataByNet_shop("http://mall.cms.example/api_v2.php?action=shoplist"
				+ "&city=北京市&sa=", "chongwudian", "北京市", 0, 20, true).list) {
			if (((Shop) o).nid.equals(nid)) {
				return (Shop) o;
			}
		}
		throw new AssertionError(nid);
	}

	/** The texts of every row, a row a line. */
	static String rows(ListView l) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Line breaks inside a row are replaced by spaces, so each row is one line of the
			// result.
			sb.append(texts(l.getAdapter().getView(i, null, l)).replace('\n', ' ')).append('\n');
		}
		return sb.toString();
	}

	static void pick(ChangeCityActivity a, String name) {
		ListView l = (ListView) a.findViewById(R.id.city_list);
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			// Entries are either Province or City objects; the first whose name matches is clicked
			// with a null view, and no match fails the test.
			if (name.equals(o instanceof Province ? ((Province) o).pname : ((City) o).cname)) {
				l.performItemClick(null, i, 0);
				return;
			}
		}
		fail(name);
	}

	private static void search(ChangeCityActivity a, String key) {
		((EditText) a.findViewById(R.id.serach_key)).setText(key);
		a.findViewById(R.id.search).performClick();
	}

	private static String stored() {
		// Reads "province city changed", for example "上海市 上海 false".
		return MyPerfHelper.getStringData(MyPerfHelper.P_PROVINCE) + " "
				+ MyPerfHelper.getStringData(MyPerfHelper.P_CITY) + " " + MyPerfHelper.getBooleanData("changed");
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String city(View v) {
		return ((TextView) v.findViewById(R.id.city_name)).getText().toString();
	}

	@Test
	public void startStoresPositionAndRegionAndTheGuideShowsItsShops() throws Exception {
		deviceAt(31.2, 121.47);
		MainActivity main = startApp();
		// The two stores keep the position in opposite orders: "lat,lng" in PerfHelper and
		// "lng,lat" in MyPerfHelper.
		assertEquals("31.2,121.47 121.47,31.2",
				PerfHelper.getStringData("p_location") + " " + MyPerfHelper.getStringData("location"));
		// The region stored at start-up has changed = false, as no one picked it.
		waitFor("the region", () -> stored().equals("上海市 上海 false"));
		main.findViewById(R.id.main_part2).performClick();
		waitFor("上海's shops", () -> texts(main.findViewById(R.id.content)).contains("外滩狗狗咖啡馆"));
		assertEquals("上海", city(main.findViewById(R.id.content)));
	}

	@Test
	public void guideListsShopsNearestFirstAndReloadsForThePickedCity() throws Exception {
		// Stored as "lng,lat"; the guide measures its shop distances from here.
		MyPerfHelper.setInfo("location", "116.316,39.98");
		DBHelper.getDBHelper().initparts();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View content = c.get().findViewById(R.id.content);
		c.get().findViewById(R.id.main_part2).performClick();
		waitFor("北京's shops", () -> content.findViewById(R.id.city_name) != null
				&& rows((ListView) content.findViewById(R.id.infomationlist)).contains("萌宠用品超市"));
		assertEquals("北京", city(content));
		ListView list = (ListView) content.findViewById(R.id.infomationlist);
		String rows = rows(list);
		// After the publish row comes a shop with no distance, then the shops by ascending
		// distance: 333m, about 10.9km, about 14.4km.
		assertTrue(rows, rows.matches("(?s).*\n宠物店信息发布 [^\n]*\n狗狗乐园寄养中心 \n汪星人美容会所 333m [^\n]*\n"
				+ "爱宠之家宠物医院 约10.9km [^\n]*\n萌宠用品超市 约14.4km .*"));
		// Positions in the list count its header views, so first is the top row below them, which
		// shows a five-star rating.
		int first = list.getHeaderViewsCount();
		assertEquals(5f, ((RatingBar) list.getAdapter().getView(first, null, list).findViewById(R.id.item_start))
				.getRating(), 0);
		assertEquals("802", ((Shop) DataSource.list_fromDB_shop("chongwudian_北京市", 0, 20).list.get(1)).nid);
		// Position first + 2 opens the shop that is second in the cached list, 802.
		list.performItemClick(null, first + 2, 0);
		Intent i = started();
		assertEquals("ShopArticleActivity 802",
				i.getComponent().getShortClassName().substring(4) + " " + ((Shop) i.getSerializableExtra("item")).nid);

		content.findViewById(R.id.change_city).performClick();
		// The picker is opened with the intent the guide started, as the guide launched it.
		ChangeCityActivity a = picker(started());
		pick(a, "重庆");
		pick(a, "渝中区");
		// Closing the picker, then pausing and resuming main, makes the guide reload for 重庆/渝中区,
		// with no 北京 shops left.
		closePicker();
		c.pause().resume();
		waitFor("重庆's shop", () -> rows(list).contains("山城狗狗训练营") && !rows(list).contains("萌宠"));
		assertEquals("渝中区", city(content));
	}

	@Test
	public void pickerStoresBrowsedSearchedAndLocatedCities() throws Exception {
		ChangeCityActivity a = picker(null);
		// 34 entries are at the top level before any province is opened.
		assertEquals(34, ((ListView) a.findViewById(R.id.city_list)).getCount());
		pick(a, "广东");
		pick(a, "深圳");
		assertEquals("广东省 深圳 true", stored());
		assertEquals("已切换到“广东 - 深圳”", toast());
		assertTrue(a.isFinishing());
		// Search results read "city - province", and picking one stores it as if browsed.
		search(a = picker(null), "苏州");
		pick(a, "苏州 - 江苏");
		assertEquals("江苏省 苏州 true", stored());
		// searched and then browsed, a municipality's cities keep their own names
		search(a = picker(null), "天津");
		// back(null) leaves the search results and returns to browsing.
		a.back(null);
		pick(a, "天津");
		pick(a, "和平区");
		assertEquals("天津市 和平区 true", stored());
		assertEquals("已切换到“天津 - 和平区”", toast());
		search(a = picker(null), "天津");
		pick(a, "和平区 - 天津");
		assertEquals("天津市 和平区 true", stored());
		// Once the device is placed in 广州, auto-locate stores that city and closes the picker.
		deviceAt(23.13, 113.26);
		(a = picker(null)).findViewById(R.id.auto_loc).performClick();
		waitFor("the located city", a::isFinishing);
		assertEquals("广东省 广州 true", stored());
		assertEquals("定位成功，您当前所在的城市为：广东省 - 广州", toast());
	}

	@Test
	public void pickerReportsEmptyKeyNoMatchAndFailedLocate() throws Exception {
		ChangeCityActivity a = picker(null);
		// An empty key only toasts, and the list stays as it was.
		search(a, "");
		assertEquals("搜索关键字不能为空", toast());
		search(a, "火星");
		ListView l = (ListView) a.findViewById(R.id.city_list);
		// No match gives one message row and disables the list until back() re-enables it.
		assertEquals("没有你要查询的地区宠物店! \n", rows(l));
		assertFalse(l.isEnabled());
		a.back(null);
		assertTrue(l.isEnabled());
		// No last known location is set in this test, so locating fails and shows a retry dialog.
		String failed = a.getString(R.string.loaction_fail);
		a.findViewById(R.id.auto_loc).performClick();
		waitFor("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		Object retry = ShadowAlertDialog.getLatestAlertDialog();
		// Retrying fails again, and a new dialog, told apart by identity from the first, shows the
		// same message; the stored "changed" flag stays false.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != retry
				&& failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(MyPerfHelper.getBooleanData("changed"));
	}
}
