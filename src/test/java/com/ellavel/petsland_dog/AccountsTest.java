/*
 * Drives the accounts screen against the server that StandInServer.start() returns and checks the
 * list texts, the DBHelper rows and the PerfHelper entries before and after a bind and an unbind.
 * bind replays the bind page by hand: it fetches the page's redirect over HttpURLConnection and
 * hands the target to the screen's WebViewClient. A second screen, built with fromType set to
 * fromacticle, checks that such a screen finishes itself after a bind.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Job 29: the accounts screen lists the services, binds one through the bind page and unbinds it. */
public class AccountsTest extends AppTest {

	/**
	 * Plays the bind page the screen loaded as its browser would: the page's redirect to bind_ok.php goes to
	 * the screen's WebViewClient. Hands the screen's result to the one that asked for it. Returns the account
	 * the server made.
	 */
	static Map<String, Object> bind(Activity caller, WeiboBangdingActivity bd) throws Exception {
		WebView wv = (WebView) bd.findViewById(R.id.wb_bangding_webview);
		// The shadow WebView only records the last URL it was told to load, so the page is fetched
		// here directly.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(wv).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, because following them would return the target's response
		// and hide the 302 and its Location header.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String ok = c.getHeaderField("Location");
		c.disconnect();
		// The client gets the redirect target as a browser would give it; it must finish the bind
		// screen and show the success toast, as the next two asserts check.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, ok);
		assertTrue(bd.isFinishing());
		assertEquals(bd.getString(R.string.account_binding_success), toast());
		// Robolectric passes no results between screens built separately, so the bind screen's
		// result code and intent are handed to caller here.
		shadowOf(caller).receiveResult(bd.getIntent(), shadowOf(bd).getResultCode(), shadowOf(bd).getResultIntent());
		// The newest bind the server recorded is taken as this one's account, so no other bind may
		// happen in between.
		List<Map<String, Object>> binds = StandInServer.start().binds();
		return binds.get(binds.size() - 1);
	}

	@Test
	public void bindsAndUnbindsAccounts() throws Exception {
		startApp();
		// set_user holds the user id saved while the app started; the server's new account must
		// carry this uid.
		String uid = PerfHelper.getStringData("set_user");
		// At the start sina is the account manager's entry and qq has no userid, so every row of
		// the list reads as unbound.
		assertEquals("sina", ((WeiboUserInfor) DBHelper.getDBHelper().select_weibomar()).sname);
		assertNull(DBHelper.getDBHelper().select_one("qq").userid);
		WeiboGuanliActivity g = Robolectric.buildActivity(WeiboGuanliActivity.class).setup().get();
		ListView list = (ListView) g.findViewById(R.id.weiboguanli_list);
		// texts gives each visible TextView in layout order, so each row contributes its service
		// name and then its status.
		assertEquals("新浪微博\n未绑定\n腾讯微博\n未绑定\n人人网\n未绑定\n", texts(list));

		// Row 1 is the qq service, and clicking it while unbound must start the bind screen with
		// sname qq.
		list.performItemClick(list.getChildAt(1), 1, 1);
		WeiboBangdingActivity bd = next(WeiboBangdingActivity.class);
		assertEquals("qq", bd.getIntent().getStringExtra("sname"));
		Map<String, Object> account = bind(g, bd);
		assertEquals(uid, account.get("uid"));
		// The app must store the server's userid, a user name built from the uid, and the account
		// picture under qq_img.
		WeiboUserInfor qq = DBHelper.getDBHelper().select_one("qq");
		assertEquals(account.get("userid"), qq.userid);
		assertEquals("宠友" + uid, qq.username);
		assertEquals(account.get("img"), PerfHelper.getStringData("qq_img"));
		assertFalse(g.isFinishing());
		// The row does not refresh at once after the result, so waitFor runs the main looper until
		// the bound texts appear.
		waitFor("the bound row", () -> texts(list).equals("新浪微博\n未绑定\n腾讯微博\n宠友" + uid + "\n已绑定\n人人网\n未绑定\n"));

		// Clicking the now-bound row asks for confirmation instead of binding again; the positive
		// button unbinds it and clears qq's userid.
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(g.getString(R.string.shi_fou_qux_iao), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the unbound row", () -> !texts(list).contains("已绑定"));
		assertNull(DBHelper.getDBHelper().select_one("qq").userid);

		// Opened by the photo upload for want of an account, the screen returns there after a bind.
		Intent i = new Intent(g, WeiboGuanliActivity.class).putExtra("fromType", "fromacticle");
		WeiboGuanliActivity g2 = Robolectric.buildActivity(WeiboGuanliActivity.class, i).setup().get();
		ListView list2 = (ListView) g2.findViewById(R.id.weiboguanli_list);
		// Row 0 binds sina this time; unlike g, g2 must be finishing after the bind.
		list2.performItemClick(list2.getChildAt(0), 0, 0);
		bind(g2, next(WeiboBangdingActivity.class));
		assertEquals("宠友" + uid, DBHelper.getDBHelper().select_one("sina").username);
		assertTrue(g2.isFinishing());
	}
}
