/*
 * Full-screen pager over image paths passed in the "imgs" string array extra, with an "n/total"
 * label and a row of dots for the current page. onCreate sets up a static ImageFetcher sized to
 * the longer screen side, then findview, initData and update wire the static URL adapter and an
 * ImagePagerAdapter into the ViewPager. Each page is a ShowImgsFragment whose GestureImageView
 * calls changeIndex back on page changes. The static imgs array is shared by the URL adapter and
 * changeIndex and is cleared in onDestroy.
 */
package com.ellavel.petsland_dog.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.utli.Log;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.zoom.GestureImageView;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.ImageResizer;
import com.utils.cache.ImageWorker;

/**
 * This activity holds a ViewPager which will allow the user to page through the provided images depending which image is passed in through the 'extra_image' extra.
 *
 */
public class ShowImages extends FragmentActivity implements GestureImageView.OnPageChangeCallback {
    public static final String EXTRA_IMAGE = "extra_image";//指定显示第几张图片

	private static final String IMAGE_CACHE_DIR = "bigimages";

	/**
	 * Static, so it is built once and its cache is reused by later instances of this screen.
	 */
	public static ImageResizer mImageWorker;
    /**
     * Read by the static adapter for every URL and for the size, so it must be set before the
     * worker's adapter is used.
     */
    static String[] imgs;
	public ShowImages mActivity;
	public ImagePagerAdapter mAdapter;
	public ImageDetailViewPager mPager;
	public TextView title_index;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgs=null;
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showimgs);
        mActivity = this;
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Takes the larger of height and width, so a 720x1280 screen sizes images to 1280 in
		// either orientation.
		int imageWidth = dm.heightPixels;
		if (imageWidth <= dm.widthPixels) {
			imageWidth = dm.widthPixels;
		}
		if (mImageWorker == null) {
			mImageWorker = new ImageFetcher(this, imageWidth);// 因为ImageFetcher继承自ImageResizer，所以此处向上转型
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams( IMAGE_CACHE_DIR);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
			mImageWorker.setImageFadeIn(false);
		}
		findview();
    }
    public void click(View v){
    	finish();
    }
	public void findview() {
		title_index=(TextView)findViewById(R.id.index);
		// Both views must exist before initData, since update ends in changeIndex, which writes to
		// them.
		yuandian=(LinearLayout)findViewById(R.id.yandian);
		initData();
	}

	public void update() {
		mImageWorker.setAdapter(imageWorkerUrlsAdapter);
		// The page count is read once here from imgs.length; later changes to the array need a new
		// adapter.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImageWorker.getAdapter().getSize());
		mPager = (ImageDetailViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
        // -1 when the extra is absent, which leaves the pager on page 0.
        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
        if(extraCurrentItem!=-1)
            mPager.setCurrentItem(extraCurrentItem);
        // the counter and dots show the page the pager opened on
        changeIndex(mPager.getCurrentItem());
	}
	public void initData() {
		imgs=getIntent().getStringArrayExtra("imgs");
		update();
	}
    public static ImageWorker.ImageWorkerAdapter imageWorkerUrlsAdapter = new ImageWorker.ImageWorkerAdapter() {
        @Override
        public Object getItem(int num) {
            // Each array entry is appended unchanged to the upload base address.
            return "http://mall.cms.example/upload" +imgs[num];
        }
        @Override
        public int getSize() {
        	Log.i("size");
            return imgs.length;
        }
    };
    public ImageWorker getImageWorker(){
     return mImageWorker;
    }
    /**
     * The main adapter that backs the ViewPager. A subclass of FragmentStatePagerAdapter as there could be a large number of items in the ViewPager and we don't want to retain them all in memory at once but create/destroy them on the fly.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            return ShowImgsFragment.newInstance(position, mPager,mActivity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ShowImgsFragment fragment = (ShowImgsFragment) object;
            fragment.cancelWork();
            try {
            	super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	@Override
	public void changeIndex(int index) {
		try {
			title_index.setText((index+1)+"/"+imgs.length);// 换页的时候，需要对数字页码进行处理
			yuandian.removeAllViews();// 因为此时是一页一加载，所以可以这样做，如果是非一页一加载，应该只做图片的加减即可
			for(int i=0;i<imgs.length;i++){
				ImageView img=new ImageView(ShowImages.this);
				if(index==i){
					img.setImageResource(R.drawable.load_h);
				}else{
					img.setImageResource(R.drawable.load_n);
				}
				img.setPadding(7, 0, 7, 0);
				yuandian.addView(img);
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	LinearLayout yuandian;
}
