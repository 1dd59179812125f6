package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.ellavel.fragment.HomeGalleryFragment;
import com.ellavel.petsland_dog.R;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.PerfHelper;

/**
 * The headline screen (layout home): the home list with its gallery (a HomeGalleryFragment in
 * home_content), whose taps go to itemClick, and four part buttons main_part1..4 handed to
 * dothings.
 */
public abstract class AbsHomeActivity extends FragmentActivity implements HomeGalleryFragment.ItemClick {
	private static final String IMAGE_CACHE_DIR = "images";

	/** Click hook of the part buttons main_part1..4. */
	public abstract void dothings(View v);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PerfHelper.getPerferences(this);
		// The image loader is made once per process, by whichever screen comes first.
		if (ShareApplication.mImageWorker == null) {
			ImageFetcher worker = new ImageFetcher(this,
					getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
			worker.setImageCache(ImageCache.findOrCreateCache(this,
					new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR)));
			ShareApplication.mImageWorker = worker;
		}
		setContentView(R.layout.home);
		View.OnClickListener partClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dothings(v);
			}
		};
		findViewById(R.id.main_part1).setOnClickListener(partClick);
		findViewById(R.id.main_part2).setOnClickListener(partClick);
		findViewById(R.id.main_part3).setOnClickListener(partClick);
		findViewById(R.id.main_part4).setOnClickListener(partClick);

		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.home_content);
		if (f instanceof HomeGalleryFragment) {
			((HomeGalleryFragment) f).setItemClick(this);
		} else {
			HeadlineFragment headlines = new HeadlineFragment();
			headlines.setItemClick(this);
			fm.beginTransaction().add(R.id.home_content, headlines).commit();
		}
	}

	/** The home list of this screen: the project's home data, gallery images as wide as the screen. */
	public static class HeadlineFragment extends HomeGalleryFragment {
		@Override
		public Data getHomeDataByNet(String url, int page, int size, boolean isfirst, int adsize) throws Exception {
			return com.ellavel.petsland_dog.dao.DataSource.getXmlHomeDataByNet(url, page, size, isfirst, adsize);
		}

		@Override
		public void setLayoutParams(ImageView img) {
			int w = context.getResources().getDisplayMetrics().widthPixels;
			img.setLayoutParams(new FrameLayout.LayoutParams(w, w * 263 / 480));
		}
	}
}
