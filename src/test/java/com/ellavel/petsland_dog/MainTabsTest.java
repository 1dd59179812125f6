/*
 * Checks MainActivity's five bottom tabs, their second-level parts, the headline gallery, the home
 * screen, the welcome tiles and recreating the screen. TABS, MOVES and FRAGS are parallel arrays
 * indexed by tab number from 0: the button id, the marker view id and the fragment class that tab
 * must show. The static helpers at the end are shared with the other test classes. tab and part
 * tap and wait for the expected fragment, started and opened read the next started intent, asked
 * searches the server's requests, and find, pos, row and tap locate views and list rows by text.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.ellavel.entity.Listitem;
import com.ellavel.fragment.*;
import com.ellavel.petsland_dog.fragment.*;
import com.ellavel.petsland_dog.ui.*;
import com.ellavel.petsland_dog.utli.DownLoad;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.FileUtils;
import com.utils.cache.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Jobs 2, 3, 5 and 8: the five tabs, the second-level tabs, the headlines and home screen, the welcome tiles. */
public class MainTabsTest extends AppTest {
	/**
	 * The same index in TABS, MOVES and FRAGS always refers to the same tab.
	 */
	static final int[] TABS = { R.id.main_part1, R.id.main_part2, R.id.main_part3, R.id.main_part4, R.id.main_part5 };
	static final int[] MOVES = { R.id.main_part1_move, R.id.main_part2_move, R.id.main_part3_move,
			R.id.main_part4_move, R.id.main_part5_move };
	static final Class<?>[] FRAGS = { FashionFragment.class, LifeInformationFragment.class, TrainListFragment.class,
			SplendidPhotoFragment.class, TinyVoiceFragment.class };

