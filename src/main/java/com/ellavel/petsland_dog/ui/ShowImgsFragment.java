/*
 * One page of ShowImages: a GestureImageView that loads image number imageNum through the
 * activity's shared ImageWorker. newInstance passes the pager and activity in directly; when the
 * system recreates the fragment through the empty constructor, onCreateView takes them from the
 * hosting activity instead. The image view is linked to the pager for zoom handling and reports
 * page changes back to the activity.
 */
package com.ellavel.petsland_dog.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.petsland_dog.R;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.zoom.GestureImageView;
import com.utils.Utils;
import com.utils.cache.ImageWorker;

public class ShowImgsFragment extends Fragment{
	private static final String IMAGE_DATA_EXTRA = "resId";
	private int mImageNum;
	private GestureImageView mImageView;
	private ImageWorker mImageWorker;
	private ImageDetailViewPager mPager;
	private ShowImages mActivity;
	public static ShowImgsFragment newInstance(int imageNum,ImageDetailViewPager pager,ShowImages activity) {
		final ShowImgsFragment f = new ShowImgsFragment(pager,activity);//把viewpager这个参数控件传递进来
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		f.setArguments(args);
		return f;
	}

	public ShowImgsFragment( ImageDetailViewPager pager,ShowImages activity) {
		mPager = pager;
		mActivity=activity;
	}

	/** Used when the system recreates the page; onCreateView takes the pager from the activity. */
	public ShowImgsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the image number is -1.
		mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
		// Null only after recreation through the no-argument constructor; the cast assumes the
		// host is ShowImages.
		if (mActivity == null) {
			mActivity = (ShowImages) getActivity();
			mPager = mActivity.mPager;
		}
		mImageView = (GestureImageView) v.findViewById(R.id.imageView);
		mImageView.setViewPager(mPager);//放大缩小区域处理时，需要viewpager
		mImageView.setOnPageChangeCallback(mActivity);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (ShowImages.class.isInstance(getActivity())) {
			mImageWorker = ((ShowImages) getActivity()).getImageWorker();// 获取imgworker
			// Loading waits until the activity exists, since the worker is taken from it.
			mImageWorker.loadImage(mImageNum, mImageView);//加载一张图片
		}

		// Pass clicks on the ImageView to the parent activity to handle
		if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasActionBar()) {//单击点击事件
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}
	/**
	 * Called from ImagePagerAdapter.destroyItem; afterwards mImageView is null, so the page must
	 * not be used again until onCreateView inflates a new view.
	 */
	public void cancelWork(){
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		mImageView=null;
	}
}
