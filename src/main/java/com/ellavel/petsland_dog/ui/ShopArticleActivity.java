/*
 * Shows one shop passed in the "item" extra, with a comment list fragment, a favorite toggle
 * backed by the local "shopfa" table, and a comment count badge. onCreate reads the shop, sets the
 * favorite icon from a database lookup and adds MyShopCommentsListFragment. onResume fetches the
 * total count on a worker thread and hands it to countHandler on the main thread. The fragment can
 * also raise the badge through mOnReflashTotal, and both paths share the number stored in the
 * badge's tag.
 */
package com.ellavel.petsland_dog.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.fragment.MyShopCommentsListFragment;
import com.ellavel.petsland_dog.fragment.MyShopCommentsListFragment.OnReflashTotal;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.List;

public class ShopArticleActivity extends FragmentActivity{
	
	Shop current_item;
	View comments;
	TextView comm_count;
	ImageView	favorite_image;
	DBHelper db;
	String count_str="0";
	public FragmentManager fragmentManager = null;
	/**
	 * Runs on the thread that built the activity, so the badge is only touched there; what 1
	 * carries the count as text, and what 0 means the fetch failed and hides the badge.
	 */
	Handler countHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int i = Integer.parseInt(msg.obj.toString());
				// The display is capped but the tag keeps the real value: a count of 1200 shows
				// "999+" while the tag holds "1200", so onReflash compares against 1200.
				if (i > 999) {
					comm_count.setText("999+");
				} else {
					comm_count.setText(i + "");
				}
				comm_count.setTag(String.valueOf(i));
				count_str=i+"";
				comm_count.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				Utils.showToast("获取店铺评论总数失败");
				comm_count.setVisibility(View.INVISIBLE);
			}
		};
	};
	/**
	 * Called by the comment fragment with its loaded list; here the badge only ever grows, using
	 * list size minus one.
	 */
	private OnReflashTotal mOnReflashTotal = new OnReflashTotal() {
		@Override
		public void onReflash(List mlist) {
			int size=0;
			// A missing or non-numeric tag leaves size at 0. Example: with tag "5" and 8 items, 5
			// < 7, so the badge becomes 7.
			try { size=Integer.parseInt(comm_count.getTag().toString()); } catch (Exception e) { }
			if(size<mlist.size()-1){
				comm_count.setTag(String.valueOf(mlist.size()-1));
				comm_count.setText(String.valueOf(mlist.size()-1));
			}
		}
	};
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoparticle);
		current_item=(Shop)getIntent().getSerializableExtra("item");
		favorite_image=(ImageView)findViewById(R.id.shop_favorite_btn);
		db = DBHelper.getDBHelper();
		Object shop=null;
		try {
			// A null result, or an exception during the lookup, means the shop is not saved and
			// the empty favorite icon is used; the nid is quoted with sqlEscapeString before going
			// into the where clause.
			shop=db.select_Obj_1("shopfa", Shop.class, "nid="+DatabaseUtils.sqlEscapeString(current_item.nid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(shop==null){
			favorite_image.setImageResource(R.drawable.article_favorites_btn);
		}else{
			favorite_image.setImageResource(R.drawable.article_faved_btn);
		}
		comm_count=(TextView)findViewById(R.id.comments_count);
		
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		MyShopCommentsListFragment fragment = MyShopCommentsListFragment.newInstance(current_item);
		fragment.setNotDataCoast(R.string.article_comments_nodata);
		// Set before commit so the fragment's first list load can already update the badge.
		fragment.setOnReflashTotal(mOnReflashTotal);
		fragmentTransaction.add(R.id.content, fragment);
		fragmentTransaction.commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the count is fetched again after returning from
		// ShopCommentActivity; any exception is reported as what 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = countHandler.obtainMessage();
				try {
					String api_url = "http://mall.cms.example/api_v2.php?action=shopplcount&id="
								+ current_item.nid;
					String count =JsonDao.getComments_count(api_url);
					msg.what = 1;
					msg.obj = count;
					countHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
					countHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void click(View v) {
		int id=v.getId();
		if(R.id.back==id){
			finish();
		}else if(R.id.shop_favorite_btn==id){
			Object shop=null;
			try {
				// The table is queried again instead of relying on the icon, so the toggle follows
				// what is actually stored.
				shop=db.select_Obj_1("shopfa", Shop.class, "nid="+DatabaseUtils.sqlEscapeString(current_item.nid));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(shop==null){
				favorite_image.setImageResource(R.drawable.article_faved_btn);
				try {
					db.insertObject(current_item, "shopfa");
					Utils.showToast(R.string.collect_success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(shop!=null){
				favorite_image.setImageResource(R.drawable.article_favorites_btn);
				db.delete_fav("shopfa", "nid=?", new String[]{current_item.nid});
				Utils.showToast(R.string.cancel_collect);
			}
		}else if(R.id.comments==id){
			Intent intent=new Intent();
			intent.setClass(this, ShopCommentActivity.class);
			// ShopCommentActivity reads this "id" extra as the id it posts the comment under.
			intent.putExtra("id", current_item.nid);
			startActivity(intent);
		}
	}
}
