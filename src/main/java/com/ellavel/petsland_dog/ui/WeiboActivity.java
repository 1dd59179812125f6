/*
 * Shows a title from the "title" extra and hosts a list fragment for the "uid" extra under the tag
 * "weibo". A fragment restored under that tag is reused rather than recreated.
 */
package com.ellavel.petsland_dog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.fragment.TestWeiboListFragment;

public class WeiboActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo);
		Intent mIntent = getIntent();
		TextView title = (TextView) findViewById(R.id.title_tv);
		title.setText(mIntent.getStringExtra("title"));
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ListFragment weibo = null;
		Fragment findresult = fragmentManager.findFragmentByTag("weibo");
		// After recreation the manager already holds the fragment, so a new one with the uid is
		// built only when none is found.
		if(findresult == null)
			weibo = TestWeiboListFragment.newInstance(mIntent.getStringExtra("uid"));
		else
			weibo = (TestWeiboListFragment)findresult;
		// the restored one is already added
		if (!weibo.isAdded())
			fragmentTransaction.add(R.id.content, weibo, "weibo");
		fragmentTransaction.commit();
	}
	
	/**
	 * Bound from the layout; closes the screen.
	 */
	public void click(View v){
		finish();
	}
}
