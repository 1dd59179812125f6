/*
 * Home gallery screen over HomeGalleryFragment that loads its data through this package's XML home
 * call. The factory registers the new instance as its own item-click handler. Images are sized to
 * screen width at a 480:263 ratio. A click opens an article or an image detail depending on the
 * item's sugfrom.
 */
package com.ellavel.petsland_dog.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.HomeGalleryFragment;
import com.ellavel.petsland_dog.dao.DataSource;
import com.ellavel.petsland_dog.ui.ArticleActivity;
import com.ellavel.petsland_dog.ui.ImageDetailActivity;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

public class InstantFragment extends HomeGalleryFragment implements HomeGalleryFragment.ItemClick {

	/**
	 * Delegates so both factories return an instance wired as its own click handler.
	 */
	public static HomeGalleryFragment newInstance() {
		return newInstance_2();
	}

	public static InstantFragment newInstance_2() {
		InstantFragment mFragment = new InstantFragment();
		mFragment.setItemClick(mFragment);
		return mFragment;
	}

	@Override
	public void initListFragment(Activity activity, View main_view) {
		super.initListFragment(activity, main_view);
		// Set after the base init, so 7 replaces any value the base assigns.
		length = 7;
	}

	@Override
	public Data getHomeDataByNet(String dburl, int dbpage, int dbsize,
			boolean isf, int adsize) throws Exception {
		return DataSource.getXmlHomeDataByNet(dburl, dbpage, dbsize, isf,
				adsize);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setLayoutParams(ImageView img) {
		// Same ratio as the cover headers: a width of 720 gives a height of 720 * 263 / 480 = 394.
		int headimgourwith = PerfHelper
				.getIntData(PerfHelper.phone_w);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				headimgourwith, headimgourwith * 263 / 480);
		img.setLayoutParams(lp);
	}

	@Override
	public void itemClick(Listitem li, int index, List curitem) {
		Intent i = new Intent();
		// sugfrom 0 opens the item as an article of type "benyueqiangdang" with the list shared
		// through ShareApplication.items; sugfrom 1 copies nid, n_mark, title and icon into a
		// PicItem and passes the list in the intent.
		switch (li.sugfrom) {
		case 0:
			ShareApplication.items = curitem;
			i.setClass(context, ArticleActivity.class);
			i.putExtra("current_index", index);
			i.putExtra("type", "benyueqiangdang");
			i.putExtra("item", li);
			break;
		case 1:
			PicItem pic = new PicItem();
			pic.nid = li.nid;
			pic.n_mark = li.n_mark;
			pic.title = li.title;
			pic.icon = li.icon;
			i.setClass(context, ImageDetailActivity.class);
			i.putExtra("current_index", index);
			i.putExtra("content", pic);
			i.putExtra("current_items", (ArrayList) curitem);
			break;
		}
		context.startActivity(i);
	}

}
