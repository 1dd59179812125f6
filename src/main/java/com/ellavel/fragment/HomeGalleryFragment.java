package com.ellavel.fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.petsland_dog.R;
import com.ellavel.view.PullToRefreshListView;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

/**
 * The home headline list: the first {@link #length} items of the home list in a gallery at the top,
 * the others as rows below it. The cached home rows (listitemhome) are shown first, then the
 * server's (getHomeDataByNet, url {@code Urls.main + "/api_v2.php?action=home"}); the footer loads
 * the next page and pulling the list down loads page 0 again. A tap on a gallery page or a row calls
 * the ItemClick with the item, its index in the whole list and the whole list.
 */
public abstract class HomeGalleryFragment extends Fragment {

	/** Told of a tap on a headline: the item, its index in items and all items loaded. */
	public interface ItemClick {
		void itemClick(Listitem li, int index, List items);
	}

	public Context context;
	/** How many of the first items go into the gallery. */
	public int length = 5;
	/** Page size of the home list. */
	private static final int PAGE_SIZE = 20;
	/** The list type under which the home list's refresh time is kept. */
	private static final String HOME = "home";

	private ItemClick mItemClick;
	private String dburl = Urls.main + "/api_v2.php?action=home";
	private ListView listview;
	private View loading;
	private View headView;
	private Gallery gallery;
	private View footer;
	private View footer_body;
	private View footer_pb;
	private TextView footer_text;
	private boolean canLoadMore = false;
	private boolean isloading = false;
	private int page = 0;
	/** Every item loaded, the gallery's first. */
	private ArrayList<Listitem> items = new ArrayList<Listitem>();
	private GalleryAdapter galleryAdapter;
	private RowAdapter rowAdapter;
	private ColorStateList csl_r, csl_n;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (listview == null) {
				return;
			}
			switch (msg.what) {
			case 1:
			case 3:
				// 1: the server's rows, 3: the cached ones; arg1: their page, arg2: 1 when they
				// replace the rows shown
				if (msg.arg2 == 1) {
					items.clear();
				}
				List<Listitem> rows = (List<Listitem>) msg.obj;
				items.addAll(rows);
				page = msg.arg1;
				canLoadMore = rows.size() >= PAGE_SIZE;
				show();
				endLoad(msg.what == 1 ? HOME : null);
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				endLoad(null);
				break;
			case 10004:
				endLoad(null);
				break;
			}
		}
	};

	public void setItemClick(ItemClick ic) {
		mItemClick = ic;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mItemClick == null && getActivity() instanceof ItemClick) {
			mItemClick = (ItemClick) getActivity();
		}
		View view = inflater.inflate(R.layout.main_list, container, false);
		initListFragment(getActivity(), view);
		return view;
	}

	/** Builds the list in main_view (gallery header, footer, listeners) and loads page 0. */
	public void initListFragment(Activity activity, View main_view) {
		context = activity;
		csl_r = activity.getResources().getColorStateList(R.color.list_item_r);
		csl_n = activity.getResources().getColorStateList(R.color.list_item_title_n);
		listview = (ListView) main_view.findViewById(R.id.infomationlist);
		loading = main_view.findViewById(R.id.loading);
		listview.setDivider(null);
		listview.setTag(HOME);

		headView = LayoutInflater.from(activity).inflate(R.layout.home_gallery, listview, false);
		gallery = (Gallery) headView.findViewById(R.id.top_Gallery);
		galleryAdapter = new GalleryAdapter();
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				click(position);
			}
		});
		listview.addHeaderView(headView, null, false);

		footer = LayoutInflater.from(activity).inflate(R.layout.footer, listview, false);
		footer_body = footer.findViewById(R.id.info);
		footer_pb = footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) footer.findViewById(R.id.footer_text);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canLoadMore && !isloading) {
					load(page + 1, false);
				} else if (items.isEmpty() && !isloading) {
					load(0, false);
				}
			}
		});
		listview.addFooterView(footer, null, false);

		rowAdapter = new RowAdapter();
		listview.setAdapter(rowAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item != null) {
					click(items.indexOf(item));
				}
			}
		});
		if (listview instanceof PullToRefreshListView) {
			((PullToRefreshListView) listview).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					load(0, false);
				}
			});
		}
		items.clear();
		page = 0;
		show();
		load(0, true);
	}

	public abstract Data getHomeDataByNet(String url, int page, int size, boolean isfirst, int adsize) throws Exception;

	/** Sizes a gallery image; by default it spans the width and keeps its own aspect ratio. */
	public void setLayoutParams(ImageView img) {
		img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		img.setAdjustViewBounds(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// rows opened meanwhile are drawn read now
		if (rowAdapter != null) {
			rowAdapter.notifyDataSetChanged();
		}
	}

	/** Loads page p on a worker thread; page 0 shows the cached home rows first when cache is set. */
	private void load(final int p, final boolean cache) {
		isloading = true;
		setFooter(true, R.string.loading);
		if (items.isEmpty() && loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
		new Thread() {
			@Override
			public void run() {
				if (cache) {
					try {
						List<?> rows = DBHelper.getDBHelper().select("listitemhome", Listitem.class, null, 0, PAGE_SIZE);
						if (rows != null && rows.size() > 0) {
							handler.sendMessage(handler.obtainMessage(3, 0, 1, rows));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					Data d = getHomeDataByNet(dburl, p, PAGE_SIZE, p == 0, 0);
					if (d != null && d.list != null && d.list.size() > 0) {
						handler.sendMessage(handler.obtainMessage(1, p, p == 0 ? 1 : 0, d.list));
					} else {
						handler.sendEmptyMessage(10004);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(e instanceof JSONException ? 10004 : 4);
				}
			}
		}.start();
	}

	/** Draws items: the first length in the gallery, the rest as rows. */
	private void show() {
		galleryAdapter.notifyDataSetChanged();
		rowAdapter.notifyDataSetChanged();
		headView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		gallery.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** Ends a load; refreshed is the list type whose rows came from the server, else null. */
	private void endLoad(String refreshed) {
		isloading = false;
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
		if (listview instanceof PullToRefreshListView) {
			((PullToRefreshListView) listview).onRefreshComplete(refreshed);
		}
		if (items.isEmpty()) {
			setFooter(true, R.string.no_data);
		} else {
			setFooter(canLoadMore, R.string.loading_n);
		}
	}

	private void setFooter(boolean visible, int text) {
		footer_body.setVisibility(visible ? View.VISIBLE : View.GONE);
		footer_pb.setVisibility(text == R.string.loading ? View.VISIBLE : View.GONE);
		footer_text.setText(text);
	}

	private int galleryCount() {
		return Math.min(length, items.size());
	}

	private void click(int index) {
		if (mItemClick != null && index >= 0 && index < items.size()) {
			mItemClick.itemClick(items.get(index), index, items);
		}
	}

	/** The gallery pages: image, title and one dot per page with this page's dot lit. */
	private class GalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return galleryCount();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.home_item, parent, false);
			}
			Listitem li = items.get(position);
			ImageView img = (ImageView) v.findViewById(R.id.home_item_image);
			setLayoutParams(img);
			img.setImageDrawable(null);
			if (li.icon != null && li.icon.trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(Urls.main + li.icon, img);
			}
			((TextView) v.findViewById(R.id.head_item_title)).setText(li.title);
			LinearLayout dots = (LinearLayout) v.findViewById(R.id.yuandian);
			dots.removeAllViews();
			int n = galleryCount();
			int gap = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
			for (int i = 0; i < n; i++) {
				ImageView dot = new ImageView(context);
				dot.setImageResource(i == position ? R.drawable.load_h : R.drawable.load_n);
				dot.setPadding(gap, 0, gap, 0);
				dots.addView(dot);
			}
			return v;
		}
	}

	/** The rows after the gallery's items. */
	private class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Math.max(0, items.size() - galleryCount());
		}

		@Override
		public Object getItem(int position) {
			return items.get(position + galleryCount());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.listitem, parent, false);
			}
			Listitem li = items.get(position + galleryCount());
			TextView title = (TextView) v.findViewById(R.id.item_title);
			TextView des = (TextView) v.findViewById(R.id.item_des);
			title.setText(li.title);
			des.setText(li.des == null || "null".equals(li.des) ? "" : li.des);
			boolean read = DatabaseUtils.queryNumEntries(DBHelper.getDBHelper().getReadableDatabase(), "readitem",
					"nid=?", new String[] { String.valueOf(li.n_mark) }) > 0;
			v.setBackgroundResource(read ? R.drawable.listitem_bg_r : R.drawable.selector_bg);
			title.setTextColor(read ? csl_r : csl_n);
			ImageView iv = (ImageView) v.findViewById(R.id.newsHead);
			View bg = v.findViewById(R.id.item_img_bg);
			iv.setImageDrawable(null);
			if (li.icon != null && li.icon.trim().length() > 10) {
				bg.setVisibility(View.VISIBLE);
				ShareApplication.mImageWorker.loadImage(Urls.main + li.icon, iv);
			} else {
				bg.setVisibility(View.GONE);
			}
			return v;
		}
	}
}
