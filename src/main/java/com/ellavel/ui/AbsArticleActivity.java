package com.ellavel.ui;

import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.ShareURL;
import com.ellavel.petsland_dog.R;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * Base of the article screen (layout article). The subclass puts the article into current_item before
 * super.onCreate; this class then opens the database, marks the article read, finds the views
 * (onfindView), wires them (addListener) and hands over to initData, which loads the page.
 * The buttons of the layout call onArticle_Click: back, favourite, share, previous and next article.
 */
public abstract class AbsArticleActivity extends Activity {
	/** Extra with the position of the article in ShareApplication.items (set by every list). */
	public static final String EXTRA_INDEX = "current_index";
	/** Favourite articles are kept in this table, keyed by nid. */
	static final String FAV_TABLE = "listitemfa";
	/** Read articles: nid = the item's n_mark, share_image = its picture. */
	static final String READ_TABLE = "readitem";

	public Listitem current_item;
	public WebView wv;
	public DBHelper db;
	public ImageView favorite_image;
	/** Picture shared together with the article (its list picture, read back from readitem). */
	public String shareURL;
	/** Short id of the article for sharing; WeiboDao.weibo_get_shortid delivers it here. */
	public String shortID;
	/** Receives the short id from WeiboDao.weibo_get_shortid: a Message whose obj is the String. */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == WeiboDao.MSG_SHORTID && msg.obj instanceof String) {
				shortID = (String) msg.obj;
			}
		}
	};
	/** When this article was opened (for the reading-time record). */
	public Date start_time;
	/** Reading-time record of this article, made by initData. */
	public SetApptime time;
	/** The big-image popup, if one is open. */
	public PopupWindow pop;
	/** Progress bar shown while the page loads. */
	ProgressBar progress;
	/** Position of current_item in ShareApplication.items, -1 when unknown. */
	int current_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article);
		PerfHelper.getPerferences(this);
		db = DBHelper.getDBHelper();
		current_index = getIntent().getIntExtra(EXTRA_INDEX, -1);
		markRead();
		onfindView();
		addListener();
		initData();
	}

	/**
	 * Records the article in readitem (nid = n_mark) with the picture to share, once. The lists draw
	 * the row in the read colour from then on.
	 */
	void markRead() {
		if (current_item.n_mark == null || "".equals(current_item.n_mark)) {
			current_item.getMark();
		}
		try {
			long n = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), READ_TABLE, "nid=?",
					new String[] { current_item.n_mark });
			if (n == 0) {
				ShareURL read = new ShareURL();
				read.nid = current_item.n_mark;
				read.share_image = pictureUrl(current_item.cid, current_item.icon);
				db.insertObject(read, READ_TABLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The full address of a list picture, "" when there is none. The lists give pictures relative to
	 * their host: the mall hosts for the tuijieretui and yanjiushi lists, Urls.main for the others.
	 */
	static String pictureUrl(String cid, String icon) {
		if (icon == null || "".equals(icon) || "null".equals(icon)) {
			return "";
		}
		if (icon.startsWith("http://") || icon.startsWith("https://")) {
			return icon;
		}
		if ("tuijieretui".equals(cid)) {
			return "http://mall.cms.example" + icon;
		}
		if ("yanjiushi".equals(cid)) {
			return "http://mall.shop.example" + icon;
		}
		return Urls.main + icon;
	}

	/**
	 * Loads the article; the subclass does it (URL, font size, reading time, comment count). Here only
	 * the favourite button is set from listitemfa, for a subclass that does not do more.
	 */
	public void initData() {
		favorite_image.setImageResource(isFavorite() ? R.drawable.article_faved_btn
				: R.drawable.article_favorites_btn);
	}

	/** Finds the web view, the favourite button, the progress bar and the paging buttons. */
	public void onfindView() {
		wv = (WebView) findViewById(R.id.article_webview);
		favorite_image = (ImageView) findViewById(R.id.article_favorite_btn);
		progress = (ProgressBar) findViewById(R.id.article_pb);
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");
		List<?> items = ShareApplication.items;
		boolean paging = items != null && current_index >= 0 && current_index < items.size();
		findViewById(R.id.article_preve_btn).setVisibility(paging ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.article_next_btn).setVisibility(paging ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Called when the reader taps a picture in the article, with the picture's address. Returns true
	 * when it handled the tap; here the tap is left to the web view.
	 */
	public boolean onClickLink(String url) {
		return false;
	}

	/** A link to a picture (jpg, jpeg, png, gif), judged by the path without query. */
	static boolean isImageLink(String url) {
		String path = url.toLowerCase();
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif");
	}

	/**
	 * Wires the web view: picture links go to onClickLink, other links open in the page itself, and the
	 * progress bar follows the loading.
	 */
	public void addListener() {
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return isImageLink(url) && onClickLink(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.GONE);
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress.setProgress(newProgress);
			}
		});
	}

	/** Handler of the article buttons (android:onClick in layout article). */
	public void onArticle_Click(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			if (onKeyReturn()) {
				finish();
			}
		} else if (id == R.id.article_favorite_btn) {
			toggleFavorite();
		} else if (id == R.id.article_share_btn) {
			share();
		} else if (id == R.id.article_preve_btn) {
			openSibling(current_index - 1, "已经是第一篇了");
		} else if (id == R.id.article_next_btn) {
			openSibling(current_index + 1, "已经是最后一篇了");
		}
	}

	/** Whether the article is in listitemfa. */
	boolean isFavorite() {
		try {
			return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), FAV_TABLE, "nid=?",
					new String[] { current_item.nid }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Adds the article to the favourites or takes it out, following the stored row. */
	void toggleFavorite() {
		if (isFavorite()) {
			db.delete_fav(FAV_TABLE, "nid=?", new String[] { current_item.nid });
			favorite_image.setImageResource(R.drawable.article_favorites_btn);
			Utils.showToast(R.string.cancel_collect);
		} else {
			try {
				db.insertObject(current_item, FAV_TABLE);
				favorite_image.setImageResource(R.drawable.article_faved_btn);
				Utils.showToast(R.string.collect_success);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Asks where to share (article_wb_list_name) and opens the share screen for that account. */
	void share() {
		if (!Utils.isNetworkAvailable(this)) {
			Utils.showToast(R.string.network_error);
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.share_ways)
				.setItems(getResources().getStringArray(R.array.article_wb_list_name), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.setClass(AbsArticleActivity.this, WeibofenxiangActivity.class);
						i.putExtra("sname", getResources().getStringArray(R.array.article_wb_list_name_a)[which]);
						i.putExtra("aid", current_item.nid);
						i.putExtra("title", current_item.title);
						i.putExtra("shareURL", shareURL);
						i.putExtra("shortID", shortID);
						startActivity(i);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Opens the article at position index of ShareApplication.items in place of this one, or says
	 * edge when there is none.
	 */
	void openSibling(int index, String edge) {
		List<?> items = ShareApplication.items;
		if (items == null || current_index < 0 || index < 0 || index >= items.size()
				|| !(items.get(index) instanceof Listitem)) {
			Utils.showToast(edge);
			return;
		}
		Intent i = new Intent(getIntent());
		i.setClass(this, getClass());
		i.putExtra("item", (Listitem) items.get(index));
		i.putExtra(EXTRA_INDEX, index);
		startActivity(i);
		finish();
	}

	/**
	 * Back from the article. Returns false when it was used inside the screen (the page goes back to
	 * the article after a followed link), true when the screen may close.
	 */
	public boolean onKeyReturn() {
		if (wv != null && wv.canGoBack()) {
			wv.goBack();
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (onKeyReturn()) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Closes the reading-time record with the time the reader leaves the article. */
	@Override
	protected void onPause() {
		super.onPause();
		if (time != null) {
			time.up_end_time(start_time, new Date(), "1");
		}
	}

	@Override
	protected void onDestroy() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		if (wv != null) {
			wv.destroy();
		}
		super.onDestroy();
	}
}
