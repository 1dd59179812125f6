/*
 * Serves as the base tab-host screen. Subclasses supply changePart and dothings, while this class
 * sets up the shared image fetcher, database rows, usage timing and a row of marker images that
 * slide between tabs. onCreate runs the beginCreate hook first, so a subclass can set hasHome and
 * the part size there before either is read. When hasHome is false, usage time is recorded on
 * pause, and on destroy stored shop data is submitted with close_h, which logs the end time, stops
 * the timing service and kills the process. startSlip animates the current marker, then runs
 * updataCurView and changePart in that order once the animation ends.
 */
package com.ellavel.petsland_dog.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.petsland_dog.utli.Log;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.PerfHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsMainActivity extends FragmentActivity {

	public static final String IMAGE_CACHE_DIR = "images";
	public static final String INIT_PART = "init_part";
	/**
	 * Number of tab markers. It is read by initMoveView inside onCreate, so setPartSize only takes
	 * effect when called from beginCreate or earlier.
	 */
	public int m_PartSize = 5;
	public int mImageThumbSize; 
	public ImageFetcher mImageWorker;
	public DBHelper db;
	public Fragment frag;
	public FragmentManager fragmentManager = null;
	private Date start_time;
	private SetApptime time;
	public ImageView[] m_MoveView;
	public ImageView m_OldMoveView;	//当前选中的 view。

	public abstract void changePart(View view, FragmentManager fragm);
	public abstract void dothings(View view);

	public boolean hasAnimation = false;// 是否有滑动动画
	public boolean hasHome = false;// 是否有头条
	
	public void setHasAnimation(boolean boo) {
		hasAnimation = boo;
	}
	
	public void sethasHome(boolean boo) {
		hasHome = boo;
	}
	
	/**
	 * Hook run inside onCreate after the content view is set and before hasHome, m_PartSize and
	 * the marker array are used; empty by default.
	 */
	public void beginCreate() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		db = DBHelper.getDBHelper();
		PerfHelper.getPerferences(this);
		setContentView(R.layout.main);
		beginCreate();
		if (!hasHome) {// 如果是头条，就不用存储目前时间，也不用开启服务
			// 设置提醒时间
			PerfHelper.setInfo("set_notification_time", ClientInfo.getAlarmDate());
			ClientInfo.setAlarmTime(this, true);

			// The image fetcher lives in ShareApplication so it is built once per process; when
			// one already exists, this instance's mImageWorker field stays null and callers should
			// use the shared one.
			if (ShareApplication.mImageWorker == null) {
				ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
				mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
				mImageWorker = new ImageFetcher(this, mImageThumbSize);
				mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
				ShareApplication.mImageWorker = mImageWorker;
			}

			// Inserts the weibo row only when none exists, so repeated launches do not add
			// duplicates.
			if (db.select_weibomar() == null) {
				db.insertWeibo();
			}
			// A failure here is printed and ignored so startup continues.
			try {
				db.up_app_mark();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// start_time marks the start of the usage period that onPause and close_h report
			// through time.
			start_time = new Date();
			time = new SetApptime(start_time, "app", "0", "0");
			startService(new Intent(this, AppTimeStatisticsService.class));
			ClientInfo.check_update(this); // 自动更新提示
		}

		// initIndex must be within 0..m_PartSize-1, otherwise indexing the marker array throws.
		int initIndex = getIntent().getIntExtra(INIT_PART, 0);
		fragmentManager = getSupportFragmentManager();
		
		m_MoveView = initMoveView(m_PartSize);		//这里还没有赋值。比如建立五个图片view数组。
		m_OldMoveView = m_MoveView[initIndex];
		
		//进行单独的广告请求
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(AbsMainActivity.this,4,"");
			}
		}, 2000);
	}
	
	public void setPartSize(int partsize){
		m_PartSize = partsize;
	}

	public ImageView[] initMoveView(int partsize) {
		return new ImageView[partsize];
	}
	
	@Override
	protected void onResume() {
		super.onResume();			
	}
	
	Handler handler = new Handler();
	
	// 退出提示
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {

		// On the main screen the back key asks for confirmation, and returning true consumes the
		// key so the default handler does not finish the activity. Cancel only closes the dialog.
		case KeyEvent.KEYCODE_BACK: {
			if (!hasHome) {
				new AlertDialog.Builder(this).setTitle(R.string.exit).setMessage(R.string.exit_message).setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						AbsMainActivity.this.finish();
					}

				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
			} else {// 如果是头条界面则直接退出
				finish();
			}
		}
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	public int number = 0;
	/**
	 * current_move must be an ImageView, because it is cast and stored as the new marker.
	 */
	public void updataCurView(View current_move) {
		// The old marker keeps its layout space.
		m_OldMoveView.setVisibility(View.INVISIBLE);
		current_move.setVisibility(View.VISIBLE);
		m_OldMoveView = (ImageView)current_move;
	}
	/**
	 * 
	 * @param current_view
	 *            切换页面时传给 changePart 的 view
	 * @param current_MoveView
	 *             滑动到的目标 imgview
	 */
	
	public void startSlip(final View current_view, final View current_MoveView) {
		// Moves the old marker horizontally by the distance between the two markers; e.g. old left
		// 0 and target left 120 slides it 120 px right over 400 ms.
		TranslateAnimation anim = new TranslateAnimation(0, current_MoveView.getLeft()-m_OldMoveView.getLeft(), 0, 0);
		number = current_MoveView.getLeft();
		
		anim.setDuration(400);
		// With no fill, the old marker jumps back when the animation ends, which is where
		// updataCurView hides it and shows the target marker instead.
		anim.setFillAfter(false);
		anim.setFillBefore(false);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				updataCurView(current_MoveView);
				changePart(current_view, getSupportFragmentManager());
			}
		});
		m_OldMoveView.startAnimation(anim);
	}

	/**
	 * Passed to JsonDao.submit in onDestroy. On any message it reports the end time with flag "0",
	 * stops the timing service and ends the whole process.
	 */
	Handler close_h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			time.up_end_time(start_time, new Date(), "0");// 记数
			stopService(new Intent(AbsMainActivity.this, AppTimeStatisticsService.class));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};

	@Override
	protected void onDestroy() {
		if (!hasHome) {// 如果是头条，应返回，不用计算时间
			String jsonobjs = MyPerfHelper.getStringData("shop_info");
			if (jsonobjs != null && !"".equals(jsonobjs)) {
				// Stored entries are comma-joined objects, so wrapping them yields one JSON object
				// with a list array; e.g. {"id":1},{"id":2} becomes {"list": [{"id":1},{"id":2}]}.
				jsonobjs = "{\"list\": [" + jsonobjs + "]}";
				Log.i("info" + jsonobjs);
				try {
					JSONObject json = new JSONObject(jsonobjs);
					JsonDao.submit(json, close_h);
				} catch (JSONException e) {
					Log.e(e);
					e.printStackTrace();
				}
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!hasHome) {
			// Each pause reports the time elapsed since start_time with flag "1"; time is only set
			// when hasHome is false, which this check matches.
			time.up_end_time(start_time, new Date(), "1");// 记数
		}

	}
}
