/*
 * Shows a swipeable picture gallery for one item passed in the launching intent. onCreate picks a
 * base host from the item's cid and builds the picture-list and comment-count endpoints from it.
 * getDataFromNet loads the pictures from the picture-list endpoint. onResume fetches the comment
 * count on a worker thread and posts it to messageHandler, which updates the badge and count_str.
 * update points the pager at an image adapter that prefixes each picture's icon path with the same
 * host. The drawer buttons save the cached bitmap or share the current picture, and the comments
 * button passes count_str on.
 */
package com.ellavel.petsland_dog.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ellavel.dao.DataSource;
import com.ellavel.entity.PicItem;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.ui.AbsImageDetailActivity;
import com.ellavel.view.ImageDetailViewPager;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.ImageWorker;
import com.utils.cache.PerfHelper;

import java.util.List;

public class ImageDetailActivity extends AbsImageDetailActivity {
	View comments,buy;
	TextView comm_count;
	String type;
	String comments_count_url = "";
	/**
	 * Base host. Besides the endpoints, it is prefixed to every icon path to form the image cache
	 * key, the download lookup key and the shared URL, so all three stay consistent.
	 */
	String url = "http://pets.cms.example";
	String content_url = "";
	/**
	 * Uncapped count as a string, "0" until the worker reports. It is forwarded to the comments
	 * screen.
	 */
	String count_str = "0";
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				// The worker in onResume has already parsed the count, so a non-numeric value is
				// reported as what=0 instead.
				int i = Integer.parseInt(msg.obj.toString());
				// Only the badge is capped. A count of 1500 shows "999+", while count_str keeps
				// "1500".
				if (i>999){
					comm_count.setText("999+");
				}
				else{
				comm_count.setText(i+"");
				}
				count_str = i+"";
				comm_count.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				Utils.showToast("获取文章评论总数失败");
				comm_count.setVisibility(View.INVISIBLE);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		hasBottonAnimation = true;
		hasTopAnimation = true;
		// The intent must carry a PicItem under "content", because cid is read right away. The
		// item, flags and URLs are all set before super.onCreate runs.
		type = getIntent().getStringExtra("type");
		current_item = (PicItem) getIntent().getSerializableExtra("content");
		// Only these two cid values switch to the second host; every other item uses the default
		// one.
		if ("chaoliugouwu".equals(current_item.cid)
				|| "gouxinggouxiu".equals(current_item.cid)) {
			url = "http://mall.cms.example";
		}
		// Both endpoints end in an id parameter. The comment count is completed with
		// current_item.nid in onResume.
		content_url = url + "/api_v2.php?action=picture&gid=";
		comments_count_url = url + "/api_v2.php?action=commentcount&id=";
		super.onCreate(savedInstanceState);
	}

	@Override
	public List getDataFromNet(String id) throws Exception {
		// content_url and the id go to DataSource together with the arguments 0 and 100.
		return DataSource.getXmlPicDataByNet(content_url, id, 0, 100);
	}
	LinearLayout show_img;
	/**
	 * The buy button is only made visible when current_item.other holds a real value (see
	 * findview).
	 */
	public void buy_click(View v){
		Intent i = new Intent();
		i.setClass(this, BuyActivity.class);
		i.putExtra("path", current_item.other);
		startActivity(i);
	}
  @Override
    protected void onResume() {
        super.onResume();
		// This runs on every resume, so coming back from the comments screen refreshes the count.
		// The network call stays off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = messageHandler.obtainMessage();
				try {
					String count = JsonDao.getComments_count(comments_count_url
							+ current_item.nid);
					msg.what = 1;
					// Integer.valueOf throws on a non-numeric response, and that lands in the
					// catch as what=0.
					msg.obj = Integer.valueOf(count);
					messageHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
					messageHandler.sendMessage(msg);
				}
			}
		}).start();
    }

	@Override
	public void initData() {
		super.initData();
		// This marks the item read by its n_mark; update does the same.
		DataSource.insertRead(current_item.n_mark);
	}

	@Override
	public void setDrawdesLayoutParam() {
		// The drawer gets 28% of the screen height that InitActivity stored. For example, a height
		// of 1280 gives (int)358.4 = 358.
		drawdes.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (PerfHelper
						.getIntData(PerfHelper.phone_h) * 0.28)));
	}

	@Override
	public void findview() {
		super.findview();
		comments =  findViewById(R.id.pic_comments_btn);
		comm_count = ((TextView)  findViewById(R.id.comments_count));
		buy =  findViewById(R.id.article_buy_btn);
		// The button shows only when other is non-null, non-empty and not the literal text "null".
		if (current_item.other!=null&&!"".equals(current_item.other)&&!"null".equals(current_item.other)){
			buy.setVisibility(View.VISIBLE);
		}
		show_img = (LinearLayout) findViewById(R.id.handler);
		// The handle background swaps between two drawables as the drawer opens and closes.
		drawdes.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				show_img.setBackgroundResource(R.drawable.draw_title_s);
			}
		});
		drawdes.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				show_img.setBackgroundResource(R.drawable.draw_title_h);
			}
		});
		findViewById(R.id.comments).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(ImageDetailActivity.this,
								ArticleCommentsActivity.class);
						i.putExtra("id", current_item.nid);
						i.putExtra("type", current_item.cid);
						i.putExtra("count", count_str);
						startActivity(i);
					}
				});

		findViewById(R.id.draw_download).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (current_image != null) {

							// The lookup checks memory first, then disk, under url + icon, the
							// same key that imageWorkerAdapter.getItem produces. Only a picture
							// that has already loaded can be saved.
							Bitmap bt = ImageDetailActivity.mImageWorker.mImageCache
									.getBitmapFromMemCache(url
											+ current_image.icon);
							if (bt == null) {
								bt = ImageDetailActivity.mImageWorker
										.getImageCache().getBitmapFromDiskCache(url
												+ current_image.icon);
							}
							if (bt == null) {
								Utils.showToast(R.string.draw_load_toast);
							} else {
								Utils.showProcessDialog(
										ImageDetailActivity.this,
										R.string.draw_load_down);
								FileUtils.writeToFile(bt, current_image.icon);
							}
						}
					}
				});
		findViewById(R.id.draw_forward).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The network is checked here and again when an entry is picked, because
						// the dialog can stay open while connectivity changes.
						if (!Utils.isNetworkAvailable(ImageDetailActivity.this)) {
							Utils.showToast(R.string.network_error);
						} else if (pics != null
								&& pics.get(currents) != null) {
							String[] names = getResources().getStringArray(
									R.array.wb_list_name);
							new AlertDialog.Builder(
									ImageDetailActivity.this)
									.setTitle(
											getResources().getString(
													R.string.share_ways))
									.setItems(names,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (!Utils
															.isNetworkAvailable(ImageDetailActivity.this)) {
														Utils.showToast(R.string.network_error);
													} else {
														// wb_list_name_a runs parallel to the displayed
														// wb_list_name, so the tapped index selects the
														// internal code.
														String sname = getResources()
																.getStringArray(
																		R.array.wb_list_name_a)[which];
														if (sname
																.equals("wx")) {
															// The WeChat path shows the load view and sends the
															// current picture's icon path.
															if (!api.isWXAppInstalled()) {
																Utils.showToast("尚未安装“微信”，无法使用此功能。");
															} else {
															load.setVisibility(View.VISIBLE);
															sendToWeixin(pics.get(currents).icon);
															}
														} else {
															Intent i = new Intent();
															i.setClass(
																	ImageDetailActivity.this,
																	WeibofenxiangActivity.class);
															i.putExtra(
																	"sname",
																	sname);
															String title = null;
															// Title choice: use the picture title if it is
															// non-empty, and replace it with the item title if
															// it is the text "null". shortID is then two spaces
															// + title + two spaces + description, so "Puppy" and
															// "A nap" give "  Puppy  A nap". With no picture
															// title, shortID is just spaces and the title extra
															// stays null.
															if (pics != null
																	&& pics.get(
																			currents).title != null
																	&& !""
																			.equals(pics
																					.get(currents).title)) {
																title = pics
																		.get(currents).title;
																if (title == null
																		|| "".equals(title)
																		|| "null"
																				.equals(title)) {
																	title = current_item.title;
																}
																i.putExtra(
																		"shortID",
																		"  "
																				+ title
																				+ "  "
																				+ pics.get(
																						currents).des);
															} else {
																i.putExtra(
																		"shortID",
																		"  ");
															}
															i.putExtra(
																	"aid",
																	current_item.nid);
															i.putExtra(
																	"ispic",
																	"1");
															i.putExtra(
																	"title",
																	title);
															// The shared link is the same full address used to
															// load the image.
															i.putExtra(
																	"shareURL",
																	url
																			+ pics.get(
																					currents).icon);
															startActivity(i);
														}
													}
												}
											})
									.setNegativeButton(
											getResources().getString(
													R.string.cancel), null)
									.show();
						}
					}
				});
	}

	/**
	 * Maps a pager index to url + icon, with its size taken from pics, so pics must be loaded
	 * before update uses it.
	 */
	public ImageWorker.ImageWorkerAdapter imageWorkerAdapter = new ImageWorker.ImageWorkerAdapter() {

		@Override
		public Object getItem(int num) {
			return url + pics.get(num).icon;
		}

		@Override
		public int getSize() {
			return pics.size();
		}
	};

	@Override
	public void update() {
		DataSource.insertRead(current_item.n_mark);
		mImageWorker.setAdapter(imageWorkerAdapter);
		// The pager adapter is sized from the image adapter at this moment.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				mImageWorker.getAdapter().getSize());
		mPager = (ImageDetailViewPager) findViewById(R.id.pager);
		mPager.setOnViewListener(new ImageDetailViewPager.OnViewListener() {
			@Override
			public void onSingleTapConfirmed() {
				hidetitle();
			}
			@Override
			public void onLongPress() {
				
			}
			@Override
			public void onDoubleTap() {
				
			}
		});
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int) getResources().getDimension(
				R.dimen.image_detail_pager_margin));
		// The "extra_image" extra picks the starting page. The default of -1 leaves the pager on
		// its first page.
		int extraCurrentItem = getIntent().getIntExtra("extra_image", -1);
		if (extraCurrentItem != -1) {
			mPager.setCurrentItem(extraCurrentItem);
		}
		changeIndex(0);
	}
}
