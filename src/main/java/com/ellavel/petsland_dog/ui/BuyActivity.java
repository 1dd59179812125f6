package com.ellavel.petsland_dog.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavel.petsland_dog.R;
import com.utils.Urls;

/**
 * Shop page in a web view (layout buy): the "path" extra (an item's or a shop's buy link), or the
 * app's subscription page when no path is given (the settings row 杂志订阅).
 */
public class BuyActivity extends Activity {
	/** The subscription page, shown when no path is given. */
	public static final String SUBSCRIBE_PAGE = "/subscribe.html";

	WebView webview;
	View loading;
	View loadingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy);
		webview = (WebView) findViewById(R.id.webview);
		loading = findViewById(R.id.processbar);
		loadingText = findViewById(R.id.loading_text);
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultTextEncodingName("utf-8");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.buy_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webview.loadUrl(pageOf(getIntent().getStringExtra("path")));
	}

	/** The page to show for a path extra: the path itself, or the subscription page when it is empty. */
	static String pageOf(String path) {
		if (path == null || "".equals(path.trim()) || "null".equals(path)) {
			return Urls.main + SUBSCRIBE_PAGE;
		}
		return path.trim();
	}

	/** Back steps back through the pages opened inside the shop before it closes the screen. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webview.destroy();
		super.onDestroy();
	}
}
