package com.ellavel.weibo;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.adapter.WeiboCommentListAdapter;
import com.utils.Urls;
import com.utils.Utils;

/**
 * One weibo post (extra "id") with its comments (layout wb_content). The post is loaded on a
 * worker thread; then init() fills the screen and sets commentListAdapter, which is put on the
 * comment list after init() returns (subclasses may replace it there).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WeiboInfoActivity extends Activity {
	public TextView wb_time;
	public WeiboInfo weiboinfo;
	public BaseAdapter commentListAdapter;
	/** The comments (WeiboInfo rows), filled before init() runs. */
	public List list = new ArrayList();

	TextView wb_user_name, wb_text, wb_no_pc;
	ImageView wb_img;
	ListView listview;
	View loading;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			if (msg.what == 1) {
				Object[] r = (Object[]) msg.obj;
				weiboinfo = (WeiboInfo) r[0];
				list.clear();
				list.addAll((List) r[1]);
				init();
				listview.setAdapter(commentListAdapter);
				wb_no_pc.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				Utils.showToast(R.string.network_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wb_content);
		wb_time = (TextView) findViewById(R.id.wb_time);
		wb_user_name = (TextView) findViewById(R.id.wb_user_name);
		wb_text = (TextView) findViewById(R.id.wb_text);
		wb_no_pc = (TextView) findViewById(R.id.wb_no_pc);
		wb_img = (ImageView) findViewById(R.id.wb_img);
		listview = (ListView) findViewById(R.id.wb_content_list);
		loading = findViewById(R.id.loading);
		findViewById(R.id.wb_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		load(getIntent().getStringExtra("id"));
	}

	/** Reads the post and its comments from the server; the handler gets what 1 (obj {post, comments}) or 4. */
	void load(final String id) {
		loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(4);
				try {
					JSONObject o = new JSONObject(JsonDao.getInfo(Urls.main
							+ "/api_v2.php?action=weibo_info&id=" + URLEncoder.encode(id, "UTF-8")));
					ArrayList comments = new ArrayList();
					JSONArray arr = o.optJSONArray("comments");
					for (int i = 0; arr != null && i < arr.length(); i++) {
						comments.add(WeiboInfo.fromJson(arr.getJSONObject(i)));
					}
					msg.what = 1;
					msg.obj = new Object[] { WeiboInfo.fromJson(o), comments };
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Shows weiboinfo (author, text, picture, time) and makes the adapter of list. */
	public void init() {
		wb_user_name.setText(weiboinfo.user);
		wb_text.setText(weiboinfo.text);
		wb_time.setText(buildDate(weiboinfo.getCreated_at()));
		if (weiboinfo.pic != null && !"".equals(weiboinfo.pic) && ShareApplication.mImageWorker != null) {
			wb_img.setVisibility(View.VISIBLE);
			ShareApplication.mImageWorker.loadImage(weiboinfo.pic, wb_img);
		} else {
			wb_img.setVisibility(View.GONE);
		}
		commentListAdapter = new WeiboCommentListAdapter(this, list);
	}

	/** Text of a post or comment time, "" when unknown. */
	public String buildDate(Date d) {
		return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}
}
