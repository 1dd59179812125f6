/*
 * Robolectric tests that drive the app's picture screens: ImageDetailActivity paging a group of
 * pictures with its favourite, save, comment, buy and share buttons; ShowImages zooming and paging
 * shop pictures; the photo feed on tab 4 of MainActivity; and TakePhotoActivity picking, cropping
 * and uploading a photo. The helpers build touch streams (swipe, tap), find the page a pager is
 * showing, read an ImageView's matrix and check the saved-file toast. Expected values that depend
 * on the server, such as comment counts and the newest photo, are read from StandInServer.start()
 * at run time rather than fixed, since other tests may have changed them.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.ui.ArticleCommentsActivity;
import com.ellavel.petsland_dog.ui.BuyActivity;
import com.ellavel.petsland_dog.ui.ImageDetailActivity;
import com.ellavel.petsland_dog.ui.MainActivity;
import com.ellavel.petsland_dog.ui.ShowImages;
import com.ellavel.petsland_dog.ui.TakePhotoActivity;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Jobs 13 to 16: a picture group, a shop's pictures, the photo feed of tab 4 and the photo upload. */
public class PictureDetailTest extends AppTest {

	/** The loaded picture of the page the pager shows. */
	static ImageView shown(ViewGroup pager) {
		// The pager != null guard in the loop condition lets callers poll before the view exists.
		// A page counts as shown only when its left edge equals the pager's scroll offset and its
		// picture is already a BitmapDrawable, so a placeholder or an off-screen page never
		// matches.
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			ImageView iv = (ImageView) pager.getChildAt(i).findViewById(R.id.imageView);
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() && iv.getDrawable() instanceof BitmapDrawable) {
				return iv;
			}
		}
		// Null means "not yet", which the waitFor callers keep polling on.
		return null;
	}

	static String text(Activity a, int id) {
		// The id must name a TextView; any other view fails with a ClassCastException rather than
		// an assertion.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent started(Class<?> cls) {
		// Takes the next start off the application's queue, so consecutive calls check starts in
		// the order they happened; if nothing was started, i is null and the next line throws.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void pagesThroughAGroupAndSavesAndSharesAPicture() throws Exception {
		// Stored before the activity is built, so anything read from it during setup already sees
		// the value.
		PerfHelper.setInfo(PerfHelper.phone_h, 470);
		PicItem g = new PicItem(); // the group as the picture list hands it on
		g.nid = "301";
		g.cid = "chaoliugouwu";
		g.title = "夏日清凉小背心";
		g.other = "http://mall.example/buy.php?id=301";
		g.getMark();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("content", g);
		ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, in).setup().get();
		waitFor("the pictures and the comment count",
				() -> shown(a.mPager) != null && a.findViewById(R.id.comments_count).getVisibility() == View.VISIBLE);
		// Both sides are joined with single spaces so one assertion reports the page count, index,
		// title, caption and comment count together; the count is whatever the server holds for
		// nid 301.
		assertEquals("3 1/3 夏日清凉小背心 正面 " + StandInServer.start().comments("301").size(), a.mPager.getAdapter().getCount()
				+ " " + text(a, R.id.item_index) + " " + text(a, R.id.draw_title) + " " + text(a, R.id.draw_content)
				+ " " + text(a, R.id.comments_count));
		// Dragging from 90% to 10% of the width moves the finger leftwards, which turns to the
		// next page: "1/3" becomes "2/3".
		swipe(a.mPager, 0.9f, 0.1f);
		assertEquals("2/3 背面", text(a, R.id.item_index) + " " + text(a, R.id.draw_content));
		// A single tap hides both bars, but not at once, hence the wait.
		tap(a.mPager, 1);
		waitFor("the bars to hide", () -> a.findViewById(R.id.top_bar).getVisibility() == View.GONE
				&& a.findViewById(R.id.bottom_bar).getVisibility() == View.GONE);

		a.findViewById(R.id.draw_fav).performClick();
		assertEquals("已收藏", text(a, R.id.draw_fav));
		// Favouriting writes the group into the listitempicfa table under its nid.
		assertNotNull(DBHelper.getDBHelper().select_Obj_1("listitempicfa", PicItem.class, "nid='301'"));
		// Saving needs the current page's picture loaded; the file is named after the nid and the
		// page, so page 2 gives 301_2.jpg.
		waitFor("the second picture", () -> shown(a.mPager) != null);
		a.findViewById(R.id.draw_download).performClick();
		assertSaved("301_2.jpg");

		a.findViewById(R.id.comments).performClick();
		Intent c = started(ArticleCommentsActivity.class);
		// The comment screen gets the item id and the count exactly as the screen shows it.
		assertEquals("301 " + text(a, R.id.comments_count), c.getStringExtra("id") + " " + c.getStringExtra("count"));
		a.findViewById(R.id.article_buy_btn).performClick();
		assertEquals("http://mall.example/buy.php?id=301", started(BuyActivity.class).getStringExtra("path"));

		// The fourth share choice only reports that its app is missing; the first one opens the
		// composer for sina with the current page's picture URL.
		share(a, 3);
		assertEquals("尚未安装“微信”，无法使用此功能。", toast());
		share(a, 0);
		Intent i = started(WeibofenxiangActivity.class);
		assertEquals("sina http://mall.cms.example/img/pic/301_2.jpg   夏日清凉小背心  背面", i.getStringExtra("sname") + " "
				+ i.getStringExtra("shareURL") + " " + i.getStringExtra("shortID"));
	}

	static void share(ImageDetailActivity a, int way) {
		// Opens the forward dialog and clicks its list item at index way.
		a.findViewById(R.id.draw_forward).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
	}

	@Test
	public void zoomsAndPagesShopPictures() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ShowImages.class);
		in.putExtra("imgs", new String[] { "/shop/801_1.jpg", "/shop/801_2.jpg", "/shop/801_3.jpg" });
		ShowImages s = Robolectric.buildActivity(ShowImages.class, in).setup().get();
		// Before any picture loads, the counter already reads 1/3 and dot 0 is lit.
		assertEquals("1/3 0", text(s, R.id.index) + " " + lit(s));
		waitFor("the first picture", () -> shown(s.mPager) != null);
		ImageView iv = shown(s.mPager);
		float[] fit = matrix(iv);
		// A double tap doubles the fitted scale.
		tap(iv, 2);
		float[] zoomed = matrix(iv);
		assertEquals(2 * fit[0], zoomed[0], 0.01f);
		// While zoomed, a drag from 60% to 40% of the width pans the picture instead of turning
		// the page: the index stays 1/3 and the left edge moves by 0.2 of the width, for example
		// by 64 px on a 320 px view, within 1 px.
		swipe(s.mPager, 0.6f, 0.4f);
		assertEquals("1/3", text(s, R.id.index));
		assertEquals(zoomed[2] - 0.2f * iv.getWidth(), matrix(iv)[2], 1f);
		// A second double tap returns to the fitted scale, after which the long swipe turns the
		// page again, giving "2/3" and dot 1.
		tap(iv, 2);
		assertEquals(fit[0], matrix(iv)[0], 0.01f);
		swipe(s.mPager, 0.9f, 0.1f);
		assertEquals("2/3 1", text(s, R.id.index) + " " + lit(s));
		// opened on a given page, the counter and dots tell that page; turned, the pages come back
		ActivityController<ShowImages> third = Robolectric.buildActivity(ShowImages.class,
				new Intent(in).putExtra(ShowImages.EXTRA_IMAGE, 2)).setup();
		// EXTRA_IMAGE 2 opens on the third page; recreate() then destroys and rebuilds the
		// activity, and the picture must load again.
		assertEquals("3/3 2", text(third.get(), R.id.index) + " " + lit(third.get()));
		third.recreate();
		waitFor("the picture again", () -> shown(third.get().mPager) != null);
	}

	/** The picture's matrix in iv: [0] is its scale, [2] its left edge. */
	static float[] matrix(ImageView iv) {
		// getValues fills nine entries row by row, so index 0 is the x scale and index 2 the x
		// translation.
		float[] v = new float[9];
		iv.getImageMatrix().getValues(v);
		return v;
	}

	/** The index dot shown lit. */
	static int lit(Activity a) {
		// The dots' container; the lit dot is the one whose drawable was made from load_h, and -1
		// means no dot is lit.
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.yandian);
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.load_h) {
				return i;
			}
		}
		return -1;
	}

	/** A finger drawn across v from one fraction of its width to another. */
	static void swipe(View v, float from, float to) {
		// Sends twelve events 10 ms apart: DOWN at step 0, MOVE at steps 1 to 10 and UP at step
		// 11. Capping the step at 10 puts UP where the last MOVE was; for a 320 px width, 0.9 to
		// 0.1 gives x = 288, 262.4, … 32, then UP at 32.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float x = v.getWidth() * (from + (to - from) * Math.min(i, 10) / 10);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, v.getHeight() / 2f, 0));
		}
	}

	/** One tap or a double tap at the middle of v. */
	static void tap(View v, int times) {
		// Each tap is a DOWN at the centre and an UP 50 ms later, with taps 100 ms apart; times 2
		// makes a double tap and times 0 sends nothing.
		for (long t = SystemClock.uptimeMillis(), end = t + times * 100; t < end; t += 100) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		}
	}

	/** The newest photo as the server keeps it (other tests may have uploaded one). */
	static Map<String, Object> newest() throws Exception {
		// The first entry of the server's photo list, which these tests take to be the newest.
		return StandInServer.start().photos().get(0);
	}

	/** The main screen on tab 4, as HomeActivity's button opens it, once the feed shows des. */
	static ActivityController<MainActivity> feed(String des) throws Exception {
		// The tab is chosen by the "type" extra holding the tab button's id, and feed() returns
		// only once a row showing des is laid out.
		PerfHelper.setInfo(PerfHelper.phone_w, 320);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", R.id.main_part4);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, in).setup();
		waitFor("the photo feed", () -> row(c.get(), des) != null);
		return c;
	}

	/** The feed row showing des. */
	static View row(MainActivity m, String des) {
		// Only a ListFragment has a list here, so any other fragment yields null. Only rows
		// currently laid out as children are searched, so a row scrolled out of view is not found.
		ListView l = m.frag instanceof ListFragment ? ((ListFragment<?>) m.frag).listview : null;
		for (int i = 0; l != null && i < l.getChildCount(); i++) {
			TextView d = (TextView) l.getChildAt(i).findViewById(R.id.photo_des);
			if (d != null && des.equals(d.getText().toString())) {
				return l.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void praisesOnceSharesSavesCommentsAndShowsBig() throws Exception {
		Map<String, Object> p = newest();
		String id = (String) p.get("id");
		View r = row(feed((String) p.get("des")).get(), (String) p.get("des"));
		// The expected count after one praise is the server's count plus one; other is the
		// "count_comments" text the cached row is expected to hold, for example "8_3".
		int count = ((Number) p.get("topcount")).intValue() + 1;
		int comments = StandInServer.start().comments(id).size();
		String other = count + "_" + comments;
		r.findViewById(R.id.photo_bone).performClick();
		assertEquals("(" + count + ")", ((TextView) r.findViewById(R.id.photo_bone_count)).getText());
		assertEquals(View.VISIBLE, r.findViewById(R.id.add_one).getVisibility());
		// Waits for both the server's count and the local listitemarticle row, since each is
		// updated after the click returns.
		waitFor("the praise kept by the server and the cached row", () -> ((Number) newest().get("topcount")).intValue()
				== count && other.equals(((Listitem) DBHelper.getDBHelper().select_Obj_1("listitemarticle",
						Listitem.class, "nid='" + id + "'")).other));
		// A second praise is refused with a toast, and the count stays where it was.
		r.findViewById(R.id.photo_bone).performClick();
		assertEquals("亲，已经给过奖励了哦", toast());
		assertEquals("(" + count + ")", ((TextView) r.findViewById(R.id.photo_bone_count)).getText());

		r.findViewById(R.id.photo_share).performClick();
		// Item 1 of the share dialog is qq; the composer's title is the caption, four spaces, then
		// @ and the poster's name.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = started(WeibofenxiangActivity.class);
		assertEquals("qq " + id + " " + p.get("des") + "    @" + p.get("title"), share.getStringExtra("sname") + " "
				+ share.getStringExtra("aid") + " " + share.getStringExtra("title"));
		ImageView preview = (ImageView) Robolectric.buildActivity(WeibofenxiangActivity.class, share).setup().get()
				.findViewById(R.id.wb_share_image);
		// The composer starts the bind screen because no qq account is stored; taking that start
		// off the queue keeps later started() calls in step.
		started(WeiboBangdingActivity.class); // qq is not bound yet
		waitFor("the photo on the share screen", () -> preview.getDrawable() instanceof BitmapDrawable);
		// The row's picture must be loaded before it can be saved.
		waitFor("the photo", () -> ((ImageView) r.findViewById(R.id.photo_img)).getDrawable() != null);
		r.findViewById(R.id.photo_down).performClick();
		assertSaved(id + ".jpg");
		r.findViewById(R.id.photo_comments).performClick();
		Intent c = started(ArticleCommentsActivity.class);
		assertEquals(id + " " + comments, c.getStringExtra("id") + " " + c.getStringExtra("count"));

		// Tapping the photo opens a popup whose download button appears once the big picture has
		// loaded.
		r.findViewById(R.id.photo_img).performClick();
		View big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		waitFor("the big picture", () -> big.findViewById(R.id.download).getVisibility() == View.VISIBLE);
		// Deleting the earlier saved copy first makes the next check prove that the popup saved
		// the file itself.
		new File(FileUtils.sdPath + id + ".jpg").delete();
		big.findViewById(R.id.download).performClick();
		assertSaved(id + ".jpg");
	}

	/** The last toast tells the picture was saved as name in the app's folder, and it is. */
	static void assertSaved(String name) {
		File f = new File(FileUtils.sdPath + name);
		// The toast must be has_saved_local followed by the file's absolute path; a missing file
		// has length 0, so the next check also proves the file exists.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.has_saved_local) + f.getAbsolutePath(), toast());
		assertTrue(f.length() > 0);
	}

	/** MediaStore as the album asks it: the picture's file in the DATA column. */
	public static class Album extends ContentProvider {
		/**
		 * Set by the test before the provider is created; query ignores all its arguments and
		 * always answers one row holding this path.
		 */
		static String path;

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Picks the album (button -1) or camera (-2), hands back a picture, waits for the crop box. */
	static void pick(TakePhotoActivity t, int button, String action, Intent answer) throws Exception {
		// button is a DialogInterface constant: -1 is BUTTON_POSITIVE (album) and -2
		// BUTTON_NEGATIVE (camera).
		t.findViewById(R.id.rep_img).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Idling the main looper runs the work the click posted, so the activity-for-result has
		// been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult asked = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(action, asked.intent.getAction());
		// Only the camera request carries EXTRA_OUTPUT; for the album the file goes to Album.path,
		// which the provider reports for the returned content URI.
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = new File(out != null ? out.getPath() : Album.path); // the picture, as the camera or album leaves it
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A 640×480 JPEG is wider than it is tall, which the rotation check later relies on.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The answer may be null, as the camera returns nothing but the file.
		shadowOf(t).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		// The crop layout is shown at once, but its image loads later, hence the wait.
		assertEquals(View.VISIBLE, t.findViewById(R.id.crop_layout).getVisibility());
		waitFor("the crop box", () -> ((ImageView) t.findViewById(R.id.crop_image)).getDrawable() != null);
	}

	/** Types the caption (focused, as a user's tap leaves it) and sends; returns the counter. */
	static String send(TakePhotoActivity t, String caption) {
		EditText e = (EditText) t.findViewById(R.id.rep_content);
		// Focus comes before the text; the returned counter is 140 minus the caption's length, so
		// 7 characters give "133" and 141 give "-1".
		e.requestFocus();
		e.setText(caption);
		t.findViewById(R.id.rep_check).performClick();
		return text(t, R.id.fontsize);
	}

	@Test
	public void uploadsACroppedPhotoAndTheFeedShowsIt() throws Exception {
		// A stored sina account lets the upload go ahead; without one TakePhotoActivity refuses,
		// as the last test shows.
		WeiboDao.saveAccount("sina", "1001", "豆豆妈", "http://pets.cms.example/img/face/1.png");
		ActivityController<MainActivity> main = feed((String) newest().get("des"));
		main.get().findViewById(R.id.photo_btn).performClick();
		// Pausing and stopping main matches what the system does when the photo screen covers it,
		// and restart().resume() later reloads the feed.
		main.pause().stop();
		TakePhotoActivity t = next(TakePhotoActivity.class);
		Album.path = FileUtils.sdPath + "DCIM/dog.jpg";
		Robolectric.buildContentProvider(Album.class).create("media");
		pick(t, -1, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ImageView box = (ImageView) t.findViewById(R.id.crop_image);
		// The picture is first fitted to the box width: intrinsic width times scale equals the box
		// width, within 1 px.
		assertEquals(box.getWidth(), box.getDrawable().getIntrinsicWidth() * matrix(box)[0], 1f);
		// Turning the 640×480 picture makes it taller than wide, and the box takes the same
		// portrait shape.
		t.findViewById(R.id.xuanzhuan).performClick();
		waitFor("the picture turned upright", () -> box.getHeight() > box.getWidth()
				&& box.getDrawable().getIntrinsicHeight() > box.getDrawable().getIntrinsicWidth());
		t.findViewById(R.id.crop_sure).performClick();

		assertEquals("133", send(t, "第一次坐车兜风"));
		waitFor("the upload", () -> t.isFinishing());
		assertEquals("发送成功", toast());
		Map<String, Object> p = newest();
		// The server keeps the caption, the account's name and face, and a size equal to the crop
		// box's dimensions.
		assertEquals("第一次坐车兜风 豆豆妈 http://pets.cms.example/img/face/1.png " + box.getWidth() + "x" + box.getHeight(),
				p.get("des") + " " + p.get("title") + " " + p.get("face") + " " + p.get("width") + "x" + p.get("height"));
		main.restart().resume();
		waitFor("the feed to show the new photo", () -> row(main.get(), "第一次坐车兜风") != null);
	}

	@Test
	public void uploadAsksForAnAccountAPictureAndAShortCaption() throws Exception {
		// Without a bound account the screen toasts and opens WeiboGuanliActivity.
		TakePhotoActivity t = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
		assertEquals("请先绑定微博，再进行发表", toast());
		started(WeiboGuanliActivity.class);

		WeiboDao.saveAccount("qq", "2002", "旺财", "http://pets.cms.example/img/face/2.png");
		// The count taken here lets the last line prove that neither refused send reached the
		// server.
		int photos = StandInServer.start().photos().size();
		send(t, "没有图片");
		waitFor("图片不能为空", () -> "图片不能为空".equals(toast()));
		pick(t, -2, MediaStore.ACTION_IMAGE_CAPTURE, null);
		t.findViewById(R.id.crop_sure).performClick();
		// 141 copies of one character put the counter at 140 − 141 = −1 and exceed the limit.
		assertEquals("-1", send(t, new String(new char[141]).replace('\0', '汪')));
		waitFor("请将字数控制在140字以内", () -> "请将字数控制在140字以内".equals(toast()));
		assertEquals(photos, StandInServer.start().photos().size());
	}
}
