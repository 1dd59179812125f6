/*
 * Settings screen built from a fixed row table. initdata hands data1 to the inherited data field,
 * and findview wraps that data in a SetListAdapter on the settings list. The title bar's left
 * button closes the screen.
 */
package com.ellavel.petsland_dog.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.adapter.SetListAdapter;
import com.ellavel.setting.FeedBack;
import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.ellavel.ui.AbsSettingActivity;
import com.ellavel.weibo.WeiboGuanliActivity;

public class SettingActivity extends AbsSettingActivity {
	/**
	 * Each row holds an icon, a label, two flag values, a target (an Activity class, or "0" for
	 * the clear-cache row) and a background. The background is the top piece for the first row,
	 * the bottom piece for the last, and the centre piece for the rest.
	 */
	Object data1[][] = {

			{ R.drawable.setting_subscription_logo, "杂志订阅", "0", "1",
					BuyActivity.class, R.drawable.setting_listbg_top, 0 },
			{ R.drawable.setting_textsize_logo, "文章字号", "0", "1",
					TextSize.class, R.drawable.setting_listbg_center, 0 },
			{ R.drawable.setting_shouchang_logo, "我的收藏", 0, "1",
					FavoritesActivity.class, R.drawable.setting_listbg_center, 0 },
			{ R.drawable.setting_accountmanagement_logo, "分享设置", 0, "1",
					WeiboGuanliActivity.class, R.drawable.setting_listbg_center,
					0 },
			{ R.drawable.setting_feedback_logo, "用户反馈", 0, "1",
					FeedBack.class, R.drawable.setting_listbg_center, 0 },
			{ R.drawable.setting_version_logo, "关于我们", 0, "1", Version.class,
					R.drawable.setting_listbg_center, 0 },
			{ R.drawable.setting_push_logo, "推送通知", 1, "0",
					SettingActivity.class, R.drawable.setting_listbg_center, 0 },
			{ R.drawable.setting_clear_logo, "清除缓存", 1, "0", "0",
					R.drawable.setting_listbg_below, 0 }, };

	SetListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.common_title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void initdata() {
		super.initdata();
		data = data1;
	}

	@Override
	public void findview() {
		listView = (ListView) findViewById(R.id.set_main_ListView);
		// The adapter reads data, so it depends on initdata having already replaced it with data1.
		adapter = new SetListAdapter(this, data, listView);
		listView.setAdapter(adapter);
	}

}
