/*
 * Drives the shop article page, its comment screen and the route map through Robolectric against
 * the server that StandInServer.start() returns, checking what each tap shows, starts or posts.
 * Every test starts from openMain, which sends the client info, loads the sections and waits for
 * the main screen's first list. Shops come from ShopGuideTest.shop by nid, and page() and route()
 * start the two screens with one. header() and waitCount() wait for the page's comments before a
 * test reads rows or taps the header's bars. The visit test stops the server and closes the main
 * screen, then restarts both, to see when the visits kept in shop_info are posted or kept.
 */
package com.ellavel.petsland_dog;

import static com.ellavel.petsland_dog.ShopGuideTest.rows;
import static com.ellavel.petsland_dog.ShopGuideTest.shop;
import static com.ellavel.petsland_dog.ShopGuideTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.ellavel.dao.ClientInfo;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.fragment.MyShopCommentsListFragment;
import com.ellavel.petsland_dog.ui.MainActivity;
import com.ellavel.petsland_dog.ui.RouteQueryActivity;
import com.ellavel.petsland_dog.ui.ShopArticleActivity;
import com.ellavel.petsland_dog.ui.ShopCommentActivity;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.utils.FinalVariable;
import com.utils.cache.DBHelper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/** Jobs 19 to 22: the shop page, its comments, its route map and the statistics of its visits. */
public class ShopPageTest extends AppTest {
	/**
	 * The main screen built before each test; the visit test destroys it to end the process and
	 * then rebuilds it through openMain.
	 */
	private ActivityController<MainActivity> main;

	/** The shop pages open from the main screen after the start, which made the app's image worker. */
	@Before
	public void openMain() throws Exception {
		// The client info and the database sections are set up before MainActivity is built,
		// because the test builds the main screen directly rather than through a start screen.
		ClientInfo.sendClient_UserInfo(FinalVariable.pid, RuntimeEnvironment.getApplication());
		DBHelper.getDBHelper().initparts();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		View v = main.get().getWindow().getDecorView();
		// The first tab's list must hold more than one row before shop pages open; firstList is
		// called twice in the check because it returns null until the list exists.
		waitFor("tab 1's list", () -> AppStart.firstList(v) != null && AppStart.firstList(v).getCount() > 1);
	}

	/**
	 * Runs ShopArticleActivity through setup() with the shop for nid as the "item" extra, and
	 * returns the controller so that tests can pause, resume or destroy the page.
	 */
	private static ActivityController<ShopArticleActivity> page(String nid) throws Exception {
		return Robolectric.buildActivity(ShopArticleActivity.class, new Intent().putExtra("item", shop(nid))).setup();
	}

	private static ListView list(ShopArticleActivity a) {
		// The comment list sits inside the fragment placed in R.id.content, so the search starts
		// there.
		return (ListView) a.findViewById(R.id.content).findViewById(R.id.infomationlist);
	}

	/** The shop header row of the page's comment list, once the comments are in. */
	private static View header(ShopArticleActivity a) throws Exception {
		ListView l = list(a);
		// A count above headers + 1 means at least one row follows the shop's header row, so at
		// least one comment has been loaded.
		waitFor("the comments", () -> l.getAdapter().getCount() > l.getHeaderViewsCount() + 1);
		// Asks the adapter for a fresh view at the header's position instead of a laid-out child,
		// so the row is there whether or not the list has laid it out.
		return l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
	}

	private static void waitCount(ShopArticleActivity a, String nid) throws Exception {
		// The expected count is the number of comments the server holds for nid when this is
		// called, so it also covers comments added by earlier steps.
		String n = String.valueOf(StandInServer.start().shopComments(nid).size());
		waitFor("the count " + n, () -> n.equals(((TextView) a.findViewById(R.id.comments_count)).getText().toString()));
	}

	@Test
	public void pageTogglesFavouriteCountsCommentsAndOpensItsBars() throws Exception {
		ShopArticleActivity a = page("801").get();
		View fav = a.findViewById(R.id.shop_favorite_btn);
		// Two clicks on the favourite button must give two different toasts, the first when the
		// shop is added and the second when it is removed.
		fav.performClick();
		assertEquals("收藏成功", toast());
		fav.performClick();
		assertEquals("已取消收藏", toast());
		waitCount(a, "801");
		View head = header(a);
		// rows() renders each comment as name, colon and text; shop 801's comments on the server
		// include this one.
		assertTrue(rows(list(a)).contains("豆豆妈: 医生很耐心"));
		head.findViewById(R.id.show_imgs_lin).performClick();
		// The images bar starts an activity carrying the shop's images as a string array; shop 801
		// has three.
		assertEquals(3, started().getStringArrayExtra("imgs").length);
		head.findViewById(R.id.shop_phone_bar).performClick();
		// The phone bar starts an activity whose data is a tel: URI built from the shop's number.
		assertEquals("tel:01065001234", started().getDataString());
		head.findViewById(R.id.shop_route_bar).performClick();
		// The route bar passes the whole Shop as "shop", the same extra that route() uses to open
		// RouteQueryActivity.
		assertEquals("801", ((Shop) started().getSerializableExtra("shop")).nid);
		head.findViewById(R.id.shop_dnf_bar).performClick();
		// The shop bar's page path carries the shop's nid as its id parameter.
		assertEquals("http://mall.example/buy.php?id=801", started().getStringExtra("path"));
	}

