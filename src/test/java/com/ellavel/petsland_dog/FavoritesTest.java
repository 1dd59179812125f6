/*
 * Saves one favourite from each of three screens: an article, a picture and a shop. Each screen is
 * built with its item and its favourite button is tapped. FavoritesActivity is then opened from
 * the settings list, and each of its three tabs must list its item. Long-pressing a row asks
 * before deleting: the shop's question is cancelled, and the article's is confirmed. After that
 * the article leaves the list and the listitemfa table holds no rows. content is the single view
 * searched across tabs, because each tab button replaces the fragment inside it.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.ui.ArticleActivity;
import com.ellavel.petsland_dog.ui.FavoritesActivity;
import com.ellavel.petsland_dog.ui.ImageDetailActivity;
import com.ellavel.petsland_dog.ui.ShopArticleActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 28: favourites kept on the article, picture and shop screens, listed in three tabs. */
public class FavoritesTest extends AppTest {

	/**
	 * Polls until the joined text of v contains text; the anonymous Callable is re-evaluated on
	 * each check.
	 */
	static void waitText(final View v, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return texts(v).contains(text);
			}
		});
	}

	@Test
	public void savedFavouritesShowInTheirTabsAndLongPressDeletes() throws Exception {
		// The settings list is opened first, and its row 2 is tapped later to reach
		// FavoritesActivity.
		ListView settings = SettingsTest.settingsFromMain();
		Listitem a = new Listitem();
		a.nid = "101";
		a.cid = "toutiao";
		a.title = "狗狗夏季防暑指南";
		a.getMark();
		// The article screen gets the Listitem under "item" and the type "toutiao"; its favourite
		// button stores it.
		Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("item", a).putExtra("type", "toutiao"))
				.setup().get().findViewById(R.id.article_favorite_btn).performClick();
		PicItem p = new PicItem();
		p.nid = "302";
		p.cid = "chaoliugouwu";
		p.title = "复古格纹项圈";
		p.icon = "/img/pic/302_1.jpg";
		p.getMark();
		// The picture screen takes its PicItem under "content" rather than "item".
		Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent().putExtra("content", p).putExtra("type", "chaoliugouwu")).setup().get()
				.findViewById(R.id.draw_fav).performClick();
		Shop s = new Shop();
		s.nid = "801";
		s.shop_name = "爱宠之家宠物医院";
		s.shop_starts = "4.5";
		s.getMark();
		Robolectric.buildActivity(ShopArticleActivity.class, new Intent().putExtra("item", s)).setup().get()
				.findViewById(R.id.shop_favorite_btn).performClick();

		// Row 2 of the settings list opens the favourites screen.
		SettingsTest.tap(settings, 2);
		FavoritesActivity fav = next(FavoritesActivity.class);
		View content = fav.findViewById(R.id.content);
		waitText(content, a.title);
		fav.findViewById(R.id.main_part2).performClick();
		waitText(content, p.title);
		fav.findViewById(R.id.main_part3).performClick();
		waitText(content, s.shop_name);
		// a long press is used up by the delete question: the row's tap does not open the shop too
		ListView shops = ((ListFragment<?>) fav.frag).listview;
		// Header rows come first in a ListView, so the first data row's position equals the header
		// count. getChildAt uses the same index because the list is not scrolled.
		int first = shops.getHeaderViewsCount();
		// onItemLongClick returning true is what consumes the press.
		assertTrue(shops.getOnItemLongClickListener().onItemLongClick(shops, shops.getChildAt(first), first, first));
		// The negative button closes the question and keeps the shop.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		fav.findViewById(R.id.main_part1).performClick();
		waitText(content, a.title);
		ListView list = ((ListFragment<?>) fav.frag).listview;
		int row = list.getHeaderViewsCount();
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button deletes. The main looper is then idled so that work posted by the
		// delete runs before the checks.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(texts(content).contains(a.title));
		// Zero rows in listitemfa shows the article was removed from storage, not only from the
		// view.
		assertEquals(0, SettingsTest.rows("listitemfa"));
	}
}
