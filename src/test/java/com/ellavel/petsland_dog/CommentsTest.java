/*
 * Drives the article-comment flow through Robolectric. It opens an article's comment screen and
 * waits until the list and its "n条" count match what StandInServer holds. It then posts through
 * AritcleCommentActivity and checks both the server's newest comment and the reloaded list. The
 * shows and write helpers are shared by the three tests: shows finds the list fragment and polls
 * until adapter and title bar agree, and write opens the editor and fills it. The second test
 * follows the same path on a handbook article whose feedback rows may carry replies. The third
 * checks that empty, over-long or unbound input sends nothing.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellavel.petsland_dog.fragment.MyArticleCommentListFragment;
import com.ellavel.petsland_dog.ui.ArticleCommentsActivity;
import com.ellavel.petsland_dog.ui.AritcleCommentActivity;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboDao;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Job 10: an article's comments with their count, and posting a comment. */
public class CommentsTest extends AppTest {

	/** Waits until the comment list holds n rows and the title bar says "n条". */
	static MyArticleCommentListFragment shows(final ArticleCommentsActivity c, final int n) throws Exception {
		// The fragment is looked up once. The wait then reads its adapter repeatedly, and the
		// adapter may still be null before the first load.
		final MyArticleCommentListFragment f = (MyArticleCommentListFragment) c.getSupportFragmentManager()
				.findFragmentById(R.id.content);
		// Both conditions must hold together, because the row count can be reached before the
		// title bar text changes. For example, n = 3 waits for 3 rows and the text "3条".
		waitFor(n + " comments", () -> f.list_adapter != null && f.list_adapter.datas.size() == n
				&& (n + "条").equals(((TextView) c.findViewById(R.id.how_comments)).getText().toString()));
		return f;
	}

	/**
	 * Taps the comment image and takes the next started activity as the editor. The text is set
	 * but not sent, so the caller decides when to press send.
	 */
	static AritcleCommentActivity write(ArticleCommentsActivity c, String text) {
		c.findViewById(R.id.article_comment_img).performClick();
		AritcleCommentActivity w = next(AritcleCommentActivity.class);
		w.mEditText.setText(text);
		return w;
	}

