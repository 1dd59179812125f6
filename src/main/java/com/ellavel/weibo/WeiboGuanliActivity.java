/*
 * Binding state is never cached here: each row reads the service's row from DBHelper's weibo table
 * when it is drawn, so calling notifyDataSetChanged after an unbind, after the bind page answers,
 * and in onResume is what keeps the rows current. onCreate fills names and keys once, and a list
 * position indexes both. Binding goes through WeiboDao.startBind, and its answer comes back in
 * onActivityResult under REQUEST_BIND.
 */
package com.ellavel.weibo;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;
import com.utils.Utils;
import com.utils.cache.DBHelper;

/**
 * Account management: one row per share service of R.array.wb_list_name (keys wb_list_name_a),
 * bound or not. A tap on an unbound service opens its bind page; a tap on a bound one asks and
 * unbinds it. Opened with extra "fromType" (TakePhotoActivity) it closes after a successful bind.
 */
public class WeiboGuanliActivity extends Activity {

	/**
	 * names and keys stay parallel: names.get(i) is the display name of the service whose key is
	 * keys.get(i).
	 */
	List<String> names = new ArrayList<String>();
	List<String> keys = new ArrayList<String>();
	/**
	 * Only compared with null, so any value makes a successful bind close this screen.
	 */
	String fromType;
	BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_weiboguanli);
		fromType = getIntent().getStringExtra("fromType");
		String[] n = getResources().getStringArray(R.array.wb_list_name);
		String[] k = getResources().getStringArray(R.array.wb_list_name_a);
		// The loop stops at the shorter of the two arrays, so an unmatched entry is dropped
		// instead of throwing; for example, 4 names and 3 keys give at most 3 rows.
		for (int i = 0; i < k.length && i < n.length; i++) {
			// WeChat ("wx") shares through its own app and has no account to bind.
			if (!"wx".equals(k[i])) {
				names.add(n[i]);
				keys.add(k[i]);
			}
		}
		findViewById(R.id.wb_guanli_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listview = (ListView) findViewById(R.id.weiboguanli_list);
		adapter = new AccountAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onAccountClick(keys.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so that a bind or unbind done elsewhere shows on return.
		adapter.notifyDataSetChanged();
	}

	void onAccountClick(final String sname) {
		// select_one's result goes straight to isBound, which treats a null info as unbound, so a
		// service without a row opens its bind page.
		if (WeiboDao.isBound(DBHelper.getDBHelper().select_one(sname))) {
			new AlertDialog.Builder(this).setMessage(R.string.shi_fou_qux_iao)
					.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The row keeps its sname with a null userid, which isBound reads as
							// unbound when the row is redrawn below.
							WeiboDao.unbind(sname);
							Utils.showToast(R.string.cancel_success);
							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.cancel, null).show();
		} else {
			WeiboDao.startBind(this, sname);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as an abandoned bind page, leaves the screen as it
		// was.
		if (requestCode == WeiboDao.REQUEST_BIND && resultCode == RESULT_OK) {
			if (fromType != null) {
				// Back to the screen that needed an account.
				finish();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** Rows of st_weiboguanli_list: service name, bound user name, bound/unbound. */
	class AccountAdapter extends BaseAdapter {
		public int getCount() {
			return keys.size();
		}

		public Object getItem(int position) {
			return keys.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = LayoutInflater.from(WeiboGuanliActivity.this).inflate(R.layout.st_weiboguanli_list, parent, false);
			}
			// The row is queried on every getView call; bound is true only for a non-null info, so
			// info.username is read only then.
			WeiboUserInfor info = DBHelper.getDBHelper().select_one(keys.get(position));
			boolean bound = WeiboDao.isBound(info);
			((TextView) v.findViewById(R.id.st_weibo_title)).setText(names.get(position));
			((TextView) v.findViewById(R.id.st_weibo_title2)).setText(bound ? info.username : "");
			TextView state = (TextView) v.findViewById(R.id.st_weibo_xuanze);
			state.setText(bound ? R.string.weibo_bind_text_true : R.string.weibo_bind_text_false);
			return v;
		}
	}
}
