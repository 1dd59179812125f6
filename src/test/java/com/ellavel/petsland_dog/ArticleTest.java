/*
 * Drives ArticleActivity with rows that the app's own JsonDao code parses from the server. open
 * builds the screen as a list row would, url reads the last URL a WebView was told to load, and
 * back sends the back key and reports whether the screen is finishing. The tests cover the page
 * URL's parameters, the read and visit records, favourites, sharing, paging, sign-in, the buy
 * page, the picture popup and the offline error page.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.petsland_dog.ui.ArticleActivity;
import com.ellavel.petsland_dog.ui.BuyActivity;
import com.ellavel.petsland_dog.ui.SettingActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Jobs 9 and 12: an article opened from a list row, its buttons and picture popup, and the buy page. */
public class ArticleTest extends AppTest {

	/** The rows of the home list (sa null) or of a section, parsed by the app's list code. */
	static List<Listitem> rows(String sa) throws Exception {
		// A null sa selects the home feed through getJsonHomeString; any other sa is a section
		// name appended to Urls.list_url. Both read the first 20 rows.
		return sa == null ? JsonDao.getJsonHomeString(Urls.main + "/api_v2.php?action=home&offset=0&count=20", true).list
				: JsonDao.getJsonString_url(Urls.list_url + sa + "&offset=0&count=20", sa, true).list;
	}

	/** Opens row index as the lists do: the list shared for paging, the position and the item as extras. */
	static ArticleActivity open(List<Listitem> list, int index) {
		ShareApplication.items = list;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("current_index", index)
				.putExtra("type", list.get(index).cid).putExtra("item", list.get(index));
		return Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
	}

	static String url(View webview) {
		return shadowOf((android.webkit.WebView) webview).getLastLoadedUrl();
	}

