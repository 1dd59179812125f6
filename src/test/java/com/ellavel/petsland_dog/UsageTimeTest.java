/*
 * Tests how usage times are stored in the apptime table and posted to StandInServer. rows() reads
 * the table as type/nid/flag/sent and posted() reads the server's records for one uid as
 * type/id/flag, so each test compares short strings before and after posting. uid() gives each
 * test a fresh user so that posted() skips records left by other tests. Posting is started three
 * ways: the AppTimeStatisticsService that MainActivity starts, the alarm the main screen sets,
 * which relaunches InitActivity, and JsonDao.submit() called through upload(). In these tests a
 * sent value of 1 marks a row the server has taken; a failed post leaves it at 0.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.ellavel.petsland_dog.ui.ArticleActivity;
import com.ellavel.petsland_dog.ui.InitActivity;
import com.ellavel.petsland_dog.ui.MainActivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

/** Job 33: usage times are recorded in the apptime table and posted by the service and by the alarm start. */
public class UsageTimeTest extends AppTest {

	@Test
	public void sessionAndArticleTimesAreRecordedAndPostedByTheService() throws Exception {
		String uid = uid();
		ActivityController<MainActivity> main = main();
		// Main's start must have started the service; its intent is kept so the service can be run
		// by hand later.
		Intent service = started(AppTimeStatisticsService.class);
		// Main is paused before the article opens, which gives the session row seen below.
		main.pause();
		Listitem item = new Listitem();
		item.nid = "101";
		item.cid = "toutiao";
		item.title = "狗狗夏季防暑指南";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class);
		i.putExtra("item", item).putExtra("type", "toutiao").putExtra("current_index", 0);
		Robolectric.buildActivity(ArticleActivity.class, i).setup().pause();
		// One row for the session and one for article 101, neither of them sent yet.
		assertEquals("[app/0/1/0, article/101/1/0]", rows());
		// Runs the service with the intent main sent; it must stop itself after starting the post.
		Service s = Robolectric.buildService(AppTimeStatisticsService.class, service).create().startCommand(0, 1).get();
		assertTrue(shadowOf(s).isStoppedBySelf());
		// Both rows turn sent once the server has taken them.
		waitFor("the rows to be sent", () -> rows().equals("[app/0/1/1, article/101/1/1]"));
		assertEquals("[app/0/1, article/101/1]", posted(uid));
	}

	@Test
	public void alarmSetByTheMainScreenStartsTheAppWhichPostsPendingTimes() throws Exception {
		String uid = uid();
		main().pause();
		ShadowAlarmManager am = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
		// The alarm time is also kept as text in set_notification_time; parsed with this pattern,
		// it must equal the alarm's trigger time and lie in the future.
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(PerfHelper.getStringData("set_notification_time")).getTime();
		assertEquals(at, alarm.triggerAtTime);
		assertTrue(at > System.currentTimeMillis());
		// Firing the alarm must start InitActivity, and after that the row left by the paused main
		// must be sent.
		am.fireAlarm(alarm);
		next(InitActivity.class);
		waitFor("the row to be sent", () -> rows().equals("[app/0/1/1]"));
		assertEquals("[app/0/1]", posted(uid));
	}

	@Test
	public void sessionLeftInTheBackgroundIsClosedAtTheNextStart() throws Exception {
		uid();
		main().pause();
		// A second main start while the first is only paused.
		main();
		// One app row per start, neither of them sent.
		assertEquals("[app/0/0/0, app/0/0/0]", rows());
	}

	@Test
	public void failedUploadKeepsRowsPendingAndSentRowsAreNotPostedAgain() throws Exception {
		String uid = uid();
		Date start = new Date(System.currentTimeMillis() - 60000);
		// A row for article 7 whose start is one minute before its end; up_end_time gives it flag
		// 1 in place of net.
		new SetApptime(start, "article", "7", "net").up_end_time(start, new Date(), "1");
		StandInServer.start().stop();
		try {
			upload();
			// The failed post leaves the row unsent.
			assertEquals("[article/7/1/0]", rows());
		} finally {
			StandInServer.start();
		}
		upload();
		assertEquals("[article/7/1/1]", rows());
		// The constructor's fourth argument becomes the row's flag, here cache; this row is never
		// ended.
		new SetApptime(new Date(), "article", "8", "cache");
		upload();
		assertEquals("[article/7/1/1, article/8/cache/1]", rows());
		// Article 7 is posted once only: the later upload does not send an already-sent row again.
		assertEquals("[article/7/1, article/8/cache]", posted(uid));
	}

	/** Opens the main screen, after the sections the start loads. */
	static ActivityController<MainActivity> main() throws Exception {
		// Loads the sections before MainActivity is built, the same step ShopPageTest's openMain
		// takes.
		DBHelper.getDBHelper().initparts();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Gives this test's device its own uid, so the server's records of it are its own. */
	static String uid() {
		// The preferences are loaded before set_user is written.
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		// nanoTime keeps the uids of successive tests apart.
		String uid = "t" + System.nanoTime();
		PerfHelper.setInfo("set_user", uid);
		return uid;
	}

	/** The service of class cls that the app started. */
	static Intent started(Class<?> cls) {
		Intent i;
		// Takes the started services in order and drops those of other classes, so each started
		// service is read only once.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** JsonDao.submit(), waiting until its upload thread has ended. */
	static void upload() throws Exception {
		JsonDao.submit();
		waitFor("the upload to end", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// JsonDao's upload thread is recognised by a class name starting with JsonDao's,
				// as its nested and anonymous classes (JsonDao$1) have.
				if (t.getClass().getName().startsWith(JsonDao.class.getName()) && t.isAlive()) {
					return false;
				}
			}
			return true;
		});
	}

	/** The apptime rows as type/nid/flag/sent. */
	static String rows() {
		List<String> l = new ArrayList<String>();
		// Ordering by _id gives the rows in the order they were inserted.
		Cursor c = DBHelper.getDBHelper().getReadableDatabase().rawQuery("SELECT type, nid, flag, sent FROM apptime ORDER BY _id", null);
		while (c.moveToNext()) {
			l.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
		}
		c.close();
		return l.toString();
	}

	/** The usage times the server took from uid, as type/id/flag (each with its start and end). */
	static String posted(String uid) throws Exception {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> m : StandInServer.start().appTimes()) {
			if (uid.equals(m.get("uid"))) {
				// A record's start must not come after its end when the two are compared as text.
				assertTrue(m.toString(), m.get("start").toString().compareTo(m.get("end").toString()) <= 0);
				l.add(m.get("type") + "/" + m.get("id") + "/" + m.get("flag"));
			}
		}
		return l.toString();
	}
}
