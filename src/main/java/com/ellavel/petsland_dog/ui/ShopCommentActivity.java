/*
 * Posts a rated comment for a shop whose id arrives in the "id" extra. A send click picks the
 * first stored account among sina, qq and renren, checks that text and rating are present, then
 * posts under that account's name, opens the Weibo binding screen, or posts anonymously, as the
 * comment_need_bind resource decides. Posting runs on a new thread that signals mHandler: 3 shows
 * a progress dialog, then send reports 1 on success or 2 on failure.
 */
package com.ellavel.petsland_dog.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.dao.ClientInfo;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.utli.Log;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShopCommentActivity extends Activity {

	public EditText mEditText;
	public ImageView mBtnSend;
	public String mArticleId;
	public TextView title,s_textView;
	public DBHelper db;
	public static final String TAG = "CommentActivity";

	/**
	 * Base of the binding page address; the binding intent appends the stored set_user id and
	 * sname=sina.
	 */
	public static String pushbind = "http://push.cms.example/wb/bind_v2.php?pid="+FinalVariable.pid+"&cid=3";

	private boolean mCommentNeedBind = true;
	RatingBar mRatingBar;
	WeiboUserInfor info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_comment);
		// When true, users with no stored account are sent to bind Weibo instead of posting
		// anonymously.
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}

	public void init() {
		mArticleId = getIntent().getStringExtra("id");
		db = DBHelper.getDBHelper();
		initLayout();
	}

	public void initLayout() {
		mRatingBar = (RatingBar) findViewById(R.id.start);
		mEditText = (EditText) findViewById(R.id.comment_article);
		mBtnSend = (ImageView) findViewById(R.id.send_btn);
		s_textView = (TextView) findViewById(R.id.start_num);
		title = (TextView) findViewById(R.id.title);
		// Shows the whole-number part of the rating, so 3.5 stars reads as 3 followed by 分.
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				s_textView.setText((int) rating + "分");
			}
		});
		
		
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.comment_back) {
			finish();
		} else if (id == R.id.send_btn) {
			// Accounts are tried in the order sina, qq, renren; a userid that is null or the text
			// "null" counts as unbound.
			info = db.select_one("sina");
			if (info.userid == null || "null".equals(info.userid)) {
				info = db.select_one("qq");
			}
			if (info.userid == null || "null".equals(info.userid)) {
				info = db.select_one("renren");
			}
			final String content = mEditText.getText().toString();
			// Truncated, so a rating below one star becomes 0 and is rejected below.
			int fen = (int) mRatingBar.getRating();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(ShopCommentActivity.this, R.string.data_not_null, Toast.LENGTH_SHORT).show();
			} else {
				Log.i(fen);
				if (fen == 0) {
					Toast.makeText(ShopCommentActivity.this, "请评分", Toast.LENGTH_SHORT).show();
				} else {
					if (info != null && info.userid != null && !"null".equals(info.userid)) {
						final int f = fen;
						new Thread() {
							@Override
							public void run() {
								// Message 3 is queued before the blocking post so the progress
								// dialog appears on the main thread first.
								mHandler.sendEmptyMessage(3);
								send(mArticleId, info.username, f, content, mHandler);
							}
						}.start();
					} else {
						if (mCommentNeedBind) { // 绑定
							Intent intent = new Intent();
							intent.setClass(ShopCommentActivity.this, WeiboBangdingActivity.class);
							intent.putExtra("sname", "sina");
							intent.putExtra("m_mainurl", pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname=sina");
							startActivity(intent);
							Utils.showToast("请先绑定新浪微博，再进行评论");
						} else {
							final int f = fen;
							// 匿名
							new Thread() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(3);
									send(mArticleId, "匿名", f, content, mHandler);
								}
							}.start();
						}
					}
				}
			}
		}
	}
	/**
	 * Case 1 clears the input and closes the screen, case 2 keeps it open so the text can be sent
	 * again; both dismiss the dialog shown by case 3.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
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
			case 3:
				Utils.showProcessDialog(ShopCommentActivity.this, R.string.setting_account_load);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Makes a blocking network call, so it is only started from the worker threads in onClick. The
	 * reply's code must be the string "1" for success; any other code, unparsable JSON or network
	 * exception yields message 2.
	 */
	public void send(String id, String userName, int pf, String content, Handler mHandler) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("id", id));
		param.add(new BasicNameValuePair("pf", pf + ""));
		param.add(new BasicNameValuePair("name", userName));
		param.add(new BasicNameValuePair("content", content));
		String api_url = "http://mall.cms.example/api_v2.php?action=shoppl";
		String str = "";
		Message msg = new Message();
		try {
			String json = ClientInfo.getinfo(api_url, param);
			JSONObject jo = new JSONObject(json);
			if (jo.getString("code").equals("1")) {
				str = jo.getString("msg");
				msg.what = 1;
			} else {
				str = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			str = "";
			msg.what = 2;
		}
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	/**
	 * Counts characters, weighting those outside the single-byte range twice: "ab中" gives length 3
	 * plus 1, so 4. Null or empty gives 0.
	 */
	public static int getCharacterNum(String content) {
		if (null == content || "".equals(content))
			return 0;
		return content.length() + getChineseNum(content);

	}

	/**
	 * A char is counted when narrowing it to byte and widening back changes it, which never
	 * happens below 0x80; 中 (U+4E2D) comes back as 0x2D and is counted.
	 */
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
