/*
 * Tests sharing an article through WeibofenxiangActivity. The first test waits for the article's
 * short id, picks the first share choice and, as no account is bound, goes through the bind screen
 * via AccountsTest.bind. It then checks that the composer shows the account and the text "title
 * shortID", and that sending stores a share on the server with the account, article id, text and
 * the article's picture URL. The second test backs out of binding and expects the composer to
 * close.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.petsland_dog.ui.ArticleActivity;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeibofenxiangActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Job 30: an article is shared to an account, which is bound first when it is not. */
public class ShareTest extends AppTest {

	@Test
	public void sharesArticleBindingTheAccountFirst() throws Exception {
		startApp();
		Listitem item = new Listitem();
		item.nid = "101";
		item.cid = "toutiao";
		item.title = "狗狗夏季防暑指南";
		item.icon = "/img/article/101.jpg";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("type", "toutiao")
				.putExtra("item", item);
		final ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, i).setup().get();
		// The share text includes the short id, so sharing before it arrives would send a
		// different text.
		waitFor("the short id", () -> a.shortID != null);
		a.findViewById(R.id.article_share_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		WeibofenxiangActivity f = next(WeibofenxiangActivity.class);

		// Nothing is bound yet: the bind screen comes first.
		assertEquals(f.getString(R.string.you_no_binding), toast());
		// bind finishes binding on the bind screen and returns the stored account as a map with
		// sname, username and userid.
		Map<String, Object> account = AccountsTest.bind(f, next(WeiboBangdingActivity.class));
		assertEquals("sina", account.get("sname"));
		assertEquals("新浪微博", text(f, R.id.wb_share_title));
		assertEquals(account.get("username"), text(f, R.id.wb_bind_text));
		assertEquals("狗狗夏季防暑指南 " + a.shortID, text(f, R.id.wb_zhuanfa_conmment));
		assertEquals(View.VISIBLE, f.findViewById(R.id.wb_share_image).getVisibility());

		f.findViewById(R.id.content_share).performClick();
		waitFor("the share to be sent", () -> f.isFinishing());
		assertEquals(f.getString(R.string.share_success), toast());
		List<Map<String, Object>> shares = StandInServer.start().shares();
		// The server keeps shares from other tests, so the last one is the one this test sent.
		Map<String, Object> s = shares.get(shares.size() - 1);
		assertEquals(account.get("userid"), s.get("userid"));
		assertEquals("101", s.get("aid"));
		assertEquals("狗狗夏季防暑指南 " + a.shortID, s.get("content"));
		// The shared picture is the article's shareURL, which ends with the item's icon path.
		assertEquals(a.shareURL, s.get("pic"));
		assertTrue(a.shareURL.endsWith("/img/article/101.jpg"));
	}

	static String text(WeibofenxiangActivity f, int id) {
		return ((TextView) f.findViewById(id)).getText().toString();
	}

	@Test
	public void abandonedBindClosesTheComposer() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WeibofenxiangActivity.class).putExtra("sname", "qq")
				.putExtra("title", "t").putExtra("aid", "101");
		WeibofenxiangActivity f = Robolectric.buildActivity(WeibofenxiangActivity.class, i).setup().get();
		WeiboBangdingActivity bd = next(WeiboBangdingActivity.class);
		bd.findViewById(R.id.wb_bangding_fanhui).performClick();
		// Results are not passed between activities built separately here, so the bind screen's
		// result code is handed to the composer by hand; with no account bound, the composer must
		// then finish.
		shadowOf(f).receiveResult(bd.getIntent(), shadowOf(bd).getResultCode(), null);
		assertTrue(f.isFinishing());
	}
}