	@Test
	public void postedCommentShowsInTheListAndTheCount() throws Exception {
		// A bound sina account is saved first so that sending goes through; without one, the
		// editor opens the binding screen as the third test shows.
		WeiboDao.saveAccount("sina", "s1", "豆豆", "");
		// The click starts ArticleCommentsActivity, which is built from that started intent so the
		// controller can pause and resume it later.
		ArticleTest.open(ArticleTest.rows(null), 0).findViewById(R.id.article_comments_btn).performClick();
		ActivityController<ArticleCommentsActivity> cc = Robolectric.buildActivity(ArticleCommentsActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// n is the server's count for article "101" before posting, and the list must show exactly
		// that many rows.
		int n = StandInServer.start().comments("101").size();
		MyArticleCommentListFragment f = shows(cc.get(), n);
		Map<String, Object> first = StandInServer.start().comments("101").get(0);
		String row = texts(f.list_adapter.getView(0, null, f.listview));
		// The first row must begin with the author's name, a colon and a newline, and must contain
		// the content followed by a newline.
		assertTrue(row, row.startsWith(first.get("name") + ":\n") && row.contains(first.get("content") + "\n"));

		final AritcleCommentActivity w = write(cc.get(), "夏天要多喝水");
		// The counter shows how many characters are left. "夏天要多喝水" has 6 characters, so 140 - 6 =
		// 134.
		assertEquals("134", w.zishu_textView.getText().toString());
		// The list screen stays paused while the editor sends. The n + 1 rows checked after resume
		// must therefore appear once it comes back.
		cc.pause();
		w.findViewById(R.id.send_btn).performClick();
		// The editor finishes after sending, and the test uses that as the signal that the request
		// completed.
		waitFor("the comment to be sent", w::isFinishing);
		assertEquals(w.getString(R.string.send_success), toast());
		// The newest comment is at index 0, so get(0) is the one just sent, carrying the bound
		// account's name.
		first = StandInServer.start().comments("101").get(0);
		assertEquals("豆豆 夏天要多喝水", first.get("name") + " " + first.get("content"));
		// another article's comments opened meanwhile leave this list's article as it was
		Robolectric.buildActivity(ArticleCommentsActivity.class, new Intent().putExtra("id", "102")
				.putExtra("type", "toutiao")).setup();
		// Another ArticleCommentsActivity for "102" was set up in between. Resuming must still
		// show article "101", now with n + 1 rows and the new comment first.
		cc.resume();
		f = shows(cc.get(), n + 1);
		row = texts(f.list_adapter.getView(0, null, f.listview));
		assertTrue(row, row.startsWith("豆豆:\n") && row.contains("夏天要多喝水\n"));
	}

	@Test
	public void handbookFeedbackShowsRepliesAndPostsAsTheQqAccount() throws Exception {
		WeiboDao.saveAccount("qq", "q1", "阿黄", "");
		// The "xunquanbaodian" rows open a handbook article, whose comments come from the server's
		// pinglun list rather than comments("101").
		ArticleTest.open(ArticleTest.rows("xunquanbaodian"), 0).findViewById(R.id.article_comments_btn).performClick();
		ArticleCommentsActivity c = next(ArticleCommentsActivity.class);
		List<Map<String, Object>> kept = StandInServer.start().pinglun();
		MyArticleCommentListFragment f = shows(c, kept.size());
		for (int i = 0; i < kept.size(); i++) {
			View row = f.list_adapter.getView(i, null, f.listview);
			// A row counts as replied when its "hf" field is not the empty string. Replied rows
			// show the reply view and include the reply text; other rows include the comment "pl".
			boolean replied = !"".equals(kept.get(i).get("hf"));
			assertEquals(replied, row.findViewById(R.id.reply).getVisibility() == View.VISIBLE);
			assertTrue(texts(row).contains(kept.get(i).get(replied ? "hf" : "pl") + "\n"));
		}
		final AritcleCommentActivity w = write(c, "狗狗几岁可以绝育？");
		// For this article kind, the editor's title reads "反馈" instead of a comment title.
		assertEquals("反馈", w.title.getText().toString());
		w.findViewById(R.id.send_btn).performClick();
		waitFor("the question to be sent", w::isFinishing);
		Map<String, Object> q = StandInServer.start().pinglun().get(0);
		// The question is stored with the qq account's name in "zz" and the text in "pl", and it
		// is newest at index 0.
		assertEquals("阿黄 狗狗几岁可以绝育？", q.get("zz") + " " + q.get("pl"));
	}

	@Test
	public void emptyTooLongOrUnboundCommentIsNotSent() throws Exception {
		// No account is saved in this test, so a valid text leads to the binding screen instead of
		// a request.
		int n = StandInServer.start().comments("101").size();
		// The editor is built directly with the id and type extras, skipping the article screens.
		AritcleCommentActivity w = Robolectric.buildActivity(AritcleCommentActivity.class,
				new Intent().putExtra("id", "101").putExtra("type", "toutiao")).setup().get();
		View send = w.findViewById(R.id.send_btn);
		send.performClick();
		// Empty text is refused with the data_not_null toast.
		assertEquals(w.getString(R.string.data_not_null), toast());
		// new char[141] holds 141 '\0' characters, and replacing them gives 141 copies of one
		// character. That is one over the limit, so the counter reads -1.
		w.mEditText.setText(new String(new char[141]).replace('\0', '中'));
		assertEquals("-1", w.zishu_textView.getText().toString());
		send.performClick();
		assertEquals("超出字数限制", toast());
		w.mEditText.setText("好文");
		send.performClick();
		// Valid text with no bound account starts WeiboBangdingActivity for "sina" and shows no
		// dialog.
		Intent bind = shadowOf(w).getNextStartedActivity();
		assertEquals(WeiboBangdingActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("sina", bind.getStringExtra("sname"));
		assertNull(ShadowDialog.getLatestDialog());
		// None of the three presses reached the server, so the count is unchanged.
		assertEquals(n, StandInServer.start().comments("101").size());
	}
}
