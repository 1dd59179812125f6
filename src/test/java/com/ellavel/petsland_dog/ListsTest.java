/*
 * Exercises the main screen's list fragments against StandInServer. It covers footer paging,
 * pull-to-refresh, the read-row colour, breed cover lists, empty and failed loads, the photo and
 * voice feeds, and the two-column picture list with its sdcard pack. Most helpers come from
 * MainTabsTest by static import. The three defined here wait for PicListFragment's loader threads,
 * count picture tiles in both columns, and send a pull gesture. Requests are checked as substrings
 * of the server's recorded request list. Tests that stop the server start it again in finally.
 */
package com.ellavel.petsland_dog;

import static com.ellavel.petsland_dog.MainTabsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.ellavel.entity.*;
import com.ellavel.petsland_dog.fragment.*;
import com.ellavel.petsland_dog.ui.*;
import com.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs 4, 6 and 7 and the lists' checks: paging, refresh, read rows, no data, failed loads, the feeds. */
public class ListsTest extends AppTest {

	@Test
	public void listPagesByFooterRefreshesAndOpensTappedRowDrawnRead() throws Exception {
		MainActivity main = startApp();
		tab(main, 2);
		TrainListFragment f = (TrainListFragment) main.frag;
		ListView l = f.listview;
		// count 2 makes each page two rows, so the offsets asked for step by 2.
		f.count = 2;
		// ListFragment's own row of parts: the tapped one turns white and loads
		ViewGroup parts = (ViewGroup) f.getView().findViewById(R.id.second_items);
		assertEquals("主流狗种\n训练课堂\n宠物研究室\n", texts(parts));
		find(parts, "训练课堂").performClick();
		waitFor("page 0", () -> pos(l, "定点上厕所训练") > 0);
		// Only the tapped second part turns white; the other two keep second_n.
		int[] colors = { R.color.second_n, R.color.white, R.color.second_n };
		for (int k = 0; k < 3; k++) {
			assertEquals(main.getResources().getColor(colors[k]), ((TextView) parts.getChildAt(k)).getCurrentTextColor());
		}
		// pull-to-refresh header, the part's head row, 2 rows, footer
		assertEquals(1, pos(l, "从零开始的训犬课"));
		// Following that layout, index 4 is the footer: 0 is the header, 1 the head row, and 2 and
		// 3 the page.
		View footer = row(l, 4);
		assertEquals("点击加载更多\n", texts(footer));
		footer.performClick();
		// Two more rows push "召回训练" to position 5, with the footer after them.
		waitFor("page 1", () -> pos(l, "召回训练") == 5);
		assertTrue(asked("action=list&sa=xunlian&offset=2&count=2"));
		footer.performClick();
		// The third page ends the data, and the footer's text empties.
		waitFor("the footer to hide after the last page", () -> texts(footer).isEmpty());
		assertTrue(asked("action=list&sa=xunlian&offset=4&count=2"));
		// The request count is taken before the pull, so the refresh must add at least one
		// request.
		int asks = StandInServer.start().requests().size();
		pull(l);
		// Five entries means the refresh went back to a single page: header, head row, two rows
		// and footer.
		waitFor("the refresh", () -> l.getCount() == 5 && StandInServer.start().requests().size() > asks);
		int p = pos(l, "教会狗狗坐下");
		int unread = ((TextView) row(l, p).findViewById(R.id.item_title)).getCurrentTextColor();
		tap(l, p);
		// article checks that the tap started ArticleActivity for this title at index 0. Building
		// the screen from that intent marks the row read, and the row is then drawn in
		// list_item_r's default colour.
		Robolectric.buildActivity(ArticleActivity.class, article("教会狗狗坐下", 0)).setup();
		int read = ((TextView) row(l, p).findViewById(R.id.item_title)).getCurrentTextColor();
		assertEquals(main.getResources().getColorStateList(R.color.list_item_r).getDefaultColor(), read);
		assertNotEquals(unread, read);
	}

