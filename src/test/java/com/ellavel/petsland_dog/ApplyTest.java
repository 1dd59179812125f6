/*
 * Opens the sign-up form from the first article of the xunquanbaodian section. A fully filled form
 * must reach the server and close, and a form with any one field empty must be refused with a
 * toast and stay open.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.ellavel.petsland_dog.ui.ApplyActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Job 11: the sign-up form behind an article's apply button. */
public class ApplyTest extends AppTest {
	/**
	 * FIELDS and SENT are paired by index: the text typed into FIELDS[i] must reach the server
	 * under the parameter SENT[i].
	 */
	static final int[] FIELDS = { R.id.ren_name, R.id.ren_phone, R.id.dog_name, R.id.dog_age, R.id.dog_type,
			R.id.dog_specialty };
	static final String[] SENT = { "xm", "dh", "ggxm", "ln", "pz", "td" };

	static ApplyActivity form() throws Exception {
		ArticleTest.open(ArticleTest.rows("xunquanbaodian"), 0).findViewById(R.id.apply_btn).performClick();
		return next(ApplyActivity.class);
	}

	/** Fills every field but the one at index empty and taps submit. */
	static void submit(ApplyActivity f, int empty) {
		// An empty of -1 matches no index, so every field gets a text ending in its own index,
		// which the sent values are compared with.
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) f.findViewById(FIELDS[i])).setText(i == empty ? "" : "填写" + i);
		}
		f.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void signUpIsSentAndClosesTheForm() throws Exception {
		// The signups already recorded are counted, so the one this submit adds is read at index
		// n.
		int n = StandInServer.start().signups().size();
		final ApplyActivity f = form();
		submit(f, -1);
		waitFor("the form to close", f::isFinishing);
		assertEquals("报名成功！", toast());
		Map<String, Object> kept = StandInServer.start().signups().get(n);
		for (int i = 0; i < SENT.length; i++) {
			assertEquals("填写" + i, kept.get(SENT[i]));
		}
	}

	@Test
	public void anyEmptyFieldStopsTheSignUp() throws Exception {
		ApplyActivity f = form();
		// The same form is used each time, and each pass leaves only field i empty, so each field
		// is checked alone.
		for (int i = 0; i < FIELDS.length; i++) {
			submit(f, i);
			assertEquals("亲，信息还没填完呢", toast());
			assertFalse(f.isFinishing());
		}
		// None of the refused submits may have shown a dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
