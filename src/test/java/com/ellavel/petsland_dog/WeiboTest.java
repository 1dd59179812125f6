/*
 * Opens WeiboActivity with an account uid and title, checks the text of its post list, then taps
 * two posts and checks the post and comment rows of MyWeiboInfoActivity. Times are matched by
 * regular expressions: day(minutes) builds the pattern for a time that many minutes ago, with 今天
 * for today and a date otherwise. findList walks the view tree depth first to the first ListView.
 * open() taps a laid-out row by its text, and rows() renders every adapter row of the comment
 * list.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.petsland_dog.ui.MyWeiboInfoActivity;
import com.ellavel.petsland_dog.ui.WeiboActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 31: an account's posts, and a post with its comments, times reading "今天" for today. */
public class WeiboTest extends AppTest {

	@Test
	public void showsPostsThenPostWithComments() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WeiboActivity.class).putExtra("uid", "9001")
				.putExtra("title", "萌宠日报");
		WeiboActivity w = Robolectric.buildActivity(WeiboActivity.class, i).setup().get();
		assertEquals("萌宠日报", ((TextView) w.findViewById(R.id.title_tv)).getText().toString());
		final ListView list = findList(w.findViewById(R.id.content));
		waitFor("the posts", () -> texts(list).contains("你家狗狗最爱的玩具是什么？"));
		// t matches ten digits or dashes, a space, eight digits or colons and a line end, which
		// fits a date followed by a time.
		String rows = texts(list), t = "[-\\d]{10} [:\\d]{8}\n";
		// Three posts in this order, each headed by the title and a time; the trailing (?s).* lets
		// more rows follow, and the text in the contains check must not appear anywhere.
		assertTrue(rows, rows.matches("萌宠日报\n" + t + "今天的萌照：一只柯基在追自己的尾巴\n萌宠日报\n" + t + "夏天到了，记得给狗狗多喝水\n萌宠日报\n"
				+ t + "你家狗狗最爱的玩具是什么？\n(?s).*") && !rows.contains("训犬师"));

		// turned, the screen keeps its one list
		ActivityController<WeiboActivity> turned = Robolectric.buildActivity(WeiboActivity.class, i).setup();
		// Recreating the activity must still leave exactly one list added by it.
		turned.recreate();
		assertEquals(1, added(turned.get()).size());

		open(list, "今天的萌照");
		MyWeiboInfoActivity p = next(MyWeiboInfoActivity.class);
		waitFor("the post", () -> rows(p).contains("旺财"));
		String post = texts(p.getWindow().getDecorView());
		// The post shows a time 35 minutes ago; day(35) gives today's form unless those minutes
		// cross midnight.
		assertTrue(post.matches("(?s).*萌宠日报\n" + day(35) + "\n今天的萌照：一只柯基在追自己的尾巴\n.*"));
		assertTrue(rows(p).matches("豆豆妈\n" + day(20) + "\n太可爱了\n旺财\n" + day(10) + "\n我家也这样\n"));

		open(list, "你家狗狗最爱的玩具是什么？");
		MyWeiboInfoActivity old = next(MyWeiboInfoActivity.class);
		waitFor("the old post", () -> rows(old).contains("网球！"));
		// 2900 minutes is over two days, so the time shows as a date rather than today's form.
		assertTrue(texts(old.getWindow().getDecorView()).matches("(?s).*\n" + day(2900) + "\n你家狗狗.*"));
		assertTrue(rows(old).matches("可乐\n" + day(2800) + "\n网球！\n"));
	}

	static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		// Depth-first search; the loop ends at once for a view that is not a ViewGroup.
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			ListView l = findList(((ViewGroup) v).getChildAt(k));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** The comments as their rows show them. */
	static String rows(MyWeiboInfoActivity p) {
		ListView l = (ListView) p.findViewById(R.id.wb_content_list);
		StringBuilder sb = new StringBuilder();
		// Calls getView for each position instead of reading the laid-out children, so rows that
		// are not laid out are counted too.
		for (int k = 0; l.getAdapter() != null && k < l.getAdapter().getCount(); k++) {
			sb.append(texts(l.getAdapter().getView(k, null, l)));
		}
		return sb.toString();
	}

	/** Taps the row showing text. */
	static void open(ListView list, String text) {
		for (int k = 0; k < list.getChildCount(); k++) {
			View row = list.getChildAt(k);
			if (texts(row).contains(text)) {
				// The position comes from getPositionForView, so the tap reaches the right item
				// even when the list is scrolled.
				list.performItemClick(row, list.getPositionForView(row), 0);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The time shown for a post made `minutes` ago, to the minute (a pattern). */
	static String day(int minutes) {
		// minutes * 60000L is computed in long arithmetic, so large minute counts do not overflow
		// an int.
		Date d = new Date(System.currentTimeMillis() - minutes * 60000L);
		boolean today = new SimpleDateFormat("yyyyMMdd").format(d).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// For day(2900) this gives the date of about two days ago followed by one or more spaces,
		// two-digit hours and minutes, and an optional space.
		return (today ? "今天" : new SimpleDateFormat("yyyy-MM-dd").format(d)) + " +\\d\\d:\\d\\d ?";
	}
}
