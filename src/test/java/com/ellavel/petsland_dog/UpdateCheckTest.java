/*
 * Tests the version check against StandInServer. A newer version on the server makes a dialog
 * appear at main start, and that dialog's positive button opens the apk download. An equal version
 * gives no dialog at start and a toast on the about screen, while a stopped server gives the
 * network-error toast there. Tests that change the server's version or stop it put it back in a
 * finally block, so later tests see version 1.0 and a running server.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ellavel.setting.Version;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Jobs 27 and 34: the about screen and the update check at every main start. */
public class UpdateCheckTest extends AppTest {

	@Test
	public void newerVersionAtMainStartOffersItsDownload() throws Exception {
		// 1.1 is newer than the app's 1.0, the version the about screen shows.
		StandInServer.start().setVersion("1.1");
		try {
			startApp();
			waitFor("the update dialog", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
		} finally {
			// The version is put back once the dialog exists; the dialog itself is read after
			// that.
			StandInServer.start().setVersion("1.0");
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.checkupdate_hasnew),
				shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that the activity start from the click is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The URL is passed as the message, so a failed check shows it.
		assertTrue(open.getDataString(), open.getDataString().endsWith("/download/petsland_dog.apk"));
	}

	@Test
	public void nothingNewerIsSilentAtStartAndSaidOnTheAboutScreen() throws Exception {
		// SettingsTest.tap with 5 on the settings screen opened from main leads to the Version
		// screen.
		SettingsTest.tap(SettingsTest.settingsFromMain(), 5);
		final Version about = next(Version.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains("版本：1.0"));
		waitFor("the about screen's answer", new Callable<Boolean>() {
			public Boolean call() {
				return about.getString(R.string.checkupdate_getnew).equals(toast());
			}
		});
		// No dialog may appear when nothing newer exists, including from the check at main start.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedCheckOnTheAboutScreenSaysNetworkError() throws Exception {
		// With the server stopped, the about screen's check must fail.
		StandInServer.start().stop();
		try {
			final Version about = Robolectric.buildActivity(Version.class).setup().get();
			waitFor("the about screen's answer", new Callable<Boolean>() {
				public Boolean call() {
					return about.getString(R.string.network_error).equals(toast());
				}
			});
		} finally {
			StandInServer.start();
		}
	}
}
