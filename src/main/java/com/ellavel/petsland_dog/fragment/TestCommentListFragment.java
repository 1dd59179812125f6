/*
 * Lists comments as rows with a title, text and time on alternating backgrounds, with no list
 * header and no action on tap. parttype is saved to and restored from the instance state.
 */
package com.ellavel.petsland_dog.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;

public class TestCommentListFragment extends ListFragment<Listitem> {
	private static final String KEY_CONTENT = "TestCommentListFragment:parttype";
	Drawable defaultimage;
	View listhead;

	public static ListFragment<Listitem> newInstance(String type) {
		TestCommentListFragment tf = new TestCommentListFragment();
		tf.init(type);
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// The value is restored only when parttype is null after the system recreates the
		// fragment.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public void onfindView(View view) {
		setSecond(false);
		listview.setDivider(null);
		// Removes the divider drawable but keeps 20 pixels of space between rows.
		listview.setDividerHeight(20);
		super.onfindView(view);
	}

	@Override
	public View getListItemview(View itemView, Listitem item,int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.article_comment_items, null);
		}
		// Chosen for every row drawn, as recycled rows move to other positions.
		if(position %2==0){
			itemView.setBackgroundResource(R.drawable.comments_item_bg_1);
		}else{
			itemView.setBackgroundResource(R.drawable.comments_item_bg_2);
		}
		TextView title = (TextView) itemView
				.findViewById(R.id.article_comment_title);
		TextView content = (TextView) itemView
				.findViewById(R.id.article_comment_des);
		TextView time = (TextView) itemView
				.findViewById(R.id.article_comment_time);
		String des = item.des;
		// A des holding the literal text "null" is shown as an empty line.
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		time.setText(item.u_date);
		return itemView;
	}

	@Override
	public View getListHeadview(Listitem item) {
		return null;
	}

	@Override
	public void itemClick(Listitem item, int position) {

	}

}
