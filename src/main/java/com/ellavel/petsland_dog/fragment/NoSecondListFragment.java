/*
 * A list screen for sections without a second-level menu: it turns each item into a row with
 * title, description, read-state styling and an optional thumbnail, builds a header view from a
 * lead item, and opens the article screen on a tap. The part type is kept across recreation
 * through the saved state bundle. onfindView reads the title colours and the header size before
 * handing over to the base class. When the part type starts with "AbsFavoritesActivity", a long
 * press asks for confirmation, then removes the row from the adapter and the favourites table.
 * Items of type "tuijieretui" load their list data and images from a separate host.
 */
package com.ellavel.petsland_dog.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DatabaseUtils;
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
import com.ellavel.petsland_dog.utli.Log;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * 没有二级菜单的默认列表fragment
 */
public class NoSecondListFragment extends ListFragment<Listitem> {
	ColorStateList csl_n, csl_r;
	View listhead;// 列表头
	FrameLayout.LayoutParams headparam;
	Drawable defaultimage;//加载图片时使用的默认图片

	/**
	 * The type is passed to init before any view exists.
	 */
	public static ListFragment<Listitem> newInstance(String type) {
		NoSecondListFragment tf = new NoSecondListFragment();
		tf.init(type);
		return tf;
	}

	/**
	 * 二级菜单的移动指示图片
	 */
	@Override
	public View addSecondViewMoveItem(int position) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.list_second_move);
		return iv;
	}
	/**
	 * Bundle key under which parttype survives recreation.
	 */
	private static final String KEY_CONTENT = "NoSecondListFragment:parttype";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Restores only when parttype is still unset, so a value already given through init is not
		// overwritten.
		if(parttype == null && savedInstanceState!=null && savedInstanceState.containsKey(KEY_CONTENT)){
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
		// The colours are read here because getListItemview skips title styling while they are
		// still null.
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		listview.setDivider(null);
		// parttype must already be set here, either from init or from the saved state.
		if(parttype.startsWith("AbsFavoritesActivity")){
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					new AlertDialog.Builder(context).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// position counts the header row, so position 1 maps to data index 0.
							// The item is read before removal so its nid can key the favourites
							// delete.
							Listitem li = list_adapter.datas.get(position - 1);
							list_adapter.datas.remove(position - 1);
							list_adapter.notifyDataSetChanged();
							DBHelper.getDBHelper().delete_fav("listitemfa", "nid=?", new String[]{li.nid});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
					// Consumed, so the row's tap does not also open it.
					return true;
				}
			});
			setSecond(false);
		}
		//设置头部
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 263 / 480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		setSecond(false);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		if (!(current instanceof TextView)) {
		}
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(context)
					.inflate(R.layout.listitem, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.des;
		// The literal text "null" from the data is shown as an empty description.
		if (des != null && "null".equals(des))
			des = "";
		content.setText(des);
		title.setText(item.title);
		// An item counts as read when readitem holds a row whose nid equals its escaped n_mark.
		// Favourites lists never get the read styling.
		if (DataSource.count("readitem", "nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark))) > 0 && ! parttype.startsWith("AbsFavoritesActivity")) {
			if (csl_r != null) {
				itemView.setBackgroundResource(R.drawable.listitem_bg_r);
				title.setTextColor(csl_r);
			}
		} else {
			if (csl_n != null) {
				itemView.setBackgroundResource(R.drawable.selector_bg);
				title.setTextColor(csl_n);
			}
		}
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		View bg = itemView.findViewById(R.id.item_img_bg);
		// The default image is set first so a reused row never shows an earlier item's picture
		// while the new one loads.
		iv.setImageDrawable(defaultimage);
		Log.i("cid.." + item.cid);
		// Icon paths of 10 characters or fewer are treated as missing, and the image frame is
		// hidden.
		if (icon != null && icon.trim().length() > 10) {
			bg.setVisibility(View.VISIBLE);
			if("tuijieretui".equals(item.cid)){//判断是否来自商城
				ShareApplication.mImageWorker.loadImage("http://mall.cms.example" + icon, iv);
			}else{
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
			}
		} else {
			bg.setVisibility(View.GONE);
		}
		return itemView;
	}
	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data result;
		// Only "tuijieretui" lists use the separate list endpoint. All other types go through the
		// base class fetch.
		if("tuijieretui".equals(oldtype)){//判断是否来自商城
			String url = "http://mall.cms.example/api_v2.php?action=list&sa=";
			result = com.ellavel.petsland_dog.dao.DataSource.getListDataByNet_url(url, oldtype, page,
					count, isfirst);
		}else{
			result = super.getDataFromNet(Url, oldtype, page,
					count, isfirst, parttype);
		}	
		return result;
	}
	
	@Override
	public View getListHeadview(Listitem item) {
		// The header view is inflated once and reused. Only its text, tag, size and image are
		// refreshed on each call.
		if (listhead == null) {
			listhead = LayoutInflater.from(context).inflate(
					R.layout.headlist, null);
		}
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		if("tuijieretui".equals(oldtype)){//判断是否来自商城
			ShareApplication.mImageWorker.loadImage("http://mall.cms.example" + item.icon, list_head_image);
		}else{
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, list_head_image);
		}
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		// Does nothing when no data has been loaded yet.
		if (list_adapter == null || list_adapter.datas == null)
			return;
		// The whole list is shared so the article screen can page through neighbouring items.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			// Subtracting the header count turns the list position into an index into the shared
			// data.
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			i.setClass(context, ArticleActivity.class);
			i.putExtra("type", oldtype);
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}
}
