/*
 * Checks the splash start. A normal start registers a user, whose id is stored under "set_user"
 * and matches the last user StandInServer recorded. It also stores four parts of type 'clss' in
 * part_list. With the server stopped, the splash shows the network_error toast, finishes and
 * starts nothing. The finally block starts the server again for later tests.
 */
package com.ellavel.petsland_dog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.ellavel.entity.part;
import com.ellavel.petsland_dog.ui.InitActivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Job 1: the start registers the device, loads the sections and opens the main screen. */
public class InitActivityTest extends AppTest {

	@Test
	public void startRegistersLoadsSectionsAndOpensMain() throws Exception {
		startApp();
		String uid = PerfHelper.getStringData("set_user");
		assertFalse(uid.isEmpty());
		// The newest registration is the last entry of users().
		assertEquals(uid, StandInServer.start().users().get(StandInServer.start().users().size() - 1).get("uid"));
		// Reads up to 100 part_list rows whose part_type is 'clss'.
		List<part> parts = DBHelper.getDBHelper().select_col("part_list", part.class, "part_type='clss'", 0, 100);
		assertEquals(4, parts.size());
	}

	@Test
	public void refusedRegistrationShowsNetworkErrorAndClosesSplash() throws Exception {
		// The server is stopped before the splash is built, so its registration request fails.
		StandInServer.start().stop();
		try {
			final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
			waitFor("the splash to close", new Callable<Boolean>() {
				public Boolean call() {
					return init.isFinishing();
				}
			});
			assertEquals(init.getString(R.string.network_error), toast());
			// No started intent means the main screen was never opened.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			StandInServer.start();
		}
	}
}
