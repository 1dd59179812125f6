/*
 * Runs the splash screen. It shows a fixed, non-scrollable grid of 32 thumbnails, then scale and
 * alpha animations on a background and a logo. Meanwhile a second thread registers the client when
 * no user id is stored. The two threads set anim_finish and has_uid, and each sends what=1. The
 * handler continues only once both flags are true, so whichever thread finishes last triggers
 * begin_StartActivity. That method starts the time-statistics service and, unless a full-screen ad
 * is shown or was clicked, builds the shared query suffix, starts the push service and opens
 * MainActivity.
 */
package com.ellavel.petsland_dog.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ellavel.ad.ShowFullAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.ellavel.push.PushService;
import com.ellavel.ui.BaseInitActivity;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.GpsUtils;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.net.URLEncoder;

public class InitActivity extends BaseInitActivity {

	GridView grid;
	Data data = null;
	DBHelper db = DBHelper.getDBHelper();
	/**
	 * Written by the worker threads and read on the main thread through the handler's what=1
	 * check.
	 */
	boolean anim_finish = false;
	boolean has_uid = false;
	int i = 0;
	ImageView welcome_bg;
	ImageView welcome_logo;
	public int mImageThumbSize;
	Bitmap[] imgs;
	ShowFullAd fullAd;
	String[] images;
	Data d;
	Display display;
	public static final String IMAGE_CACHE_DIR = "images";