	@Test
	public void commentIsSentAsTheBoundAccountAndShown() throws Exception {
		ActivityController<ShopArticleActivity> p = page("803");
		// a refresh that brings no comments shows the shop's header alone again
		MyShopCommentsListFragment f = (MyShopCommentsListFragment) p.get().getSupportFragmentManager()
				.findFragmentById(R.id.content);
		// A datas size of one means the adapter holds only the shop's header row, so shop 803
		// starts with no comments.
		waitFor("the shop's header", () -> f.list_adapter != null && f.list_adapter.datas.size() == 1);
		// Kept so that the adapter set by the refresh can be told apart from this one.
		Object before = f.list_adapter;
		ListsTest.pull(list(p.get()));
		// The refresh counts as done either when a new adapter is set or when the old one gains
		// rows.
		waitFor("the refresh", () -> f.list_adapter != before || f.list_adapter.datas.size() > 1);
		// Guards the read below against a null list_adapter after the refresh.
		waitFor("the new rows", () -> f.list_adapter != null);
		assertEquals(1, f.list_adapter.datas.size());
		p.get().findViewById(R.id.comments).performClick();
		ShopCommentActivity c = next(ShopCommentActivity.class);
		View send = c.findViewById(R.id.send_btn);
		// Each send with one more field filled must give the next message: first the empty-text
		// message, then the one for a missing rating, then the one for an unbound account.
		send.performClick();
		assertEquals(c.getString(R.string.data_not_null), toast());
		((EditText) c.findViewById(R.id.comment_article)).setText("店员很专业");
		send.performClick();
		assertEquals("请评分", toast());
		((RatingBar) c.findViewById(R.id.start)).setRating(4);
		send.performClick();
		assertEquals("请先绑定新浪微博，再进行评论", toast());
		// AccountsTest.bind completes the binding screen that the last send opened and returns the
		// bound account's details; the comment must carry its username.
		Object name = AccountsTest.bind(c, next(WeiboBangdingActivity.class)).get("username");
		send.performClick();
		// The comment screen finishing marks the end of the send; only then is the server's first
		// comment for 803 read.
		waitFor("the comment to be sent", c::isFinishing);
		Map<String, Object> kept = StandInServer.start().shopComments("803").get(0);
		// The name, text and rating (pf) the server keeps are joined into one string, so all three
		// are checked in one comparison.
		assertEquals(name + " 店员很专业 4", kept.get("name") + " " + kept.get("content") + " " + kept.get("pf"));
		// Pausing and resuming the page must bring its shown count up to the server's new count.
		p.pause().resume();
		waitCount(p.get(), "803");
		// A fresh page for 803 must list the new comment as name, colon and text.
		ShopArticleActivity again = page("803").get();
		header(again);
		assertTrue(rows(list(again)).contains(name + ": 店员很专业"));
	}

