/*
 * Collects feedback text and an optional e-mail address, checks them on the UI thread, then posts
 * them with the stored user id on a worker thread. The worker hands the outcome to the handler h,
 * which closes the progress dialog and shows a toast. A successful post finishes the screen; a
 * failed one keeps the input so the user can send again.
 */
package com.ellavel.setting;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.dao.ClientInfo;
import com.ellavel.petsland_dog.R;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

/**
 * User feedback (layout st_feedback): the text and, if the user gives one, an e-mail address are
 * posted to the server (action=feedback). An empty text or a malformed address is refused.
 */
public class FeedBack extends Activity {
	/** A plain e-mail address: name@host.tld. */
	static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	EditText content, email;

	/** Result of the post: what 1 = sent (obj = server message), 0 = failed (obj = message or null). */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utils.dismissProcessDialog();
			// A null obj, as left when the request threw, is read as empty so that the default
			// success or failure string is shown.
			String text = msg.obj == null ? "" : msg.obj.toString();
			if (msg.what == 1) {
				// The server's message wins; an empty one falls back to send_success.
				Utils.showToast("".equals(text) ? getString(R.string.send_success) : text);
				finish();
			} else if ("".equals(text)) {
				Utils.showToast(R.string.send_failure);
			} else {
				Utils.showToast(text);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_feedback);
		PerfHelper.getPerferences(this);
		((TextView) findViewById(R.id.common_title_text)).setText(R.string.setting_feedback);
		findViewById(R.id.common_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (EditText) findViewById(R.id.suggest_info);
		email = (EditText) findViewById(R.id.qq_info);
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/** Checks the input and posts it on a worker thread. */
	void send() {
		final String text = content.getText().toString().trim();
		final String mail = email.getText().toString().trim();
		// Text is trimmed first, so input made only of spaces counts as empty.
		if ("".equals(text)) {
			Utils.showToast(R.string.feed_back_data_not_null);
			return;
		}
		if (!"".equals(mail) && !EMAIL.matcher(mail).matches()) {
			Utils.showToast(R.string.regular_email_fail);
			return;
		}
		if (!Utils.isNetworkAvailable(this)) {
			Utils.showToast(R.string.network_error);
			return;
		}
		Utils.showProcessDialog(this, R.string.start_send_message);
		new Thread() {
			public void run() {
				// what starts at 0, so any exception before the reply is parsed reaches the
				// handler as a failure.
				Message msg = h.obtainMessage(0);
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("action", "feedback"));
					params.add(new BasicNameValuePair("content", text));
					params.add(new BasicNameValuePair("email", mail));
					params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
					JSONObject o = new JSONObject(ClientInfo.getinfo(Urls.main + "/api_v2.php", params));
					// Only code "1" counts as sent; msg is kept either way so the server's reason
					// is shown on failure.
					msg.what = "1".equals(o.optString("code")) ? 1 : 0;
					msg.obj = o.optString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendMessage(msg);
			}
		}.start();
	}
}