	@Test
	public void breedRowOpensCoverListAndListsTellNoDataAndFailures() throws Exception {
		MainActivity main = startApp();
		tab(main, 2);
		ListView l = ((TrainListFragment) main.frag).listview;
		List<CoverNavActivity> covers = new ArrayList<>();
		// Each pair is a breed title and the cover id its request must carry. Id 501 has rows; 504
		// has none, so its list ends in the no_data row.
		for (String[] b : new String[][] { { "金毛寻回犬", "501" }, { "边境牧羊犬", "504" } }) {
			waitFor(b[0], () -> pos(l, b[0]) > 0);
			Listitem it = (Listitem) l.getItemAtPosition(pos(l, b[0]));
			tap(l, pos(l, b[0]));
			CoverNavActivity cover = next(CoverNavActivity.class);
			// The cover screen's title, subtitle and description come from the row's title, des
			// and author, in that order.
			assertEquals(it.title + it.des + it.author, "" + cover.title.getText() + cover.fu_title.getText() + cover.des.getText());
			ListView cl = ((CoverListFragment) cover.getSupportFragmentManager().findFragmentByTag("cover")).listview;
			// noData is null when rows are expected, and otherwise holds the last row's expected
			// text.
			String noData = b[1].equals("501") ? null : main.getString(R.string.no_data) + "\n";
			waitFor("the cover list", () -> noData == null ? pos(cl, "金毛常见疾病") > 0
					: texts(row(cl, cl.getCount() - 1)).equals(noData));
			assertTrue(asked("action=cover&id=" + b[1]));
			covers.add(cover);
		}
		// the first breed's list, pulled after the second opened, asks for its own breed
		ListView first = ((CoverListFragment) covers.get(0).getSupportFragmentManager().findFragmentByTag("cover")).listview;
		// The request count is taken before the pull, so get(asks) is the first request the pull
		// sent.
		int asks = StandInServer.start().requests().size();
		pull(first);
		waitFor("the pulled list", () -> StandInServer.start().requests().size() > asks);
		assertTrue(StandInServer.start().requests().get(asks).contains("action=cover&id=501"));
		// turned, the screen keeps its one list of that breed
		ActivityController<CoverNavActivity> turned = Robolectric.buildActivity(CoverNavActivity.class,
				covers.get(0).getIntent()).setup();
		// Recreating the screen must not add a second list to content.
		turned.recreate();
		ListView again = ((CoverListFragment) turned.get().getSupportFragmentManager().findFragmentByTag("cover")).listview;
		waitFor("the breed's list", () -> pos(again, "金毛常见疾病") > 0);
		assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.content)).getChildCount());
		added(turned.get());
		// the pet study room's list comes from the mall host
		find(main.frag.getView(), "宠物研究室").performClick();
		waitFor("the study room", () -> pos(l, "粗蛋白越高越好吗") > 0);
		assertTrue(asked("mall.shop.example/api_v2.php?action=list&sa=yanjiushi"));
		// a failed load tells so; the rows cached before are shown again
		StandInServer.start().stop();
		try {
			for (String part : new String[] { "训练课堂", "主流狗种" }) {
				// The toast is reset so that the wait sees this failure's toast, not an earlier
				// one.
				ShadowToast.reset();
				find(main.frag.getView(), part).performClick();
				waitFor("the failure", () -> toast() != null);
				assertEquals(main.getString(R.string.network_error), toast());
			}
			// Both failures leave the six cached entries of the breed part in place.
			assertEquals(6, l.getCount());
			assertTrue(pos(l, "边境牧羊犬") > 0);
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void photoFeedAndVoiceRowsShowCountsAndOpenTheirScreens() throws Exception {
		MainActivity main = startApp();
		tab(main, 3);
		ListView photos = ((SplendidPhotoFragment) main.frag).listview;
		waitFor("the photo feed", () -> pos(photos, "旺财") > 0);
		// The row with this title shows its two counts in brackets, one per line.
		assertTrue(texts(row(photos, pos(photos, "豆豆妈"))).contains("(12)\n(2)"));
		// Selecting a row makes the floating title bar show that row's name and time.
		photos.setSelection(pos(photos, "旺财"));
		View bar = main.findViewById(R.id.photo_title_bar_h);
		waitFor("the title bar", () -> bar.isShown());
		assertEquals("旺财\n2024-06-01 17:05\n", texts(bar));
		tab(main, 4);
		TinyVoiceFragment voice = (TinyVoiceFragment) main.frag;
		ListView l = voice.listview;
		waitFor("the accounts", () -> pos(l, "萌宠日报") > 0);
		// The account row shows its follower, following and post counts, each after its label.
		assertTrue(texts(row(l, pos(l, "萌宠日报"))).contains("粉丝 \n52310\n关注 \n120\n微博 \n3\n"));
		tap(l, pos(l, "萌宠日报"));
		// Tapping an account opens WeiboActivity with the account's uid.
		assertEquals("9001", opened(WeiboActivity.class).getStringExtra("uid"));
		String[][] parts = { { "达人志", "我和阿黄的十年", "阿黄爸爸" }, { "专栏", "宠物医生说", "作者:王医生" } };
		for (String[] part : parts) {
			find(voice.getView(), part[0]).performClick();
			waitFor(part[1], () -> pos(l, part[1]) > 0);
			assertTrue(texts(row(l, pos(l, part[1]))).contains(part[2]));
			tap(l, pos(l, part[1]));
			// The intent's current_index is one less than the list position, because one list
			// entry comes before the rows.
			article(part[1], pos(l, part[1]) - 1);
		}
	}

	@Test
	public void pictureColumnsPageRefreshOpenAndReadTheOfflinePack() throws Exception {
		MainActivity main = startApp();
		PicListFragment p = (PicListFragment) part(main, "潮流购物", "5976", PicListFragment.class, "chaoliugouwu");
		ViewGroup c = (ViewGroup) p.getView().findViewById(R.id.container);
		View more = p.getView().findViewById(R.id.loading_layout);
		// Sixteen tiles with the loading layout still shown means one full page, with more to
		// come.
		loaded("16 pictures", () -> tiles(c) == 16 && more.isShown());
		// the loading text taps as a retry, which loads the columns again
		p.getView().findViewById(R.id.loading_text).performClick();
		loaded("16 pictures again", () -> tiles(c) == 16 && more.isShown());
		// The tiles are split evenly between the two columns: 16 = 8 + 8.
		assertEquals(8, ((ViewGroup) c.getChildAt(1)).getChildCount());
		more.performClick();
		// The second page brings only 2 tiles, 18 in all. The short page hides the more view.
		waitFor("the last 2", () -> tiles(c) == 18 && more.getVisibility() == View.GONE);
		assertTrue(asked("mall.shop.example/api_v2.php?action=list&sa=chaoliugouwu&offset=16&count=16"));
		int asks = StandInServer.start().requests().size();
		pull((ListView) p.getView().findViewById(R.id.infomationlist));
		// A refresh goes back to the first page only, so the count returns to 16.
		waitFor("the refresh", () -> StandInServer.start().requests().size() > asks && tiles(c) == 16);
		find(c, "夏日清凉小背心").performClick();
		// Tapping a tile opens ImageDetailActivity with that tile's PicItem under "content".
		assertEquals("301", ((PicItem) opened(ImageDetailActivity.class).getSerializableExtra("content")).nid);
		// offline, the pet show's pack on the sdcard is read first
		File pack = new File(FileUtils.sdPath + "html/chongwuxiu/list.json");
		pack.getParentFile().mkdirs();
		// Writes a one-item pack in the list.json format the fragment reads from sdPath.
		Files.write(pack.toPath(), "{\"list\":[{\"id\":\"9901\",\"title\":\"离线的小狗\",\"icon\":\"/img/9901.jpg\"}]}".getBytes("UTF-8"));
		// With no active network and the server stopped, only the pack can supply the item.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		StandInServer.start().stop();
		try {
			tab(main, 1);
			View box = part(main, "宠物秀", "3986", PicListFragment.class, "chongwuxiu").getView();
			waitFor("the offline pack", () -> find(box, "离线的小狗") != null);
		} finally {
			StandInServer.start();
		}
	}

	/** Waits until no column loader (a thread of PicListFragment) runs and all it posted is drawn. */
	static void loaded(String what, Callable<Boolean> condition) throws Exception {
		// Each poll first checks for live threads whose class is nested in PicListFragment. It
		// then idles the main looper so that what they posted is drawn. It succeeds only when no
		// such thread ran and the condition holds.
		waitFor(what, () -> {
			boolean running = Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getClass().getEnclosingClass() == PicListFragment.class);
			shadowOf(Looper.getMainLooper()).idle();
			return !running && condition.call();
		});
	}

	/**
	 * Counts the children of the container's first two columns.
	 */
	static int tiles(ViewGroup c) {
		return ((ViewGroup) c.getChildAt(0)).getChildCount() + ((ViewGroup) c.getChildAt(1)).getChildCount();
	}

	/** Pulls the list down and lets go (the list takes the gesture from the row at the first move). */
	static void pull(ListView l) {
		// The gesture goes down at 10, moves to 40 and 50, then jumps to 1000 and lifts there,
		// ending 990 pixels below where it started.
		int[] ys = { 10, 40, 50, 1000, 1000 };
		for (int k = 0; k < 5; k++) {
			// The first event is ACTION_DOWN, the last ACTION_UP, and the three in between are
			// moves.
			int a = k == 0 ? MotionEvent.ACTION_DOWN : k == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 10, ys[k], 0));
		}
	}
}