	@Test
	public void visitsArePostedWhenTheMainScreenClosesAndKeptWhileTheServerIsDown() throws Exception {
		ActivityController<ShopArticleActivity> p = page("801");
		View head = header(p.get());
		// One tap on the phone bar, one on the route bar and two on the shop bar; the posted log
		// later expects phone 1, route 1 and url 2.
		for (int id : new int[] { R.id.shop_phone_bar, R.id.shop_route_bar, R.id.shop_dnf_bar, R.id.shop_dnf_bar }) {
			head.findViewById(id).performClick();
		}
		// another shop's page opened meanwhile leaves this page's visit to this shop
		page("802");
		// shop_info is read once the page is destroyed; it must come through unchanged when a
		// later post fails.
		p.destroy();
		String info = MyPerfHelper.getStringData("shop_info");
		// With the server stopped, closing the main screen must end the process and leave
		// shop_info exactly as it was.
		StandInServer.start().stop();
		try {
			main.destroy();
			// Robolectric's shadow records the process kill that follows MainActivity's destroy;
			// the test waits for that record.
			waitFor("the end of the process", () -> ShadowProcess.wasKilled(Process.myPid()));
			assertEquals(info, MyPerfHelper.getStringData("shop_info"));
		} finally {
			// Restarts the server even when the assertion fails, so the steps and tests after it
			// find the server running.
			StandInServer.start();
		}
		// Clears the recorded kill so that the next wait sees only the kill after the second
		// close.
		ShadowProcess.clearKilledProcesses();
		// The number of logs before the second close is the index of the log that close posts.
		int logs = StandInServer.start().shopLogs().size();
		// Rebuilds the main screen the same way as before each test, then closes it with the
		// server up.
		openMain();
		main.destroy();
		waitFor("the end of the process", () -> ShadowProcess.wasKilled(Process.myPid()));
		Map<String, Object> log = StandInServer.start().shopLogs().get(logs);
		// The log holds shop 801, the tap counts from above and the device's city, joined into one
		// string.
		assertEquals("801 1 1 2 北京", log.get("id") + " " + log.get("phone") + " " + log.get("route") + " "
				+ log.get("url") + " " + log.get("city"));
		// After a successful post shop_info is empty.
		assertEquals("", MyPerfHelper.getStringData("shop_info"));
	}

	private static RouteQueryActivity route(String nid) throws Exception {
		// Runs RouteQueryActivity through setup() with the shop for nid as the "shop" extra and
		// returns the activity.
		return Robolectric.buildActivity(RouteQueryActivity.class, new Intent().putExtra("shop", shop(nid))).setup().get();
	}

	private static String text(RouteQueryActivity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Searches after a tap on button: the kind of route drawn and the start the map shows. */
	private static String search(RouteQueryActivity a, int button) throws Exception {
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		// The first overlay before the search; a finished route shows up as a different object at
		// index 0.
		Object before = map.getOverlays().get(0);
		// Selects the way (or the change-location button) before pressing search.
		a.findViewById(button).performClick();
		a.findViewById(R.id.map_serach_2_search_way_btn).performClick();
		waitFor("the route", () -> map.getOverlays().get(0) != before);
		// Returns the overlay's class name and the map centre in microdegrees, for example
		// "TransitOverlay 39980000,116316000".
		return map.getOverlays().get(0).getClass().getSimpleName() + " " + map.getMapCenter().getLatitudeE6() + ","
				+ map.getMapCenter().getLongitudeE6();
	}

	@Test
	public void routeMapPlacesTheShopAndPlansEachWay() throws Exception {
		// The device is placed at 39.98, 116.316, away from shop 801's point at 39.941, 116.434.
		ShopGuideTest.deviceAt(39.98, 116.316);
		RouteQueryActivity a = route("801");
		// The goal field is filled from the shop's place as latitude, comma, longitude, each with
		// six decimals.
		waitFor("the shop's place", () -> "39.941000,116.434000".equals(text(a, R.id.map_serach_2_goal_loc)));
		// The first auto-locate button fills the my-place field from the device position set
		// above.
		a.findViewById(R.id.map_serach_2_auto_loc_1).performClick();
		waitFor("my place", () -> "39.980000,116.316000".equals(text(a, R.id.map_serach_2_me_loc)));
		// Transit, drive and walk routes all centre on my place (39.98 * 1E6 = 39980000); transit
		// draws a TransitOverlay, the other two a RouteOverlay.
		assertEquals("TransitOverlay 39980000,116316000", search(a, R.id.map_serach_2_transit_btn));
		assertEquals("RouteOverlay 39980000,116316000", search(a, R.id.map_serach_2_drive_btn));
		assertEquals("RouteOverlay 39980000,116316000", search(a, R.id.map_serach_2_walk_btn));
		// After the change-location button the centre is the shop's point, 39.941 * 1E6 = 39941000
		// by 116.434 * 1E6 = 116434000.
		assertEquals("RouteOverlay 39941000,116434000", search(a, R.id.map_serach_2_change_loc_btn));
	}

	@Test
	public void routeMapReportsAnUnknownPlaceAndEmptyFields() throws Exception {
		RouteQueryActivity a = route("804");
		// Shop 804's place is not found, and the look-up error number arrives as a toast.
		waitFor("the failed look-up", () -> "错误号：100".equals(toast()));
		// With both fields empty the first complaint is about my place; once that field is filled,
		// the next is about the goal.
		a.findViewById(R.id.map_serach_2_search_way_btn).performClick();
		assertEquals("请输入我的位置", toast());
		((EditText) a.findViewById(R.id.map_serach_2_me_loc)).setText("北京站");
		a.findViewById(R.id.map_serach_2_search_way_btn).performClick();
		assertEquals("请输入目的地", toast());
	}
}
