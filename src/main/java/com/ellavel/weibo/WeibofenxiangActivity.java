/*
 * Shares text to one bound account. onCreate reads the extras, fills the editor through
 * initialText, whose setText also fires the counter, loads the preview and looks up the account.
 * If the account is unbound it starts the bind page, and onActivityResult then either shows the
 * account or closes. send checks the input on the UI thread, posts to the server on a worker
 * thread and reports through handler.
 */
package com.ellavel.weibo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.petsland_dog.R;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;

/**
 * Share composer: sends a text (and the picture of extra "shareURL") for article/picture "aid" to
 * the account of service "sname" (sina, qq, renren). Other extras: "title", "shortID" (the text
 * offered), "ispic" ("1" for a picture). An unbound service is bound first.
 */
public class WeibofenxiangActivity extends Activity {
	/** Longest text the services take. */
	static final int MAX_LENGTH = 140;

	String sname, aid, title, shortID, shareURL, ispic;
	/**
	 * The account of sname, read from the weibo table in onCreate and read again after a bind
	 * attempt; send refuses to post while it is unbound.
	 */
	WeiboUserInfor info;
	EditText content;
	TextView zishu, bindText;
	View loading;

	/**
	 * what 1 means the server returned code "1". Every other outcome is what 2, whose obj is the
	 * server's "msg" text; that text is empty or null when the server gave none or the request
	 * threw, and then the generic send_failure is shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			if (msg.what == 1) {
				Utils.showToast(R.string.share_success);
				finish();
			} else if (msg.obj != null && !"".equals(msg.obj)) {
				Utils.showToast((String) msg.obj);
			} else {
				Utils.showToast(R.string.send_failure);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aritcle_share);
		Intent it = getIntent();
		sname = it.getStringExtra("sname");
		aid = it.getStringExtra("aid");
		title = it.getStringExtra("title");
		shortID = it.getStringExtra("shortID");
		// The full URL is both the preview source and the pic value posted by send, which posts ""
		// when it is null.
		shareURL = ImageLoadUtils.fullUrl(it.getStringExtra("shareURL"));
		ispic = it.getStringExtra("ispic");

		((TextView) findViewById(R.id.wb_share_title)).setText(serviceName());
		bindText = (TextView) findViewById(R.id.wb_bind_text);
		loading = findViewById(R.id.loading);
		zishu = (TextView) findViewById(R.id.zishu_textview);
		content = (EditText) findViewById(R.id.wb_zhuanfa_conmment);
		content.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// only the text after the change is counted
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// only the text after the change is counted
			}

			public void afterTextChanged(Editable s) {
				showRemaining();
			}
		});
		// The watcher is added before this setText, so afterTextChanged fills the counter before
		// any typing.
		content.setText(initialText());
		content.setSelection(content.getText().length());

		ImageView img = (ImageView) findViewById(R.id.wb_share_image);
		// The preview is shown only for a non-empty URL with an image worker present; otherwise
		// the view is hidden.
		if (shareURL != null && !"".equals(shareURL) && ShareApplication.mImageWorker != null) {
			ShareApplication.mImageWorker.loadImage(shareURL, img);
		} else {
			img.setVisibility(View.GONE);
		}
		findViewById(R.id.content_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.content_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});

		info = DBHelper.getDBHelper().select_one(sname);
		if (WeiboDao.isBound(info)) {
			bindText.setText(info.username);
		} else {
			Utils.showToast(R.string.you_no_binding);
			// The answer of the bind page arrives in onActivityResult under REQUEST_BIND.
			WeiboDao.startBind(this, sname);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WeiboDao.REQUEST_BIND) {
			// The row is read again so that the account bound on that page is used; RESULT_OK
			// alone is not enough, and the row must also hold a userid.
			info = DBHelper.getDBHelper().select_one(sname);
			if (resultCode == RESULT_OK && WeiboDao.isBound(info)) {
				bindText.setText(info.username);
			} else {
				// Binding was abandoned: there is no account to share with.
				finish();
			}
		}
	}

	/** Display name of sname from wb_list_name (parallel to its keys wb_list_name_a). */
	String serviceName() {
		String[] n = getResources().getStringArray(R.array.wb_list_name);
		String[] k = getResources().getStringArray(R.array.wb_list_name_a);
		for (int i = 0; i < k.length && i < n.length; i++) {
			if (k[i].equals(sname)) {
				return n[i];
			}
		}
		// An unlisted key is shown as itself; for example, sname "xyz" shows "xyz".
		return sname;
	}

	/** A picture offers its caption (shortID); an article its title followed by its short id. */
	String initialText() {
		// Only this branch trims. ispic "1" with shortID " abc " gives "abc"; ispic null with
		// title "Dog" and shortID "abc" gives "Dog abc", and with shortID null it gives "Dog".
		if ("1".equals(ispic) || title == null || "".equals(title)) {
			return shortID == null ? "" : shortID.trim();
		}
		return shortID == null ? title : title + " " + shortID;
	}

	void showRemaining() {
		// The untrimmed text is counted, so trailing spaces lower the count here but not at send;
		// 150 characters give -10, which is shown in red.
		int left = MAX_LENGTH - content.getText().length();
		zishu.setText(String.valueOf(left));
		zishu.setTextColor(getResources().getColor(left < 0 ? R.color.red : R.color.textsize_photo));
	}

	void send() {
		// The checks run in order (empty, too long, unbound, offline); the first that fails shows
		// its toast, and nothing is posted.
		final String text = content.getText().toString().trim();
		if ("".equals(text)) {
			Utils.showToast(R.string.data_not_null);
			return;
		}
		// Exactly 140 characters pass; 141 are refused.
		if (text.length() > MAX_LENGTH) {
			Utils.showToast(R.string.weibo_text_long);
			return;
		}
		if (!WeiboDao.isBound(info)) {
			Utils.showToast(R.string.you_no_binding);
			return;
		}
		if (!Utils.isNetworkAvailable(this)) {
			Utils.showToast(R.string.network_error);
			return;
		}
		loading.setVisibility(View.VISIBLE);
		// The userid is read on the UI thread before the worker starts, and the request uses this
		// copy.
		final String userid = info.userid;
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "share"));
				params.add(new BasicNameValuePair("sname", sname));
				params.add(new BasicNameValuePair("userid", userid));
				params.add(new BasicNameValuePair("aid", aid == null ? "" : aid));
				params.add(new BasicNameValuePair("content", text));
				params.add(new BasicNameValuePair("pic", shareURL == null ? "" : shareURL));
				// The default is what 2 with a null obj, so a thrown exception (network or JSON)
				// still reaches handler as a generic failure.
				Message msg = handler.obtainMessage(2);
				try {
					JSONObject o = new JSONObject(ClientInfo.getinfo(Urls.main + "/api_v2.php", params));
					msg.what = "1".equals(o.optString("code")) ? 1 : 2;
					msg.obj = o.optString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is always sent, so the loading view is always hidden again.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
