package com.ellavel.petsland_dog.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.dao.DataSource;
import com.ellavel.petsland_dog.R;
import com.utils.Utils;
import com.utils.cache.ImageCache;
import com.utils.cache.PerfHelper;

/**
 * Rows of the settings screen (layout set_main_list_item), drawn from SettingActivity.data1 by
 * position: {icon, title, kind, opens, target, background, 0}. A row whose "opens" column is "1"
 * shows an arrow and opens its target Activity class on a tap. Of the other rows, the one whose
 * target is a class is the push switch (preference "set_push", "0" = off), the one without
 * ("0") empties the caches.
 */
public class SetListAdapter extends BaseAdapter {
	/** Preference of the push switch; "0" is off, anything else on. */
	public static final String SET_PUSH = "set_push";
	/** Tables holding lists cached from the server (favourites and read marks are kept). */
	static final String[] CACHE_TABLES = { "listitemhome", "listitemarticle", "listitemhead", "listitempic",
			"listitempicitem", "shoparticle" };

	static final int COL_ICON = 0;
	static final int COL_TITLE = 1;
	static final int COL_OPENS = 3;
	static final int COL_TARGET = 4;
	static final int COL_BG = 5;

	Context context;
	Object[][] data;
	ListView listView;
	LayoutInflater inflater;

	/** Reports the end of the cache clearing on the UI thread. */
	Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utils.dismissProcessDialog();
			if (msg.what == 1) {
				Utils.showToast(R.string.clear_cache_complete);
			} else {
				Utils.showToast("清除缓存失败");
			}
		}
	};

	public SetListAdapter(Context context, Object[][] data, ListView listView) {
		this.context = context;
		this.data = data;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(position - SetListAdapter.this.listView.getHeaderViewsCount());
			}
		});
	}

	public int getCount() {
		return data.length;
	}

	public Object getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/** Whether row position opens a screen (shows the arrow). */
	boolean opensScreen(int position) {
		return "1".equals(String.valueOf(data[position][COL_OPENS])) && data[position][COL_TARGET] instanceof Class;
	}

	/** Whether row position is the push on/off switch. */
	boolean isPushSwitch(int position) {
		return !opensScreen(position) && data[position][COL_TARGET] instanceof Class;
	}

	static boolean pushOn() {
		return !"0".equals(PerfHelper.getStringData(SET_PUSH));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.set_main_list_item, parent, false);
		}
		Object[] row = data[position];
		v.setBackgroundResource((Integer) row[COL_BG]);
		((ImageView) v.findViewById(R.id.set_list_item_logo)).setImageResource((Integer) row[COL_ICON]);
		((TextView) v.findViewById(R.id.setting_txt_size)).setText(String.valueOf(row[COL_TITLE]));
		ImageView right = (ImageView) v.findViewById(R.id.set_list_jiantou);
		if (opensScreen(position)) {
			right.setImageResource(R.drawable.more);
			right.setVisibility(View.VISIBLE);
		} else if (isPushSwitch(position)) {
			right.setImageResource(pushOn() ? R.drawable.tuisong_on : R.drawable.tuisong_off);
			right.setVisibility(View.VISIBLE);
		} else {
			right.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	/** A tap on row position: opens its screen, flips the push switch or clears the caches. */
	@SuppressWarnings("unchecked")
	void onRowClick(int position) {
		if (position < 0 || position >= data.length) {
			return;
		}
		if (opensScreen(position)) {
			Intent i = new Intent(context, (Class<? extends Activity>) data[position][COL_TARGET]);
			context.startActivity(i);
		} else if (isPushSwitch(position)) {
			boolean on = !pushOn();
			PerfHelper.setInfo(SET_PUSH, on ? "1" : "0");
			Utils.showToast(on ? "推送通知已开启" : "推送通知已关闭");
			notifyDataSetChanged();
		} else {
			clearCache();
		}
	}

	/** Empties the image caches and the cached lists on a worker thread. */
	void clearCache() {
		Utils.showProcessDialog(context, R.string.setting_cleanup);
		new Thread() {
			public void run() {
				try {
					ImageCache.clearCaches();
					for (String table : CACHE_TABLES) {
						DataSource.delete(table, null, null);
					}
					clearHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					clearHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
}