	/**
	 * Message codes: 4 means registration failed, so the screen finishes. 55 attaches the grid
	 * adapter. 56 reveals the background with a scale animation. 57 reveals the logo with an alpha
	 * animation. 1 is the gate to the next screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				finish();
				Utils.showToast(R.string.network_error);
			} else if (msg.what == 55) {
				grid.setAdapter(new ImagesAdapter());
			} else if (msg.what == 56) {
				Animation am = AnimationUtils.loadAnimation(InitActivity.this,
						R.anim.scale_ainm);
				welcome_bg.setAnimation(am);
				welcome_bg.setVisibility(View.VISIBLE);
			} else if (msg.what == 57) {
				Animation am = AnimationUtils.loadAnimation(InitActivity.this,
						R.anim.alpha_anim);
				welcome_logo.setAnimation(am);
				welcome_logo.setVisibility(View.VISIBLE);
			} else if (msg.what == 1 && anim_finish && has_uid && !isFinishing()) {
				begin_StartActivity();
			}
		}
	};
	boolean isfinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PerfHelper.getPerferences(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_ui);
		display = this.getWindowManager().getDefaultDisplay();
		ShareApplication.dis = display;
		// The stored screen size is read elsewhere, for example for the image drawer height in
		// ImageDetailActivity.
		PerfHelper.setInfo(PerfHelper.phone_w, display.getWidth());
		PerfHelper.setInfo(PerfHelper.phone_h, display.getHeight());
		PerfHelper.getPerferences(this);
		MyPerfHelper.getPerferences(this);
		// An "AlarmReceiver" extra of true triggers JsonDao.submit.
		boolean b = getIntent().getBooleanExtra("AlarmReceiver", false);
		if (b) {
			JsonDao.submit();
		}

		GpsUtils.getLocation();
		grid = (GridView) findViewById(R.id.grid);
		// Returning true consumes every touch, so the grid can be neither scrolled nor tapped.
		grid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		welcome_logo = (ImageView) findViewById(R.id.welcome_logo);
		welcome_bg = (ImageView) findViewById(R.id.welcome_bg);
		// Images on storage are used only when the directory holds at least 32 entries. Otherwise
		// the 32 bundled drawables are used. Entries keep listFiles order.
		String temp[] = getImgsName(FileUtils.sdPath + "welcome/fm/");
		imgs = new Bitmap[32];
		BitmapFactory.Options op = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height, which is a quarter of the
		// pixels.
		op.inSampleSize = 2;
		if (temp != null && temp.length >= 32) {
			int len = temp.length;
			for (int i = 0; i < len; i++) {
				String p = temp[i];
				if (p != null) {
					String k = new File(p).getAbsolutePath();
					imgs[i] = BitmapFactory.decodeFile(k, op);
				}
				// Stopping at index 31 keeps the copy inside the 32-slot array when the directory
				// has more files.
				if (i==31){
					break;
				}
			}
		} else {
			imgs = new Bitmap[] {
					BitmapFactory.decodeResource(getResources(), R.drawable.a1, op),BitmapFactory.decodeResource(getResources(), R.drawable.a2, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a3, op),BitmapFactory.decodeResource(getResources(), R.drawable.a4, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a5, op),BitmapFactory.decodeResource(getResources(), R.drawable.a6, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a7, op),BitmapFactory.decodeResource(getResources(), R.drawable.a8, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a9, op),BitmapFactory.decodeResource(getResources(), R.drawable.a10, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a11, op),BitmapFactory.decodeResource(getResources(), R.drawable.a12, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a13, op),BitmapFactory.decodeResource(getResources(), R.drawable.a14, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a15, op),BitmapFactory.decodeResource(getResources(), R.drawable.a16, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a17, op),BitmapFactory.decodeResource(getResources(), R.drawable.a18, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a19, op),BitmapFactory.decodeResource(getResources(), R.drawable.a20, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a21, op),BitmapFactory.decodeResource(getResources(), R.drawable.a22, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a23, op),BitmapFactory.decodeResource(getResources(), R.drawable.a24, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a25, op),BitmapFactory.decodeResource(getResources(), R.drawable.a26, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a27, op),BitmapFactory.decodeResource(getResources(), R.drawable.a28, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a29, op),BitmapFactory.decodeResource(getResources(), R.drawable.a30, op),
					BitmapFactory.decodeResource(getResources(), R.drawable.a31, op),BitmapFactory.decodeResource(getResources(), R.drawable.a32, op)
			};

		}
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume creates and runs the ad. On later resumes, if the ad was clicked, this
		// calls the base-class begin_StartActivity rather than the override below.
		if (fullAd == null) {
			fullAd = new ShowFullAd(findViewById(R.id.mainroot));
			fullAd.execute();
		} else {
			if (fullAd.isclick)
				super.begin_StartActivity();
		}
	}

	/**
	 * The count is fixed at 32 to match imgs. Each cell is a new square ImageView a quarter of the
	 * screen width wide: a width of 1080 gives (int)(270 + 0.5) = 270.
	 */
	public class ImagesAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return 32;
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView i = new ImageView(InitActivity.this);
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			int h = (int) (display.getWidth() / 4.0 + 0.5);
			int w = (int) (display.getWidth() / 4.0 + 0.5);
			i.setLayoutParams(new AbsListView.LayoutParams(w, h));
			i.setImageBitmap(imgs[position]);
			return i;
		}
	}

	/**
	 * Returns the absolute paths of the directory's entries. It returns null when the directory
	 * cannot be listed or an exception occurs.
	 */
	public String[] getImgsName(String path) {
		String[] paths = null;
		try {

			File file = new File(path);
			if (file.listFiles() != null) {
				paths = new String[file.listFiles().length];
				int i = 0;
				for (File f : file.listFiles()) {
					paths[i] = f.getAbsolutePath();
					i++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return paths;
	}

	@Override
	public void begin_StartActivity() {
		startService(new Intent(this, AppTimeStatisticsService.class));//统计时长
		// When an ad is showing or was clicked, the splash stays. onResume resumes the flow after
		// a click.
		if (!fullAd.hasFullAd && !fullAd.isclick) {
			// The shared suffix holds the stored uid, the native key, the pid and the URL-encoded
			// device model.
			ShareApplication.mainurl = "&uid="
					+ PerfHelper.getStringData("set_user") + "&e="
					+ JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid
					+ "&mobile=" + URLEncoder.encode(Build.MODEL);
			Intent service = new Intent();
			service.setClass(this, PushService.class);
			startService(service); // 启动推送服务
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			// finish() right after the launch removes the splash from the back stack.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		}
	}

	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Timeline: 55 is sent at once, 56 after 4.8 s, 57 after about 5.7 s, and
				// anim_finish plus what=1 after about 6.5 s. The last 1 s sleep only delays the
				// end of the thread.
				try {
					handler.sendEmptyMessage(55);
					Thread.sleep(4800);
				} catch (InterruptedException e1) {
					handler.sendEmptyMessage(55);
					e1.printStackTrace();
				}
				try {
					handler.sendEmptyMessage(56);
					Thread.sleep(900);
				} catch (InterruptedException e1) {
					handler.sendEmptyMessage(56);
					e1.printStackTrace();
				}
				try {
					handler.sendEmptyMessage(57);
					Thread.sleep(800);
				} catch (InterruptedException e1) {
					handler.sendEmptyMessage(57);
					e1.printStackTrace();
				}
				try {
					// The flag is set before the message is sent, so the handler sees it as true.
					anim_finish = true;
					handler.sendEmptyMessage(1);
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty stored user triggers registration and table setup. On failure, what=4
				// is sent and the method returns without setting has_uid, so the gate never opens.
				// A stored user skips straight to the gate.
				if ("".equals(PerfHelper.getStringData("set_user"))) {
					try {
						// 获取使用手机的uid
						ClientInfo.sendClient_UserInfo(FinalVariable.pid,
								InitActivity.this);
						db.initparts();
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
						return;
					}
				}
				has_uid = true;
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Any returned result closes the splash.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
