/*
 * Shows a header built from the Listitem passed in the item extra (title, des and author) and
 * hosts a CoverListFragment for that item's nid under the tag cover. onCreate calls findview,
 * which binds the header views and only then calls init, so init can fill them.
 */
package com.ellavel.petsland_dog.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.fragment.CoverListFragment;

public class CoverNavActivity extends FragmentActivity {
	public TextView title, fu_title, des;
	public ListView mListView;
	public Listitem current_item;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cover_nav);
		findview();
	}
	
	public void back(View v) {
		finish();
	}
	
	public void findview() {
		title = (TextView) findViewById(R.id.head_title);
		fu_title = (TextView) findViewById(R.id.head_title2);
		des = (TextView) findViewById(R.id.head_des);
		mListView = (ListView) findViewById(R.id.infomationlist);
		init();
	}
	
	public void init() {
		// init expects the launching intent to carry this extra, because its fields are read right
		// away.
		current_item = (Listitem) getIntent().getSerializableExtra("item");
		title.setText(current_item.title);
		fu_title.setText(current_item.des);
		des.setText(current_item.author);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// After the activity is recreated the manager may already hold the tagged fragment, so
		// that one is reused instead of creating a second.
		Fragment findresult = fragmentManager.findFragmentByTag("cover");
		ListFragment cover;
		if (findresult == null) {
			cover = CoverListFragment.newInstance("zhuliugoulist", current_item.nid);
		} else {
			cover = (CoverListFragment) findresult;
		}
		// the restored one is already added
		if (!cover.isAdded())
			fragmentTransaction.add(R.id.content, cover, "cover");
		fragmentTransaction.commit();
	}
}
