package com.ellavel.petsland_dog.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;
import com.ellavel.weibo.WeiboInfo;
import com.ellavel.weibo.WeiboInfoActivity;

/**
 * Comments of a weibo post (WeiboInfo rows: user, text, created_at) on wb_comment_items. The context
 * is the post screen (a WeiboInfoActivity); its buildDate formats the times, so they read like the post's.
 */
@SuppressWarnings("rawtypes")
public class WeiboCommentListAdapter extends BaseAdapter {
	Context context;
	List list;

	public WeiboCommentListAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wb_comment_items, parent, false);
		}
		WeiboInfo c = (WeiboInfo) list.get(position);
		((TextView) convertView.findViewById(R.id.wb_commenter_name)).setText(c.user);
		String text = c.text;
		// org.json gives the text "null" for a JSON null.
		if (text == null || "null".equals(text)) {
			text = "";
		}
		((TextView) convertView.findViewById(R.id.wb_comment)).setText(text);
		((TextView) convertView.findViewById(R.id.wb_comment_time))
				.setText(((WeiboInfoActivity) context).buildDate(c.getCreated_at()));
		return convertView;
	}
}
