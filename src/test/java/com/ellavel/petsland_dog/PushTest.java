/*
 * Tests of PushService, the service started together with the app. The first test builds the
 * service from the start intent the app sent, runs onCreate and onStartCommand, and checks the
 * notification's title, text and InitActivity target, that the service stops itself, and that a
 * second run posts nothing new. The second test runs it with the push setting at "0", expects no
 * notification, then at "1" expects the message, so a message is not used up while push is off.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ellavel.petsland_dog.adapter.SetListAdapter;
import com.ellavel.petsland_dog.ui.InitActivity;
import com.ellavel.push.PushService;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Job 32: the push service started with the app shows the server's message as a notification. */
public class PushTest extends AppTest {

	@Test
	public void startShowsTheServersMessageOnceAsNotificationThatOpensTheApp() throws Exception {
		startApp();
		// Checks that startApp started PushService and takes its intent, so the test runs the
		// service with exactly that intent.
		Intent push = UsageTimeTest.started(PushService.class);
		PushService s = run(push);
		waitFor("the notification", () -> notes().size() == 1);
		Notification n = notes().getAllNotifications().get(0);
		assertEquals("狗狗夏季防暑指南", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("高温来袭，给狗狗降温的七个小妙招", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(InitActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(s).isStoppedBySelf());
		// The same intent again; after this run the count must still be one.
		PushService again = run(push);
		waitFor("the second service to stop", () -> shadowOf(again).isStoppedBySelf());
		assertEquals(1, notes().size());
	}

	@Test
	public void switchOffShowsNothingAndLeavesTheMessageForLater() throws Exception {
		UsageTimeTest.uid();
		PerfHelper.setInfo(SetListAdapter.SET_PUSH, "0");
		PushService s = run(new Intent(RuntimeEnvironment.getApplication(), PushService.class));
		assertTrue(shadowOf(s).isStoppedBySelf());
		// The condition is true at once, so this only gives waitFor one pass before nothing is
		// asserted.
		waitFor("the main looper", () -> true);
		assertEquals(0, notes().size());
		PerfHelper.setInfo(SetListAdapter.SET_PUSH, "1");
		run(new Intent(RuntimeEnvironment.getApplication(), PushService.class));
		waitFor("the notification", () -> notes().size() == 1);
	}

	static PushService run(Intent i) {
		// Builds the service with the intent, then calls onCreate and onStartCommand with flags 0
		// and startId 1.
		return Robolectric.buildService(PushService.class, i).create().startCommand(0, 1).get();
	}

	static ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
