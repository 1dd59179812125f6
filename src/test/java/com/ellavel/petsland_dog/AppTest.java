package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.petsland_dog.ui.InitActivity;
import com.ellavel.petsland_dog.ui.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Base of the tests: the stand-in server on this machine, and the app driven as a user drives it. Robolectric
 * records started screens without starting them, so next() builds the one the app asked for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/** Runs the main looper until the condition holds (worker threads post their results to Handlers). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok = condition.call();
			if (ok != null && ok) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			// Animations and postDelayed work move on with the clock.
			SystemClock.sleep(20);
		}
	}

	/** Builds the screen the app started last, checking that it is of the expected class. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the app from its launcher screen through the splash to the main screen. */
	public static MainActivity startApp() throws Exception {
		final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		waitFor("the splash to run out", new Callable<Boolean>() {
			public Boolean call() {
				return init.isFinishing();
			}
		});
		return next(MainActivity.class);
	}

	/** The fragments the screen's manager lists as added, checking that none is listed twice. */
	public static List<String> added(FragmentActivity a) {
		StringWriter w = new StringWriter();
		a.getSupportFragmentManager().dump("", null, new PrintWriter(w), null);
		List<String> added = new ArrayList<String>();
		boolean in = false;
		for (String line : w.toString().split("\n")) {
			in = line.equals("Added Fragments:") || in && line.matches("  #\\d+: .*");
			if (in && line.startsWith("  #")) {
				added.add(line.replaceFirst("  #\\d+: ", ""));
			}
		}
		assertEquals("added once: " + added, new HashSet<String>(added).size(), added.size());
		return added;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** The texts a user sees on the screen, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