	static boolean back(ArticleActivity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	@Test
	public void articleRegistersFirstLoadsWithFontSizeMarksReadAndCountsComments() throws Exception {
		// set_text is the font size, and the page URL must carry it as fontsize=20.
		PerfHelper.setInfo("set_text", "20");
		final ArticleActivity a = open(rows(null), 0);
		final TextView badge = (TextView) a.findViewById(R.id.comments_count);
		waitFor("the page and the count", () -> url(a.wv) != null && badge.isShown());
		String uid = PerfHelper.getStringData("set_user");
		assertFalse(uid.isEmpty());
		// For the first home row, nid 101, the URL is the screen's url followed by the nid, the
		// font size and the uid; the message shows the actual URL when the check fails.
		assertTrue(url(a.wv), url(a.wv).startsWith(a.url + "101&fontsize=20&uid=" + uid + "&"));
		assertEquals("" + StandInServer.start().comments("101").size(), badge.getText().toString());
		// Opening the article records it as read once and logs one net visit of article 101.
		assertEquals(1, DataSource.count("readitem", "nid='" + a.current_item.n_mark + "'"));
		assertEquals(1, DataSource.count("apptime", "type='article' AND nid='101' AND flag='net'"));
	}

	@Test
	public void favouriteSharePagingAndBack() throws Exception {
		List<Listitem> list = rows(null);
		final ArticleActivity a = open(list, 0);
		View fav = a.findViewById(R.id.article_favorite_btn);
		// Each click toggles the favourite row for nid 101 and switches the button's drawable
		// between faved and unfaved.
		fav.performClick();
		assertEquals(1, DataSource.count("listitemfa", "nid='101'"));
		assertEquals(R.drawable.article_faved_btn, shadowOf(a.favorite_image.getDrawable()).getCreatedFromResId());
		fav.performClick();
		assertEquals(0, DataSource.count("listitemfa", "nid='101'"));
		assertEquals(R.drawable.article_favorites_btn, shadowOf(a.favorite_image.getDrawable()).getCreatedFromResId());

		// Sharing needs shortID, which is filled in later by a server call, so the test waits for
		// it before tapping share.
		waitFor("the short id", () -> a.shortID != null);
		a.findViewById(R.id.article_share_btn).performClick();
		// Item 1 of the share dialog is qq. The share screen must get the service, the article id,
		// the short id and the article's picture URL.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(WeibofenxiangActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("qq 101 " + a.shortID + " " + Urls.main + "/img/article/101.jpg", share.getStringExtra("sname") + " "
				+ share.getStringExtra("aid") + " " + share.getStringExtra("shortID") + " " + share.getStringExtra("shareURL"));

		// Row 0 has no previous article, so only a toast appears; next finishes this screen and
		// starts one for row 1 of the same list.
		a.findViewById(R.id.article_preve_btn).performClick();
		assertEquals("已经是第一篇了", toast());
		a.findViewById(R.id.article_next_btn).performClick();
		assertTrue(a.isFinishing());
		ArticleActivity b = next(ArticleActivity.class);
		assertEquals(list.get(1).nid, b.current_item.nid);
		b.findViewById(R.id.back).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void signInOnceBuyAndBigPictureClosedByBack() throws Exception {
		// This is the server's sign-in count for article 102 before the tap, and the tap must add
		// exactly one.
		int signed = StandInServer.start().signIns("102");
		final ArticleActivity q = open(rows(null), 1);
		assertTrue(q.findViewById(R.id.qiandao_btn).isShown());
		assertFalse(q.findViewById(R.id.article_buy_btn).isShown());
		q.findViewById(R.id.qiandao_btn).performClick();
		waitFor("the sign-in", () -> "签到成功".equals(toast()));
		assertEquals(signed + 1, StandInServer.start().signIns("102"));
		// When the same article is opened again, its sign-in button is no longer clickable.
		assertFalse(open(rows(null), 1).findViewById(R.id.qiandao_btn).isClickable());

		// A tuijieretui row shows the apply and buy buttons, and buy must open BuyActivity on the
		// item's other field as its URL.
		final ArticleActivity a = open(rows("tuijieretui"), 0);
		assertTrue(a.findViewById(R.id.apply_btn).isShown());
		a.findViewById(R.id.article_buy_btn).performClick();
		BuyActivity buy = next(BuyActivity.class);
		assertEquals(a.current_item.other, url(buy.findViewById(R.id.webview)));

		String img = "http://mall.cms.example/img/article/201.jpg";
		// The client must take over a tapped picture link (it returns true) and open the popup.
		// The popup's save button shows only once ImageLoadUtils has delivered the picture.
		assertTrue(shadowOf(a.wv).getWebViewClient().shouldOverrideUrlLoading(a.wv, img));
		final View save = a.pop.getContentView().findViewById(R.id.download);
		waitFor("the picture", () -> save.getVisibility() == View.VISIBLE);
		save.performClick();
		// The picture is saved under FileUtils.sdPath with the last segment of its URL as the file
		// name.
		assertTrue(new File(FileUtils.sdPath, "201.jpg").length() > 0);
		// The first back closes only the popup, and the second finishes the screen.
		assertFalse(back(a));
		assertFalse(a.pop != null && a.pop.isShowing());
		assertTrue(back(a));
	}

	@Test
	public void offlineArticleShowsTheErrorPage() throws Exception {
		List<Listitem> list = rows(null);
		// With no active network, the screen loads the bundled error page instead of the article.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/errorzh.html", url(open(list, 0).wv));
	}

	@Test
	public void subscriptionRowOpensTheSubscriptionPage() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView rows = (ListView) s.findViewById(R.id.set_main_ListView);
		// The first row after the list's headers is the subscription entry, so its position is the
		// header count.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		BuyActivity buy = next(BuyActivity.class);
		assertEquals(Urls.main + "/subscribe.html", url(buy.findViewById(R.id.webview)));
		buy.findViewById(R.id.buy_back).performClick();
		assertTrue(buy.isFinishing());
	}
}
