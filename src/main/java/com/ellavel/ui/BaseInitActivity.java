package com.ellavel.ui;

import android.app.Activity;
import android.content.Intent;

import com.ellavel.petsland_dog.ui.MainActivity;

/**
 * Base of the splash screen. The splash calls begin_StartActivity once its work is done (or, after
 * the user has followed a full-screen ad, when it comes back) to move on to the main screen.
 */
public abstract class BaseInitActivity extends Activity {

	/** Opens the main screen and closes the splash, so Back does not return to it. */
	public void begin_StartActivity() {
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}
}
