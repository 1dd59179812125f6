package com.ellavel.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;
import com.utils.Utils;

/**
 * Binds a share account: shows the sign-in service's bind page (extra "m_mainurl") for the service
 * of extra "sname". When the page leads to bind_ok.php?sname=..&userid=..&username=..&img=.. the
 * account is stored (WeiboDao.saveAccount) and the screen closes with RESULT_OK.
 */
public class WeiboBangdingActivity extends Activity {
	WebView webview;
	View loading;
	String sname;
	boolean bound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_bangding);
		sname = getIntent().getStringExtra("sname");
		TextView title = (TextView) findViewById(R.id.wb_bangding_titletext);
		if ("qq".equals(sname)) {
			title.setText(R.string.weibo_bd_qq);
		} else if ("renren".equals(sname)) {
			title.setText(R.string.weibo_bd_renren);
		} else {
			title.setText(R.string.weibo_bd_sina);
		}
		findViewById(R.id.wb_bangding_fanhui).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		loading = findViewById(R.id.loading);
		webview = (WebView) findViewById(R.id.wb_bangding_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return checkBind(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (checkBind(url)) {
					view.stopLoading();
				} else {
					loading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(getIntent().getStringExtra("m_mainurl"));
	}

	/**
	 * If url is the bind result page, stores the account it names and closes the screen.
	 * Returns whether it was.
	 */
	boolean checkBind(String url) {
		if (url == null || !url.contains("bind_ok.php")) {
			return false;
		}
		if (!bound) {
			bound = true;
			Uri uri = Uri.parse(url);
			String s = uri.getQueryParameter("sname");
			if (s == null || "".equals(s)) {
				s = sname;
			}
			WeiboDao.saveAccount(s, uri.getQueryParameter("userid"), uri.getQueryParameter("username"),
					uri.getQueryParameter("img"));
			Utils.showToast(R.string.account_binding_success);
			setResult(RESULT_OK);
			finish();
		}
		return true;
	}
}
