/*
 * Tests the settings screen and two screens it leads to. The rows are checked in order: the first
 * six open their screens, row 6 switches push between "0" and "1", and row 7 clears the article
 * cache but keeps favourites. The text size chosen in TextSize is stored and shows up as a
 * fontsize parameter in the article's page URL. FeedBack sends text and address to the server, or
 * refuses blank text and a bad address without sending anything.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellavel.entity.Listitem;
import com.ellavel.petsland_dog.ui.ArticleActivity;
import com.ellavel.petsland_dog.ui.BuyActivity;
import com.ellavel.petsland_dog.ui.FavoritesActivity;
import com.ellavel.petsland_dog.ui.MainActivity;
import com.ellavel.petsland_dog.ui.SettingActivity;
import com.ellavel.setting.FeedBack;
import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Jobs 24 to 26: the settings rows, the article text size and the feedback form. */
public class SettingsTest extends AppTest {

	/** The main screen as the start leaves it (sections loaded), and its settings list. */
	static ListView settingsFromMain() throws Exception {
		// Sections are set up before MainActivity is built, as they would be after the start
		// screen.
		DBHelper.getDBHelper().initparts();
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.setting_btn).performClick();
		return (ListView) next(SettingActivity.class).findViewById(R.id.set_main_ListView);
	}

	static void tap(ListView list, int row) {
		// A fresh row view is built from the adapter, and the click passes the row as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	static long rows(String table) {
		return DatabaseUtils.queryNumEntries(DBHelper.getDBHelper().getReadableDatabase(), table);
	}

	@Test
	public void rowsOpenTheirScreensSwitchPushAndClearTheCache() throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.set_main_ListView);
		// The list's text is also the failure message, so a mismatch shows what the rows actually
		// hold.
		assertTrue(texts(list), texts(list).contains("杂志订阅\n文章字号\n我的收藏\n分享设置\n用户反馈\n关于我们\n推送通知\n清除缓存"));
		Class<?>[] screens = { BuyActivity.class, TextSize.class, FavoritesActivity.class, WeiboGuanliActivity.class,
				FeedBack.class, Version.class };
		for (int i = 0; i < screens.length; i++) {
			tap(list, i);
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
		// Row 6 switches push off, and a freshly built row shows the off icon, since the adapter
		// reads the stored value; a second tap switches it back on.
		tap(list, 6);
		assertEquals("0", PerfHelper.getStringData("set_push"));
		ImageView sw = (ImageView) list.getAdapter().getView(6, null, list).findViewById(R.id.set_list_jiantou);
		assertEquals(R.drawable.tuisong_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
		tap(list, 6);
		assertEquals("1", PerfHelper.getStringData("set_push"));

		Listitem item = new Listitem();
		item.nid = "101";
		item.title = "狗狗夏季防暑指南";
		// The same item goes into both the article cache and the favourites so the clear can be
		// seen to empty one and keep the other.
		DBHelper.getDBHelper().insertObject(item, "listitemarticle");
		DBHelper.getDBHelper().insertObject(item, "listitemfa");
		tap(list, 7);
		waitFor("the cache to be cleared", new Callable<Boolean>() {
			public Boolean call() {
				return list.getContext().getString(R.string.clear_cache_complete).equals(toast());
			}
		});
		assertEquals(0, rows("listitemarticle"));
		assertEquals(1, rows("listitemfa"));
	}

	@Test
	public void chosenTextSizeIsStoredAndArticlesLoadWithIt() throws Exception {
		TextSize size = Robolectric.buildActivity(TextSize.class).setup().get();
		size.findViewById(R.id.big).performClick();
		assertEquals(TextSize.BIG, PerfHelper.getStringData("set_text"));
		assertTrue(texts(size.findViewById(R.id.sel_tv)).contains("大"));
		Listitem item = new Listitem();
		item.nid = "101";
		item.cid = "toutiao";
		item.title = "狗狗夏季防暑指南";
		final ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("item", item).putExtra("type", "toutiao")).setup().get();
		waitFor("the article page", new Callable<Boolean>() {
			public Boolean call() {
				String url = shadowOf(article.wv).getLastLoadedUrl();
				// The "&" after the size keeps a longer value that starts with BIG from matching.
				return url != null && url.contains("id=101&fontsize=" + TextSize.BIG + "&");
			}
		});
	}

	static FeedBack feedback(String text, String mail) {
		FeedBack f = Robolectric.buildActivity(FeedBack.class).setup().get();
		((EditText) f.findViewById(R.id.suggest_info)).setText(text);
		((EditText) f.findViewById(R.id.qq_info)).setText(mail);
		f.findViewById(R.id.send).performClick();
		return f;
	}

	@Test
	public void feedbackIsSentAndKeptByTheServer() throws Exception {
		final StandInServer server = StandInServer.start();
		// The server keeps feedback from other tests, so the new entry is expected at index
		// before.
		final int before = server.feedback().size();
		final FeedBack f = feedback("夜间模式什么时候上线？", "owner@dogs.example");
		waitFor("the feedback to be sent", new Callable<Boolean>() {
			public Boolean call() {
				return f.isFinishing();
			}
		});
		assertEquals(before + 1, server.feedback().size());
		assertEquals("owner@dogs.example", server.feedback().get(before).get("email"));
		assertEquals("夜间模式什么时候上线？", server.feedback().get(before).get("content"));
		assertEquals("感谢您的反馈", toast());
	}

	@Test
	public void emptyTextAndMalformedAddressAreRefused() throws Exception {
		int before = StandInServer.start().feedback().size();
		// Text of spaces only counts as empty.
		FeedBack f = feedback("  ", "owner@dogs.example");
		assertEquals(f.getString(R.string.feed_back_data_not_null), toast());
		// An address with no dot after the "@" is refused.
		f = feedback("很好用", "owner@dogs");
		assertEquals(f.getString(R.string.regular_email_fail), toast());
		// The pause gives any send started in the background time to reach the server before the
		// count is compared.
		Thread.sleep(300);
		assertEquals(before, StandInServer.start().feedback().size());
	}
}