	@Test
	public void tabsSwapListsWithMarkerIconsPhotoSettingsAndBack() throws Exception {
		MainActivity main = startApp();
		for (int i = 1; i <= 5; i++) {
			// i % 5 visits tabs 1, 2, 3, 4 and then 0, so the first tab is also reached from
			// another tab.
			int t = tab(main, i % 5);
			assertEquals(main.frag.getView(), ((ViewGroup) main.findViewById(R.id.content)).getChildAt(0));
			for (int k = 0; k < 5; k++) {
				// The selected icon is named "main_part" + N + "_h", while the others use
				// "main_part_" + N + "_n" with an extra underscore; N is k + 1.
				String icon = k == t ? "main_part" + (k + 1) + "_h" : "main_part_" + (k + 1) + "_n";
				assertEquals(icon, main.getResources().getResourceEntryName(
						shadowOf(((ImageView) main.findViewById(TABS[k])).getDrawable()).getCreatedFromResId()));
			}
			// The photo button is shown only on tab 3.
			assertEquals(t == 3, main.findViewById(R.id.photo_btn).isShown());
		}
		main.findViewById(R.id.photo_btn).performClick();
		opened(TakePhotoActivity.class);
		main.findViewById(R.id.setting_btn).performClick();
		opened(SettingActivity.class);
		// Each back press must ask first. The negative button keeps the screen, and the positive
		// button finishes it.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertFalse(main.isFinishing());
			d.getButton(button).performClick();
			waitFor("the dialog to close", () -> !d.isShowing());
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, main.isFinishing());
		}
	}

	@Test
	public void secondLevelTabsOpenTheirPartsLists() throws Exception {
		MainActivity main = startApp();
		assertEquals("头条\n推荐热推\n潮流购物\n够型够秀\n", texts(main.findViewById(R.id.second_items)));
		// Each part is checked by its fragment tag, its fragment class and the sa value tagged on
		// its list.
		part(main, "推荐热推", "3984", NoSecondListFragment.class, "tuijieretui");
		part(main, "潮流购物", "5976", PicListFragment.class, "chaoliugouwu");
		part(main, "够型够秀", "7968", PicListFragment.class, "gouxinggouxiu");
		tab(main, 1);
		assertEquals("宠物店\n宠物秀\n寻犬宝典\n健康手册\n", texts(main.findViewById(R.id.second_items)));
		part(main, "宠物秀", "3986", PicListFragment.class, "chongwuxiu");
		part(main, "寻犬宝典", "5979", NoSecondListFragment.class, "xunquanbaodian");
		part(main, "健康手册", "7972", NoSecondListFragment.class, "jiankangshouce");
		part(main, "宠物店", "1993", ShopGuideFragment.class, "chongwudian");
		// a column the part list has no rows for shows no part and opens none
		DBHelper.getDBHelper().delete_fav("part_list", "part_type=?", new String[] { "clss" });
		MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs one second of main-looper time so that posted setup work finishes before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", texts(bare.findViewById(R.id.second_items)));
	}

	@Test
	public void headlinesShowGalleryAndRowsAndOpenArticlesAndPictures() throws Exception {
		MainActivity main = startApp();
		waitFor("the headlines", () -> tagged(main, "1992") != null);
		InstantFragment f = (InstantFragment) tagged(main, "1992");
		Gallery g = (Gallery) f.getView().findViewById(R.id.top_Gallery);
		ListView l = (ListView) f.getView().findViewById(R.id.infomationlist);
		waitFor("7 in the gallery", () -> g.getAdapter().getCount() == 7 && pos(l, "带狗狗自驾游清单") > 0);
		View page = g.getAdapter().getView(0, null, g);
		int w = PerfHelper.getIntData(PerfHelper.phone_w);
		ViewGroup.LayoutParams lp = page.findViewById(R.id.home_item_image).getLayoutParams();
		// The gallery image's width is the phone width, and its height is w * 263 / 480 with
		// integer division. For example, w = 480 gives 480x263.
		assertEquals(w + "x" + w * 263 / 480, lp.width + "x" + lp.height);
		g.performItemClick(page, 0, 0);
		article("狗狗夏季防暑指南", 0);
		tap(l, pos(l, "带狗狗自驾游清单"));
		article("带狗狗自驾游清单", 7);
		// a picture group (sugfrom 1)
		Listitem pics = new Listitem();
		pics.nid = "351";
		// sugfrom 1 makes itemClick open ImageDetailActivity, which loads the group's 2 pictures.
		pics.sugfrom = 1;
		pics.getMark();
		f.itemClick(pics, 0, new ArrayList<Listitem>(Arrays.asList(pics)));
		ImageDetailActivity d = next(ImageDetailActivity.class);
		waitFor("the group's pictures", () -> d.mAdapter != null && d.mAdapter.getCount() == 2);
	}

	@Test
	public void homeScreenByItsActionOpensArticlesAndItsPartButtonsTheirTab() throws Exception {
		// No app start runs in this test, so the parts table is filled directly.
		DBHelper.getDBHelper().initparts();
		Intent in = new Intent("com.ellavel.petsland_dog.HOME");
		// The HOME action must resolve to HomeActivity through the manifest.
		assertEquals(HomeActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(in, 0).activityInfo.name);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, in).setup().get();
		View v = ((HomeGalleryFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_content)).getView();
		Gallery g = (Gallery) v.findViewById(R.id.top_Gallery);
		ListView l = (ListView) v.findViewById(R.id.infomationlist);
		waitFor("the headlines", () -> g.getAdapter().getCount() == 5 && pos(l, "狗狗挑食怎么办") > 0);
		tap(l, pos(l, "狗狗挑食怎么办"));
		article("狗狗挑食怎么办", 6);
		// Each of the first four home buttons starts MainActivity. The screen built from that
		// intent must show tab k's fragment and marker.
		for (int k = 0; k < 4; k++) {
			home.findViewById(TABS[k]).performClick();
			int t = k;
			MainActivity main = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
			waitFor("tab " + k, () -> FRAGS[t].isInstance(main.frag) && main.findViewById(MOVES[t]).isShown());
		}
	}

	@Test
	public void welcomeTilesAreFetchedUnpackedAndShownAtTheNextStart() throws Exception {
		startApp();
		// The pack is done once lastupdate is set. The first request carried lastupdate=0.
		waitFor("the welcome pack", () -> "20240601".equals(MyPerfHelper.getStringData("lastupdate")));
		assertTrue(asked("action=welcome&lastupdate=0"));
		assertEquals(32, new File(FileUtils.sdPath + "welcome/fm").list().length);
		// a download broken off is not unpacked, and lastupdate stays for the next start to retry
		new DownLoad().save(new InputStream() {
			int n;

			public int read() throws IOException {
				if (n++ < 100) {
					return 'P';
				}
				throw new IOException("connection reset");
			}
		});
		assertEquals("20240601", MyPerfHelper.getStringData("lastupdate"));
		assertEquals(32, new File(FileUtils.sdPath + "welcome/fm").list().length);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		GridView grid = (GridView) init.findViewById(R.id.grid);
		boolean fromPack = false;
		for (int i = 0; i < 32; i++) {
			ImageView tile = (ImageView) grid.getAdapter().getView(i, null, grid);
			// a1..a32 are 64x64; the pack holds the server's 160x120 picture too
			fromPack |= ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth() == 80;
		}
		assertTrue(fromPack);
	}

	@Test
	public void recreatedScreenShowsTheFirstTabAloneWithEachFragmentAddedOnce() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// The splash finishes by itself, and MainActivity is built from the intent it started.
		waitFor("the splash to run out", init::isFinishing);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, started()).setup();
		// turned on the life, photo and first tabs: their fragments come back and the first tab shows
		for (int t : new int[] { 1, 3, 0 }) {
			MainActivity before = c.get();
			tab(before, t);
			// On tab 1 the test waits for the life part's content before recreating the screen.
			if (t == 1) {
				waitFor("the life part", () -> ((ViewGroup) before.findViewById(R.id.content_news)).getChildCount() > 0);
			} else if (t == 0) {
				// turned while a part's slide still runs
				find(before.findViewById(R.id.second_items), "推荐热推").performClick();
			}
			c.recreate();
			MainActivity m = c.get();
			// Whatever tab was shown before, the recreated screen must resume FashionFragment with
			// m_list_frag_1 added.
			waitFor("the first part", () -> m.frag instanceof FashionFragment && m.frag.isResumed()
					&& ((FashionFragment) m.frag).m_list_frag_1 != null && ((FashionFragment) m.frag).m_list_frag_1.isAdded());
			// A single child in content shows that fragments were not stacked by recreation.
			assertEquals(1, ((ViewGroup) m.findViewById(R.id.content)).getChildCount());
			added(m);
		}
	}

	static Intent article(String title, int index) {
		// Consumes the next started intent and checks it targets ArticleActivity with this title
		// and index. A missing current_index reads as -1 and fails the check.
		Intent i = opened(ArticleActivity.class);
		assertEquals(title, ((Listitem) i.getSerializableExtra("item")).title);
		assertEquals(index, i.getIntExtra("current_index", -1));
		return i;
	}

	/** Taps bottom tab t (from 0), waits for its list, checks the markers. */
	static int tab(MainActivity main, int t) throws Exception {
		// Waits until the fragment is tab t's class and resumed and its marker is shown. Then it
		// asserts that marker t is the only one shown.
		main.findViewById(TABS[t]).performClick();
		waitFor("tab " + t, () -> FRAGS[t].isInstance(main.frag) && main.frag.isResumed()
				&& main.findViewById(MOVES[t]).isShown());
		for (int k = 0; k < 5; k++) {
			assertEquals(k == t, main.findViewById(MOVES[k]).isShown());
		}
		return t;
	}

	/** Taps second-level tab name; fragment cls under tag must show part sa. */
	static Fragment part(MainActivity main, String name, String tag, Class<?> cls, String sa)
			throws Exception {
		ViewGroup box = (ViewGroup) main.findViewById(R.id.content_news);
		// Waits until the first part is in content_news, so the tap does not race the initial
		// load.
		waitFor("the first part", () -> box.getChildCount() > 0);
		find(main.findViewById(R.id.second_items), name).performClick();
		// The fragment found by tag must be of class cls, and its view must be attached directly
		// to content_news.
		waitFor(name, () -> {
			Fragment f = tagged(main, tag);
			return cls.isInstance(f) && f.getView() != null && f.getView().getParent() == box;
		});
		Fragment f = tagged(main, tag);
		assertEquals(sa, f.getView().findViewById(R.id.infomationlist).getTag());
		return f;
	}

	static Fragment tagged(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next one,
		// or null once none are left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent opened(Class<?> c) {
		Intent i = started();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static boolean asked(String part) throws Exception {
		// Matches the text anywhere in the string form of the recorded request list.
		return StandInServer.start().requests().toString().contains(part);
	}

	/** The shown TextView with text t, or null. */
	static TextView find(View v, String t) {
		// Searches depth-first, only through shown views, and returns the first match in child
		// order.
		if (v.isShown() && v instanceof TextView && t.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView f = find(((ViewGroup) v).getChildAt(i), t);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static int pos(ListView l, String t) {
		// Returns the first position whose item is a Listitem with that title, or -1 if none.
		// Headers and footers never match because they are not Listitems.
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			if (o instanceof Listitem && t.equals(((Listitem) o).title)) {
				return i;
			}
		}
		return -1;
	}

	static View row(ListView l, int p) {
		// Asks the adapter for a fresh view rather than reading the displayed child.
		return l.getAdapter().getView(p, null, l);
	}

	static void tap(ListView l, int p) {
		// Passes the position as the row id as well.
		l.performItemClick(row(l, p), p, p);
	}
}
