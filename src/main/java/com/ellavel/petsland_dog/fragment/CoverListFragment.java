/*
 * List screen for one cover list, identified by list_id. Rows are fetched from the api_v2 cover
 * action and cached under oldtype plus list_id, then drawn with a title tinted by read state and a
 * header image scaled to screen width. parttype and list_id are set by newInstance, saved in
 * onSaveInstanceState and restored in onCreateView when the system recreates the fragment. A
 * parttype starting with "AbsFavoritesActivity" switches on long-press delete, and every click
 * opens ArticleActivity over the shared item list.
 */
package com.ellavel.petsland_dog.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.ui.ArticleActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class CoverListFragment extends ListFragment<Listitem> {
	/**
	 * Bundle keys under which parttype and list_id survive recreation.
	 */
	private static final String KEY_CONTENT = "CoverListFragment:parttype";
	private static final String KEY_ID = "CoverListFragment:list_id";
	
	/**
	 * list_id lives only in a field, not in fragment arguments, so the save/restore pair below is
	 * what carries it across recreation.
	 */
	public static ListFragment<Listitem> newInstance(String p,String id) {
		CoverListFragment tf = new CoverListFragment();
		tf.init(p);
		// Each instance keeps its own list id.
		tf.list_id=id;
		return tf;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Restores only into a fresh instance whose fields are still null, so values set by
		// newInstance are never overwritten.
		if (parttype == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		if (list_id == null && savedInstanceState != null) {
			list_id = savedInstanceState.getString(KEY_ID);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
		outState.putString(KEY_ID, list_id);
	}
	Drawable defaultimage;
	@Override
	public View addSecondViewMoveItem(int index) {
		// Tab indicator: a plain image, the same for every index.
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.list_second_move);
		return iv;
	}
	ColorStateList csl_r,csl_n;
	@SuppressWarnings("deprecation")
	@Override
	public void onfindView(View view) {
		// csl_r tints titles of items already read and csl_n all others; getListItemview checks
		// both for null because they exist only after this runs.
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_r);
		csl_n = resource
				.getColorStateList(R.color.list_item_title_n);
		listview.setDivider(null);
		// 收藏界面支持长按删除
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int position, long arg3) {
					new AlertDialog.Builder(context)
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// position counts the list's header row, so position -
											// 1 is the index into the adapter data; the row is
											// dropped from memory and the view refreshed before
											// the listitemfa row with the same nid is deleted.
											Listitem li = list_adapter.datas
													.get(position - 1);
											list_adapter.datas
													.remove(position - 1);
											list_adapter.notifyDataSetChanged();
											DBHelper db = DBHelper.getDBHelper();
											db.delete_fav("listitemfa", "nid=?",
													new String[] { li.nid });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

										}
									}).show();
					return true;
				}
			});
			setSecond(false);
		}
		// Header height keeps a 480:263 ratio to the screen width, multiplied before the integer
		// division: a width of 1080 gives 1080 * 263 / 480 = 591.
		int headimgourheight = PerfHelper.getIntData(PerfHelper.phone_w) * 263 / 480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w),
				headimgourheight);
		// The tab bar is turned off and kept from scrolling for every parttype, not only
		// favourites, before the base class finds its views.
		setSecond(false);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int index) {
		// Each tab is a second_text view showing the part name.
		TextView v = (TextView) LayoutInflater.from(context).inflate(
				R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current_second, View old_second,
			View current_move) {
		if (current_second instanceof TextView) {
		}
	}

	
	@Override
	public View getListItemview(View convertView, Listitem li, int index) {
		// Reuses the recycled row when the list passes one in, inflating listitem_cover only for
		// new rows.
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.listitem_cover, null);
		}
		TextView item_title = (TextView) v.findViewById(R.id.item_title);
		item_title.setText(li.title);
		// Looks up the read table by n_mark rather than nid; the favourites screen always gets the
		// normal colour, even for read items.
		if (DataSource.count("readitem", "nid=" + quoteLiteral(li.n_mark)) > 0 && !parttype.startsWith("AbsFavoritesActivity")) {
			if (csl_r != null) {
				item_title.setTextColor(csl_r);
			}
		} else {
			if (csl_n != null) {
				item_title.setTextColor(csl_n);
			}
		}
		return v;
	}
	
	
	/**
	 * Wraps a value in single quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'; a
	 * null value becomes 'null' through String.valueOf.
	 */
	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	View listhead;
	FrameLayout.LayoutParams headparam;
	@Override
	public View getListHeadview(Listitem li) {
		// One header view is inflated and kept; each call rebinds its title, image size and image
		// to the given item.
		if (listhead == null) {
			listhead = LayoutInflater.from(context).inflate(
					R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(li.title);
		list_head_image.setTag(li.icon);
		list_head_image.setLayoutParams(headparam);
		// The image URL is Urls.main followed by the item's icon path, and the view's tag holds
		// that icon path.
		ShareApplication.mImageWorker.loadImage(Urls.main + li.icon, list_head_image);
		return listhead;
	}
	

	
	String list_id;
	
	@Override
	public void itemClick(Listitem li, int index) {
		// The adapter list is shared through ShareApplication.items so ArticleActivity can page
		// through it; the click index minus the header count is the item's place in that list.
		if(list_adapter!=null && list_adapter.datas!=null){
			ShareApplication.items = list_adapter.datas;
			Intent i = new Intent();
			if (li != null) {
				i.putExtra("current_index", index - listview.getHeaderViewsCount());
				i.setClass(context, ArticleActivity.class);
				i.putExtra("item", li);
				i.putExtra("type", oldtype);
				context.startActivity(i);
			}
		}
	}
	
	@Override
	public Data getDataFromNet(String dburl, String oldtype, int page, int size, boolean isfirst, String parttype) throws Exception {
		// The request carries list_id, and the cache key oldtype + list_id keeps each cover list's
		// rows apart from other lists of the same type.
		String url = Urls.main + "/api_v2.php?action=cover&id="+list_id+"&sa=";

		return com.ellavel.petsland_dog.dao.DataSource.getListDataByNet_zlglist(url, oldtype,page, size,
				isfirst,oldtype+list_id);
	}
	
	@Override
	public Data getDataFromDB(String oldtyp, int page, int size)
			throws Exception {
		// Reads the cache with the same oldtype + list_id key the network load writes.
		return super.getDataFromDB(oldtyp+list_id, page, size);
	}
	
}
