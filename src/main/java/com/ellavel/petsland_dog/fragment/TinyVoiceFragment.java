/*
 * Shows a list whose row layout, data request and tap target all depend on oldtype. The "weibo"
 * type shows account rows from listitem_wb and opens WeiboActivity. Other types show article rows
 * from listitem_voice and open ArticleActivity. parttype is read back from the Bundle in
 * onCreateView and written in onSaveInstanceState. A parttype starting with "AbsFavoritesActivity"
 * turns on long-press deletion of favourites. onfindView fills csl_n, csl_r and headparam, which
 * getListItemview and getListHeadview read later, so it has to run before they do.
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
import com.ellavel.petsland_dog.ui.WeiboActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

public class TinyVoiceFragment extends ListFragment<Listitem> {
	ColorStateList csl_n, csl_r;
	Drawable defaultimage;
	private static final String KEY_CONTENT = "TinyVoiceFragment:parttype";
	View listhead;
	FrameLayout.LayoutParams headparam;
	/**
	 * Compared with oldtype to pick the account-row layout, the weibolist request and
	 * WeiboActivity on tap.
	 */
	String weibo = "weibo";

	/**
	 * Builds the fragment and hands type to init before returning it, so the type is set before
	 * any view exists.
	 */
	public static ListFragment<Listitem> newInstance(String type) {
		TinyVoiceFragment tf = new TinyVoiceFragment();
		tf.init(type);
		return tf;
	}

	/**
	 * The position is ignored, so every tab shares the same list_second_move indicator image.
	 */
	public View addSecondViewMoveItem(int position) {
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.list_second_move);
		return iv;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		setLayoutResource(R.layout.main_list2);
		// The saved value is only a fallback: a parttype that is already set wins over the Bundle.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under KEY_CONTENT so onCreateView can restore it when the fragment is recreated.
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
											// position - 1 treats the row as sitting one place
											// below its data index, so a long-press on position 3
											// removes datas index 2. The item is read before
											// removal so its nid is still available for the
											// delete.
											Listitem li = list_adapter.datas
													.get(position - 1);
											list_adapter.datas
													.remove(position - 1);
											list_adapter.notifyDataSetChanged();
											// The database row in listitemfa is deleted by nid
											// only after the on-screen list is updated, using a
											// parameterised nid=? selection.
											DBHelper.getDBHelper().delete_fav(
													"listitemfa", "nid=?",
													new String[] { li.nid });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										// Cancel needs no action because the dialog closes itself
										// on any button.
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
		// Header height keeps a 480:263 width-to-height ratio of the stored screen width. For a
		// 720 px screen, 720 * 263 / 480 = 394, since integer division drops the .5.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 263 / 480;
		headparam = new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		// Favorites lists keep the second-level bar off.
		setSecond(!parttype.startsWith("AbsFavoritesActivity"));
		// Here the second-level bar is fixed in place, while TrainListFragment lets it scroll.
		setsecond_Canscroll(false);
		// The base setup runs last, so the list flags and headparam set above are already in
		// place.
		super.onfindView(view);
	}

	public View addSecondViewItem(part section, int position) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(
				R.layout.second_text, null);
		System.out.println(section.part_name);
		v.setText(section.part_name);
		return v;
	}

	/**
	 * The previous tab returns to second_n and the current one turns white. Non-TextView views,
	 * such as the move indicator, are left as they are.
	 */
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
		if (weibo.equals(oldtype)) {
			// The root class tells the two row layouts apart. A recycled LinearLayout is swapped
			// for a fresh listitem_wb row, matching the RelativeLayout check in the other branch.
			if (itemView == null || (itemView instanceof LinearLayout)) {
				itemView = LayoutInflater.from(context).inflate(
						R.layout.listitem_wb, null);
			}
			TextView wb_name = (TextView) itemView.findViewById(R.id.wb_name);
			TextView list_wb_attention = (TextView) itemView
					.findViewById(R.id.list_wb_attention);
			TextView list_wb_fans = (TextView) itemView
					.findViewById(R.id.list_wb_fans);
			TextView list_wb_count = (TextView) itemView
					.findViewById(R.id.list_wb_count);
			TextView item_wb = (TextView) itemView.findViewById(R.id.item_wb);
			ImageView item_wb_img = (ImageView) itemView
					.findViewById(R.id.item_wb_img);
			View line = itemView.findViewById(R.id.line);

			// The generic Listitem fields carry account data here: author, u_date and other fill
			// the attention, fans and count views.
			wb_name.setText(item.title);
			list_wb_attention.setText(item.author);
			list_wb_fans.setText(item.u_date);
			list_wb_count.setText(item.other);
			item_wb.setText(item.des);
			String icon = item.icon;
			// Icons of ten characters or fewer after trimming count as absent. This branch loads
			// the icon as given, while the article branch prefixes Urls.main.
			if (icon != null && icon.trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(icon, item_wb_img);
			}
			if (list_adapter != null && list_adapter.datas != null) {
				// Only the last row hides its divider; with 5 items, position 4 has no line.
				if (position == list_adapter.datas.size() - 1) {
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (itemView == null || (itemView instanceof RelativeLayout)) {
				itemView = LayoutInflater.from(context).inflate(
						R.layout.listitem_voice, null);
			}
			TextView title = (TextView) itemView.findViewById(R.id.item_title);
			TextView content = (TextView) itemView.findViewById(R.id.item_des);
			String author_str = "";
			// zhuanlanlist rows put a prefix before the author and give the description one line.
			// Every other type shows the bare author and two lines.
			if ("zhuanlanlist".equals(oldtype)) {
				author_str = "作者:" + item.author;
				content.setLines(1);
			} else {
				author_str = item.author;
				content.setLines(2);
			}
			String des = item.des;
			// Only the literal text "null" is blanked; a real null des goes to setText unchanged.
			if (des != null && "null".equals(des)) {
				des = "";
			}
			TextView author = (TextView) itemView
					.findViewById(R.id.item_author);
			// With no author, the label is hidden and the description gets 15 px of top padding in
			// its place.
			if (item.author != null && !"".equals(item.author)) {
				author.setText(author_str);
				author.setVisibility(View.VISIBLE);
				content.setPadding(0, 0, 0, 0);
			} else {
				author.setVisibility(View.GONE);
				content.setPadding(0, 15, 0, 0);
			}
			content.setText(des);
			title.setText(item.title);
			// quotes are doubled so the mark cannot break out of the SQL literal
			if (DataSource.count("readitem", "nid='"
					+ String.valueOf(item.n_mark).replace("'", "''") + "'") > 0
					&& !parttype.startsWith("AbsFavoritesActivity")) {
				// Items found in readitem get the read background and colours. Favourites lists
				// always use the normal style, and the colour lists apply only once onfindView has
				// set them.
				if (csl_r != null) {
					itemView.setBackgroundResource(R.drawable.listitem_bg_r);
					title.setTextColor(csl_r);
					if (author != null) {
						author.setTextColor(csl_r);
					}
				}
			} else {
				if (csl_n != null) {
					itemView.setBackgroundResource(R.drawable.selector_bg);
					title.setTextColor(csl_n);
					if (author != null) {
						author.setTextColor(csl_n);
					}
				}
			}
			String icon = item.icon;
			ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
			View bg = itemView.findViewById(R.id.item_img_bg);
			// The default image is set first so a recycled row does not keep the previous row's
			// picture while the new one loads.
			iv.setImageDrawable(defaultimage);
			if (icon != null && icon.trim().length() > 10) {
				bg.setVisibility(View.VISIBLE);
				ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
			} else {
				bg.setVisibility(View.GONE);
			}
		}
		return itemView;
	}

	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		// The caller's Url is replaced before any branch reads it. The default and darenzhi
		// branches use the list endpoint, weibo uses weibolist, and zhuanlanlist uses the bare
		// action= prefix.
		Url = Urls.main + "/api_v2.php?action=list&sa=";
		if (weibo.equals(oldtype)) {
			Url = Urls.main + "/api_v2.php?action=weibolist&sa=";
			// The fully qualified name selects the app's own DataSource, not the imported one that
			// counts read items.
			return com.ellavel.petsland_dog.dao.DataSource
					.getListDataByNet_weibo(Url, oldtype, page, count, isfirst);
		} else if ("darenzhi".equals(oldtype)) {// author
			return com.ellavel.petsland_dog.dao.DataSource
					.getListDataByNet_author(Url, oldtype, page, count,
							isfirst);
		} else if ("zhuanlanlist".equals(oldtype)) {
			Url = Urls.main + "/api_v2.php?action=";
			return com.ellavel.petsland_dog.dao.DataSource
					.getListDataByNet_author(Url, oldtype, page, count,
							isfirst);
		} else {
			return super.getDataFromNet(Url, oldtype, page, count, isfirst,
					parttype);
		}

	}

	public View getListHeadview(Listitem item) {
		// One header view is inflated on first use and reused afterwards; each call overwrites its
		// text, tag, size and image. headparam must already be set by onfindView.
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
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		if (list_adapter != null && list_adapter.datas != null) {
			// The full current list is published before the activity starts, and the current_index
			// sent below indexes into this same list.
			ShareApplication.items = list_adapter.datas;
			Intent i = new Intent();
			if (item != null) {
				if (weibo.equals(oldtype)) {
					i.setClass(context, WeiboActivity.class);
					i.putExtra("title", item.title);
					i.putExtra("uid", item.nid);
				} else {
					// Header rows are subtracted so the index matches datas; with one header,
					// tapping position 3 sends current_index 2.
					i.putExtra("current_index", position
							- listview.getHeaderViewsCount());
					i.setClass(context, ArticleActivity.class);
					i.putExtra("type", oldtype);
					i.putExtra("item", item);
				}
				context.startActivity(i);
			}
		}
	}

}
