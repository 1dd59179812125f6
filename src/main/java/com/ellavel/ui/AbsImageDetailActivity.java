package com.ellavel.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ellavel.entity.PicItem;
import com.ellavel.petsland_dog.R;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.zoom.GestureImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.ImageWorker;

/**
 * Base of the picture-group screen (layout draw_detail_pager): loads the pictures of the group
 * current_item on a worker thread, then the subclass's update() builds the pager of zoomable pages.
 * Shows "n/total" with the picture's title and text in the drawer, hides and shows the bars on a
 * tap, keeps the group as a favourite (listitempicfa) and sends a picture to WeChat.
 *
 * A subclass sets current_item (and the animation flags) before calling super.onCreate, implements
 * getDataFromNet and update, and may extend findview/initData.
 */
public abstract class AbsImageDetailActivity extends FragmentActivity implements
		GestureImageView.OnPageChangeCallback {
	/** Disk cache folder of the big pictures, shared with the shop pictures screen. */
	private static final String IMAGE_CACHE_DIR = "bigimages";
	private static final int MSG_LOADED = 1;
	private static final int MSG_LOAD_FAILED = 0;
	private static final int MSG_WX_SENT = 2;
	private static final int MSG_WX_FAILED = 3;
	private static final int MSG_WX_NO_PICTURE = 4;
	/** Longest side of the thumbnail WeChat gets with the picture. */
	private static final int WX_THUMB_SIZE = 150;

	/** The one image loader of the picture screens, made by the first screen that opens. */
	public static ImageWorker mImageWorker;

	public boolean hasBottonAnimation;
	public boolean hasTopAnimation;
	/** The picture group shown (set by the subclass before super.onCreate). */
	public PicItem current_item;
	/** The picture on the page shown now. */
	public PicItem current_image;
	/** The pictures of the group, as getDataFromNet returned them. */
	public List<PicItem> pics;
	/** Index of the page shown now. */
	public int currents;
	public IWXAPI api;
	/** Shown while pictures load and while one is sent to WeChat. */
	public View load;
	public SlidingDrawer drawdes;
	public ImagePagerAdapter mAdapter;
	public ImageDetailViewPager mPager;

	View topBar;
	View bottomBar;
	TextView indexView;
	TextView titleView;
	TextView contentView;
	TextView favView;

	private final Handler loadHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (load != null) {
				load.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case MSG_LOADED:
				pics = (List<PicItem>) msg.obj;
				if (pics == null || pics.isEmpty()) {
					Utils.showToast(R.string.no_data);
				} else if (!isFinishing()) {
					update();
				}
				break;
			case MSG_LOAD_FAILED:
				Utils.showToast(R.string.network_error);
				break;
			case MSG_WX_FAILED:
				Utils.showToast("发送到微信失败");
				break;
			case MSG_WX_NO_PICTURE:
				Utils.showToast(R.string.draw_load_toast);
				break;
			default:
				// MSG_WX_SENT: WeChat took the picture; only the loading view had to go.
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draw_detail_pager);
		if (mImageWorker == null) {
			// Big pictures are decoded to the longer screen side, so one size serves both
			// orientations.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			ImageFetcher fetcher = new ImageFetcher(this, Math.max(dm.widthPixels, dm.heightPixels));
			fetcher.setImageCache(ImageCache.findOrCreateCache(this,
					new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR)));
			fetcher.setImageFadeIn(false);
			mImageWorker = fetcher;
		}
		api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
		api.registerApp(getString(R.string.wx_app_id));
		findview();
		initData();
	}

	/** Finds the views of draw_detail_pager and wires the bars, the drawer and the favourite. */
	public void findview() {
		topBar = findViewById(R.id.top_bar);
		bottomBar = findViewById(R.id.bottom_bar);
		load = findViewById(R.id.loading);
		indexView = (TextView) findViewById(R.id.item_index);
		titleView = (TextView) findViewById(R.id.draw_title);
		contentView = (TextView) findViewById(R.id.draw_content);
		if (contentView != null) {
			contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		drawdes = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		setDrawdesLayoutParam();
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		favView = (TextView) findViewById(R.id.draw_fav);
		if (favView != null) {
			showFavourite(isFavourite());
			favView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleFavourite();
				}
			});
		}
	}

	/**
	 * Sets the drawer's size. The base keeps the height draw_detail_pager gives it; subclasses size
	 * it to their screen.
	 */
	public void setDrawdesLayoutParam() {
		// nothing to do: the layout's height stands
	}

	/** Loads the group's pictures (getDataFromNet) on a worker thread, then calls update(). */
	public void initData() {
		if (load != null) {
			load.setVisibility(View.VISIBLE);
		}
		final String id = current_item.nid;
		new Thread() {
			@Override
			public void run() {
				Message msg = loadHandler.obtainMessage();
				try {
					msg.obj = getDataFromNet(id);
					msg.what = MSG_LOADED;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MSG_LOAD_FAILED;
				}
				loadHandler.sendMessage(msg);
			}
		}.start();
	}

	/** The pictures (PicItem) of the group with the given id. Runs on a worker thread. */
	@SuppressWarnings("rawtypes")
	public abstract List getDataFromNet(String id) throws Exception;

	/**
	 * Called on the UI thread once pics is filled; subclasses build the pager here (adapter,
	 * ImagePagerAdapter, pager listener). The base only shows the first picture's texts.
	 */
	public void update() {
		changeIndex(0);
	}

	/** The page shown changed: remembers it and shows its "n/total", title and text. */
	@Override
	public void changeIndex(int index) {
		if (pics == null || index < 0 || index >= pics.size()) {
			return;
		}
		currents = index;
		current_image = pics.get(index);
		if (indexView != null) {
			indexView.setText((index + 1) + "/" + pics.size());
		}
		if (titleView != null) {
			String title = current_image.title;
			if (title == null || "".equals(title) || "null".equals(title)) {
				title = current_item.title;
			}
			titleView.setText(title == null ? "" : title);
		}
		if (contentView != null) {
			String des = current_image.des;
			contentView.setText(des == null || "null".equals(des) ? "" : des);
			contentView.scrollTo(0, 0);
		}
	}

	/** Hides the top and bottom bars when they show, shows them when hidden. */
	public void hidetitle() {
		if (topBar != null) {
			toggleBar(topBar, hasTopAnimation, true);
		}
		if (bottomBar != null) {
			toggleBar(bottomBar, hasBottonAnimation, false);
		}
	}

	private void toggleBar(final View bar, boolean animated, boolean fromTop) {
		final boolean hide = bar.getVisibility() == View.VISIBLE;
		if (!animated || bar.getHeight() == 0) {
			bar.setVisibility(hide ? View.GONE : View.VISIBLE);
			return;
		}
		float off = fromTop ? -bar.getHeight() : bar.getHeight();
		TranslateAnimation anim = hide ? new TranslateAnimation(0, 0, 0, off)
				: new TranslateAnimation(0, 0, off, 0);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (!hide) {
					bar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// runs once
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (hide) {
					bar.setVisibility(View.GONE);
				}
			}
		});
		bar.startAnimation(anim);
	}

	/**
	 * Sends the picture with the given icon to WeChat: the picture as the pager loaded it (memory or
	 * disk image cache), saved as a file, with a small thumbnail. Runs on a worker thread and hides
	 * load when done; a picture not loaded yet gets the draw_load_toast message, as saving does.
	 */
	public void sendToWeixin(final String icon) {
		final String key = imageKeyOf(icon);
		final PicItem pic = current_image;
		new Thread() {
			@Override
			public void run() {
				int result = MSG_WX_NO_PICTURE;
				try {
					Bitmap bitmap = null;
					ImageCache cache = mImageWorker.getImageCache();
					if (cache != null) {
						bitmap = cache.getBitmapFromMemCache(key);
						if (bitmap == null) {
							bitmap = cache.getBitmapFromDiskCache(key);
						}
					}
					if (bitmap != null) {
						File dir = new File(FileUtils.sdPath + "share/");
						dir.mkdirs();
						File file = new File(dir, "wx_" + Integer.toHexString(key.hashCode()) + ".jpg");
						FileOutputStream out = new FileOutputStream(file);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						} finally {
							out.close();
						}
						WXImageObject image = new WXImageObject();
						image.imagePath = file.getAbsolutePath();
						WXMediaMessage message = new WXMediaMessage(image);
						message.title = pic != null && pic.title != null ? pic.title : current_item.title;
						message.description = pic != null ? pic.des : current_item.des;
						message.thumbData = thumbOf(bitmap);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "img" + System.currentTimeMillis();
						req.message = message;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						result = api.sendReq(req) ? MSG_WX_SENT : MSG_WX_FAILED;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = MSG_WX_FAILED;
				}
				loadHandler.sendEmptyMessage(result);
			}
		}.start();
	}

	/** The image loader's key of the picture with this icon (the pager's own key when it is shown). */
	private String imageKeyOf(String icon) {
		if (icon != null && (icon.startsWith("http://") || icon.startsWith("https://"))) {
			return icon;
		}
		ImageWorker.ImageWorkerAdapter adapter = mImageWorker.getAdapter();
		if (adapter != null && currents < adapter.getSize()) {
			String key = String.valueOf(adapter.getItem(currents));
			if (icon == null || key.endsWith(icon)) {
				return key;
			}
		}
		return icon;
	}

	/** A JPEG thumbnail whose longer side is WX_THUMB_SIZE. */
	private static byte[] thumbOf(Bitmap bitmap) {
		float scale = Math.min(1f, (float) WX_THUMB_SIZE
				/ Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	private boolean isFavourite() {
		try {
			return DatabaseUtils.queryNumEntries(DBHelper.getDBHelper().getReadableDatabase(), "listitempicfa",
					"nid=?", new String[] { String.valueOf(current_item.nid) }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showFavourite(boolean fav) {
		favView.setText(fav ? "已收藏" : "收藏");
	}

	/** Adds the group to the picture favourites, or removes it when it is one already. */
	private void toggleFavourite() {
		DBHelper db = DBHelper.getDBHelper();
		if (isFavourite()) {
			db.delete_fav("listitempicfa", "nid=?", new String[] { current_item.nid });
			showFavourite(false);
			Utils.showToast(R.string.cancel_collect);
		} else {
			try {
				db.insertObject(current_item, "listitempicfa");
				showFavourite(true);
				Utils.showToast(R.string.collect_success);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** One zoomable page per picture; pages are made and dropped as the user pages through. */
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
			return ImageDetailFragment.newInstance(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ImageDetailFragment) object).cancelWork();
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * A page of the pager: the picture number "num" loaded by mImageWorker into a GestureImageView
	 * (layout draw_detail_fragment) that hands page swipes back to the pager.
	 */
	public static class ImageDetailFragment extends Fragment {
		private static final String IMAGE_NUM = "num";
		private int mImageNum;
		private GestureImageView mImageView;

		static ImageDetailFragment newInstance(int num) {
			ImageDetailFragment f = new ImageDetailFragment();
			Bundle args = new Bundle();
			args.putInt(IMAGE_NUM, num);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_NUM) : 0;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
			mImageView = (GestureImageView) v.findViewById(R.id.imageView);
			AbsImageDetailActivity activity = (AbsImageDetailActivity) getActivity();
			mImageView.setViewPager(activity.mPager);
			mImageView.setOnPageChangeCallback(activity);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (mImageWorker != null && mImageWorker.getAdapter() != null
					&& mImageNum < mImageWorker.getAdapter().getSize()) {
				mImageWorker.loadImage(mImageNum, mImageView);
			}
		}

		/** Stops a pending load of this page's picture and lets go of it. */
		void cancelWork() {
			if (mImageView != null) {
				ImageWorker.cancelWork(mImageView);
				mImageView.setImageDrawable(null);
			}
		}
	}
}
