/*
 * Starts the app through startApp and waits until a shown list on the main screen holds more than
 * one entry. It then prints the screen's texts and writes a PNG of its decor view to
 * target/main-screen.png.
 */
package com.ellavel.petsland_dog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.ellavel.petsland_dog.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app the way a user starts it and shows its main screen. Not part of the test
 * suite; run with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		final MainActivity main = startApp();
		// The list is searched again on every poll, because it may not be shown yet when the main
		// screen first appears.
		waitFor("tab 1's list", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = firstList(main.getWindow().getDecorView());
				return list != null && list.getCount() > 1;
			}
		});
		View root = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		System.out.println(texts(root));
		// In NATIVE graphics mode draw renders real pixels into the bitmap. The root must already
		// be laid out, because createBitmap rejects a zero width or height.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	/**
	 * Searches depth first in child order and returns the first ListView that is shown, or null
	 * when none is.
	 */
	static ListView firstList(View v) {
		if (v instanceof ListView && v.isShown()) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = firstList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
