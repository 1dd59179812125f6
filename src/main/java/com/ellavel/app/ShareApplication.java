package com.ellavel.app;

import java.util.List;

import android.app.Application;
import android.view.Display;

import com.utils.cache.ImageWorker;

/**
 * Application of the library: holds the process-wide state the screens share (the list the article
 * screens page through, the image loader, the request suffix, the display) and itself as Context.
 */
public class ShareApplication extends Application {
	/** The application itself, for code that has no Context at hand. */
	public static ShareApplication shaer;
	/** Items of the list an article was opened from (the article screen pages through them). */
	@SuppressWarnings("rawtypes")
	public static List items;
	/** Pictures of the list a picture was opened from. */
	@SuppressWarnings("rawtypes")
	public static List draw_items;
	/** The image loader shared by all lists (made once by the main screen). */
	public static ImageWorker mImageWorker;
	/** Query suffix with the device's request parameters (uid, e, platform, pid, mobile). */
	public static String mainurl;
	public static Display dis;

	@Override
	public void onCreate() {
		super.onCreate();
		shaer = this;
	}
}
