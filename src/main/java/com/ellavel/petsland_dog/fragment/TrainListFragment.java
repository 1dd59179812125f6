/*
 * Shows the training list, where each oldtype chooses its own row layout, data source and
 * destination screen. "zhuliugou" uses listitem_train_mainstreamdog and the app
 * DataSource.list_Fromnet, and opens CoverNavActivity. "yanjiushi" fetches its list and images
 * from a separate mall host. Other types use listitem and the base fetch. As in TinyVoiceFragment,
 * parttype is restored from and saved to the Bundle under KEY_CONTENT, and onfindView prepares
 * colours, header size and favourites long-press deletion. Here, though, the second-level bar can
 * scroll.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.ui.ArticleActivity;
import com.ellavel.petsland_dog.ui.CoverNavActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * 训宠详情列表
 * 
 */
public class TrainListFragment extends ListFragment<Listitem> {
	ColorStateList csl_n, csl_r;
	Drawable defaultimage;
	private static final String KEY_CONTENT = "TrainListFragment:parttype";
	View listhead;
	FrameLayout.LayoutParams headparam;

	/**
	 * Passes type to init before the fragment is returned, so the type is set before views are
	 * built.
	 */
	public static ListFragment<Listitem> newInstance(String type) {
		TrainListFragment tf = new TrainListFragment();
		tf.init(type);
		return tf;
	}

	public View addSecondViewMoveItem(int position) {
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.list_second_move);
		return iv;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		setLayoutResource(R.layout.main_list2);
		// The Bundle is read only when parttype is still null after construction.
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

	public void onfindView(View view) {
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		listview.setDivider(null);
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					new AlertDialog.Builder(context)
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// As in the voice list, position - 1 maps a list row
											// to its data index; the item is fetched first so its
											// nid survives the removal.
											Listitem li = list_adapter.datas
													.get(position - 1);
											list_adapter.datas
													.remove(position - 1);
											list_adapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete_fav(
													"listitemfa", "nid=?",
													new String[] { li.nid });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					// Consumed, so the row's tap does not also open it.
					return true;
				}
			});
			setSecond(false);
		}
		// The width-to-height ratio is 480:263; a 1080 px wide screen gives 1080 * 263 / 480 = 591
		// after truncation.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 263 / 480;
		headparam = new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		// Favorites lists keep the second-level bar off.
		setSecond(!parttype.startsWith("AbsFavoritesActivity"));
		setsecond_Canscroll(true);// 分栏是否可以滚动
		// The base setup runs after headparam and the bar flags are set.
		super.onfindView(view);
	}

	public View addSecondViewItem(part section, int position) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(
				R.layout.second_text, null);
		v.setText(section.part_name);
		return v;
	}

	public void onSecondChange(View current, View oldview, View move) {
		if (current instanceof TextView) {
			if (oldview != null)
				((TextView) oldview).setTextColor(getResources().getColor(
						R.color.second_n));
			((TextView) current).setTextColor(getResources()
					.getColor(R.color.white));
		}
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		// zhuliugou rows discard a recycled LinearLayout and other rows discard a recycled
		// RelativeLayout, so the two layouts are never rebound as each other.
		if ("zhuliugou".equals(oldtype)) {
			if (itemView == null || (itemView instanceof LinearLayout)) {
				itemView = LayoutInflater.from(context).inflate(
						R.layout.listitem_train_mainstreamdog, null);
			}
		} else {
			if (itemView == null || (itemView instanceof RelativeLayout)) {
				itemView = LayoutInflater.from(context).inflate(
						R.layout.listitem, null);
			}
		}

		// Both layouts must supply item_title, item_des, newsHead and item_img_bg, because these
		// shared lookups are used without null checks.
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.des;
		// Only the text "null" is cleared; a real null is passed on as is.
		if (des != null && "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		// quotes are doubled so the mark cannot break out of the SQL literal
		if (DataSource.count("readitem", "nid='"
				+ String.valueOf(item.n_mark).replace("'", "''") + "'") > 0
				&& !parttype.startsWith("AbsFavoritesActivity")) {
			// Read items change background and title colour only after onfindView has filled
			// csl_r. There is no author label to recolour here.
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
		// The default image is set first so a recycled row does not show the old picture while
		// loading.
		iv.setImageDrawable(defaultimage);
		// yanjiushi icons load from the mall host and others from Urls.main, matching where
		// getDataFromNet fetched each list.
		if (icon != null && icon.trim().length() > 10) {
			if ("yanjiushi".equals(oldtype)) {
				ShareApplication.mImageWorker.loadImage("http://mall.shop.example" + icon, iv);
			} else {
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
			}
			bg.setVisibility(View.VISIBLE);
		} else {
			bg.setVisibility(View.GONE);
		}
		return itemView;
	}

	public View getListHeadview(Listitem item) {
		// The single header view is created once and rebound on every call, so headparam must be
		// set by onfindView first.
		if (listhead == null) {
			listhead = LayoutInflater.from(context).inflate(R.layout.headlist,
					null);
		}
		final ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		final TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		if ("yanjiushi".equals(oldtype)) {

			ShareApplication.mImageWorker.loadImage("http://mall.shop.example" + item.icon, list_head_image);
		} else {
			ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, list_head_image);
		}
		return listhead;
	}

	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		// zhuliugou passes the caller's Url through unchanged, yanjiushi replaces it with the mall
		// list endpoint, and every other type falls back to the base fetch.
		if ("zhuliugou".equals(oldtype)) {
			return com.ellavel.petsland_dog.dao.DataSource.list_Fromnet(Url,
					oldtype, page, count, isfirst);

		} else if ("yanjiushi".equals(oldtype)) {// 表示商城中的宠物研究室
			Url = "http://mall.shop.example/api_v2.php?action=list&sa=";
			return com.ellavel.petsland_dog.dao.DataSource
					.getListDataByNet_url(Url, oldtype, page, count, isfirst);
		} else {
			return super.getDataFromNet(Url, oldtype, page, count, isfirst,
					parttype);
		}
	}

	@Override
	public void itemClick(Listitem item, int position) {
		if (list_adapter != null && list_adapter.datas != null) {
			// The whole list is shared before launching, and current_index indexes into it for
			// every type.
			ShareApplication.items = list_adapter.datas;
			Intent i = new Intent();
			if (item != null) {
				// Header rows are subtracted so the index matches datas; with one header, position
				// 4 becomes 3.
				i.putExtra("current_index", position
						- listview.getHeaderViewsCount());
				// zhuliugou items open CoverNavActivity and all others open ArticleActivity. Both
				// receive the same item, type and index extras.
				if ("zhuliugou".equals(oldtype)) {
					i.setClass(context, CoverNavActivity.class);
				} else {
					i.setClass(context, ArticleActivity.class);
				}
				i.putExtra("item", item);
				i.putExtra("type", oldtype);
				context.startActivity(i);
			}
		}
	}
}
