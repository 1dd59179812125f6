/*
 * Lets the user write a comment or feedback for an item and posts it to a server chosen by the
 * type extra. initLayout picks the endpoint and title from type and keeps a live remaining-length
 * counter in which non-ASCII characters count double. On send, onClick looks up a bound account
 * (sina, then qq, then renren) and rejects empty or over-long text. Depending on the
 * comment_need_bind resource, it then sends on a worker thread, opens the sina binding screen, or
 * sends as a guest. send builds parameters per type and reports through mHandler: 3 shows a
 * progress dialog, 1 clears and closes, and 2 shows failure.
 */
package com.ellavel.petsland_dog.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.dao.ClientInfo;
import com.ellavel.petsland_dog.R;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.FinalVariable;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AritcleCommentActivity extends Activity {
	public static final String TAG = "CommentActivity";
	public EditText mEditText;
	public TextView zishu_textView;
	public TextView title;
	public String mArticleId;
	public ImageView mBtnSend;
	public DBHelper db;
	/**
	 * Length budget in units where non-ASCII characters count 2 and others 1, so 280 allows about
	 * 140 Chinese characters.
	 */
	public int num = 280;

	private boolean mCommentNeedBind = true;// 默认使用配置文件进行控制
	String url = "";
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		// This resource value decides whether commenting without a bound account opens the binding
		// screen or posts as a guest.
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}

	public void init() {
		mArticleId = getIntent().getStringExtra("id");
		db = DBHelper.getDBHelper();
		initLayout();
	}

	public void initLayout() {
		type = getIntent().getStringExtra("type");
		mEditText = (EditText) findViewById(R.id.comment_article);
		mBtnSend = (ImageView) findViewById(R.id.send_btn);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		title = (TextView) findViewById(R.id.title);
		// Two types use the main server and a feedback title, four shop types use the mall host,
		// and any other type, including null, falls back to the main server.
		if ("xunquanbaodian".equals(type) || "jiankangshouce".equals(type)) {
			title.setText("反馈");
			url = Urls.main;
		} else if ("tuijieretui".equals(type) || "chaoliugouwu".equals(type) || "gouxinggouxiu".equals(type) || "yanjiushi".equals(type)) {
			url = "http://" + "mall.example";
		} else {
			url = Urls.main;
		}
		mEditText.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining units are halved for display with integer division; e.g. "ab狗" counts
				// 3+1=4, and 280-4=276 shows as 138. Being 1 unit over gives -1/2 = 0, so the red
				// colour and the "-" check in onClick only start at 2 units over.
				int number = num - getCharacterNum(mEditText.getText().toString());
				zishu_textView.setText("" + number / 2);
				if (number / 2 < 0) {
					zishu_textView.setTextColor(getResources().getColor(R.color.red));
				} else {
					zishu_textView.setTextColor(getResources().getColor(R.color.white));
				}
			}
		});

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comment_back:
			finish();
			break;
		case R.id.send_btn:
			// Falls back from sina to qq to renren; a stored userid equal to the string "null"
			// counts as unbound, just like null.
			info = db.select_one("sina");
			if (info.userid == null || "null".equals(info.userid)) {
				info = db.select_one("qq");
			}

			if (info.userid == null || "null".equals(info.userid)) {
				info = db.select_one("renren");
			}
			final String content = mEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.data_not_null, Toast.LENGTH_SHORT).show();
			} else if (zishu_textView.getText().toString().startsWith("-")) {
				Utils.showToast("超出字数限制");
			} else {
				if (info != null && info.userid != null && !"null".equals(info.userid)) {
					new Thread() {
						public void run() {
							// Message 3 is sent from the worker so that the progress dialog is
							// shown on the main thread before the blocking request.
							mHandler.sendEmptyMessage(3);
							send(mArticleId, info.username, content, mHandler);
						};
					}.start();
				} else {
					if (mCommentNeedBind) {
						Intent it = new Intent();
						it.setClass(this, WeiboBangdingActivity.class);
						it.putExtra("sname", "sina");
						// The bind URL carries the stored user id and the sina service name.
						it.putExtra("m_mainurl", pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname=sina");
						startActivity(it);
						Utils.showToast("请先绑定新浪微博，再进行评论");
					} else {
						new Thread() {
							public void run() {
								mHandler.sendEmptyMessage(3);
								send(mArticleId, "游客", content, mHandler);
							};
						}.start();
					}

				}

			}
			break;
		default:
			break;
		}
	}

	public static String pushbind = "http://push.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3";
	WeiboUserInfor info;

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case 3:
				Utils.showProcessDialog(AritcleCommentActivity.this, R.string.setting_account_load);
				break;
			case 1:
				mEditText.setText("");
				Utils.dismissProcessDialog();
				Utils.showToast(R.string.send_success);
				finish();
				break;
			case 2:
				Utils.dismissProcessDialog();
				Utils.showToast(R.string.send_failure);
				break;

			default:
				break;
			}
		};
	};

	public void send(String id, String username, String comment, Handler mHandler) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Feedback types send action pinglun with only the author and text; other types send
		// action wzpl with the article id from the intent.
		if ("xunquanbaodian".equals(type) || "jiankangshouce".equals(type)) {
			param.add(new BasicNameValuePair("action", "pinglun"));
			param.add(new BasicNameValuePair("zz", username));
			param.add(new BasicNameValuePair("pl", comment));

		} else {
			param.add(new BasicNameValuePair("action", "wzpl"));
			param.add(new BasicNameValuePair("id", id));
			param.add(new BasicNameValuePair("name", username));
			param.add(new BasicNameValuePair("content", comment));

		}
		Message msg = new Message();
		String messageText = "";
		try {
			String json = ClientInfo.getinfo(url + "/api_v2.php", param);
			JSONObject jo = new JSONObject(json);
			// Only code "1" counts as success; any other code, or any exception while fetching or
			// parsing, becomes message 2.
			if (jo.getString("code").equals("1")) {
				messageText = jo.getString("msg");
				msg.what = 1;
			} else {
				messageText = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			messageText = "";
			msg.what = 2;
		}
		msg.obj = messageText;
		mHandler.sendMessage(msg);
	}

	/**
	 * 
	 * 计算文字数,字数统计,中文2,英文1
	 */
	public static int getCharacterNum(final String content) {
		if (null == content || "".equals(content)) {
			return 0;
		} else {
			return (content.length() + getChineseNum(content));
		}
	}

	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// A char survives narrowing to byte and back only if it is 0–127 or in U+FF80–U+FFFF,
			// so every other character counts as wide; e.g. 'a' is not counted, '狗' is.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
