package com.ellavel.fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.petsland_dog.R;
import com.ellavel.view.PullToRefreshListView;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

/**
 * Base of the list screens. It inflates its layout (main_list unless the subclass names another),
 * shows the rows cached in the database first and then those of the server, both loaded on a worker
 * thread and handed to the UI through {@link #handler}. The header item of a page (Data.obj) becomes
 * a list header drawn by getListHeadview, the footer asks for the next page, pulling the list down
 * loads page 0 again, and with setSecond(true) a row of second-level tabs (the part_list rows of
 * parttype) switches the list between its parts. Rows are drawn by getListItemview and taps go to
 * itemClick with the ListView position.
 *
 * Handler codes: 0 empty list, 1 data ready (update()), 2 last page, 4 network error, 6 more pages,
 * 10004 bad reply or no data.
 */
public abstract class ListFragment<T> extends Fragment {
	/** Message data key of the list type a result belongs to; results of another type are dropped. */
	private static final String KEY_TYPE = "ListFragment:type";
	private static final String FAVORITES = "AbsFavoritesActivity";

	private static final int FOOTER_GONE = 0;
	private static final int FOOTER_MORE = 1;
	private static final int FOOTER_LOADING = 2;
	private static final int FOOTER_NODATA = 3;
	private static final int FOOTER_RETRY = 4;

	public Context context;
	public ListView listview;
	/** The list this fragment was made for (section, shop or article id, or a favourites table). */
	public String parttype;
	/** The type currently loaded: parttype, or the part_sa of the chosen second-level tab. */
	public String oldtype;
	public ListAdapter list_adapter;
	public View loading;
	/** Index of the last page loaded (0 = first). */
	public int page = 0;
	/** Page size. */
	public int count = 20;
	/** The last page handed to update(). */
	public Data data;
	public boolean isloading = false;
	/** Whether ads of the ad service are mixed into the list (adType, adkeyword). */
	public boolean hasADshow = false;
	public ClientShowAd cad;
	/** Ad slot type asked of the ad service for in-list ads. */
	public int adType = 0;
	public String adkeyword = "";
	public int main_layout = R.layout.main_list;

	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onMessage(msg);
		}
	};

	private View main_view;
	private TextView load_text;
	private View load_progress;
	private View footer;
	private View footer_body;
	private View footer_pb;
	private TextView footer_text;
	private int footerState = FOOTER_GONE;
	private FrameLayout headBox;
	/** Text for a list with no rows; 0: the default one (see setFooter). */
	private int notDataCoast = 0;

	private boolean second = false;
	private boolean second_canscroll = false;
	private List<part> parts;
	private View[] secondViews;
	private View[] moveViews;
	private int secondIndex = 0;
	private HorizontalScrollView secondScroll;

	public void init(String parttype) {
		this.parttype = parttype;
	}

	/** Turns the second-level tab row on or off (read when the view is built, in onfindView). */
	public void setSecond(boolean b) {
		second = b;
	}

	/** true: tabs keep their own width and the row scrolls; false: tabs share the row's width. */
	public void setsecond_Canscroll(boolean b) {
		second_canscroll = b;
	}

	public void setLayoutResource(int layoutId) {
		main_layout = layoutId;
	}

	/** The text shown when the list has no rows. */
	public void setNotDataCoast(int resId) {
		notDataCoast = resId;
		if (footerState == FOOTER_NODATA) {
			setFooter(FOOTER_NODATA);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		main_view = inflater.inflate(main_layout, container, false);
		listview = (ListView) main_view.findViewById(R.id.infomationlist);
		loading = main_view.findViewById(R.id.loading);
		load_text = (TextView) main_view.findViewById(R.id.load_text);
		load_progress = main_view.findViewById(R.id.processbar);
		// A new view starts empty; the rows are loaded again for it.
		footer = null;
		headBox = null;
		list_adapter = null;
		data = null;
		page = 0;
		parts = null;
		initfooter();
		// an empty adapter until rows come, so the footer (e.g. the no-data text) shows
		listview.setAdapter(new ListAdapter(new ArrayList<T>(), parttype));
		onfindView(main_view);
		addListener();
		if (parts != null && parts.size() > 0) {
			selectSecond(secondIndex < parts.size() ? secondIndex : 0, true);
		} else {
			initData(parttype);
		}
		return main_view;
	}

	/**
	 * Finds the views of the layout. The base builds the second-level tab row when setSecond(true)
	 * was called before it, and hides it otherwise.
	 */
	public void onfindView(View view) {
		View row = view.findViewById(R.id.second_layout);
		LinearLayout items = (LinearLayout) view.findViewById(R.id.second_items);
		LinearLayout moves = (LinearLayout) view.findViewById(R.id.move_items);
		if (row == null || items == null || moves == null) {
			return;
		}
		View scroll = view.findViewById(R.id.second_content);
		secondScroll = scroll instanceof HorizontalScrollView ? (HorizontalScrollView) scroll : null;
		parts = null;
		if (second) {
			try {
				parts = DBHelper.getDBHelper().select("part_list", part.class, "part_type=?",
						new String[] { String.valueOf(parttype) }, 0, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		items.removeAllViews();
		moves.removeAllViews();
		if (parts == null || parts.size() == 0) {
			parts = null;
			row.setVisibility(View.GONE);
			return;
		}
		int n = parts.size();
		secondViews = new View[n];
		moveViews = new View[n];
		for (int i = 0; i < n; i++) {
			final int index = i;
			View tab = addSecondViewItem(parts.get(i), i);
			if (tab instanceof TextView) {
				((TextView) tab).setGravity(Gravity.CENTER);
			}
			tab.setClickable(true);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectSecond(index, false);
				}
			});
			items.addView(tab, second_canscroll
					? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			View move = addSecondViewMoveItem(i);
			if (move == null) {
				// keeps the indicators lined up with the tabs
				move = new View(context);
			}
			move.setVisibility(View.INVISIBLE);
			moves.addView(move, second_canscroll
					? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			secondViews[i] = tab;
			moveViews[i] = move;
		}
		if (second_canscroll) {
			// Tabs that keep their own width are measured only once laid out; each indicator then
			// takes its tab's width.
			items.post(new Runnable() {
				@Override
				public void run() {
					if (secondViews == null || moveViews == null) {
						return;
					}
					for (int i = 0; i < secondViews.length; i++) {
						ViewGroup.LayoutParams lp = moveViews[i].getLayoutParams();
						lp.width = secondViews[i].getWidth();
						moveViews[i].setLayoutParams(lp);
					}
				}
			});
		}
		row.setVisibility(View.VISIBLE);
	}

	/** Shows second-level tab index and loads its part (first: the tab the view starts with). */
	private void selectSecond(int index, boolean first) {
		if (!first && index == secondIndex) {
			return;
		}
		View old = first ? null : secondViews[secondIndex];
		for (int i = 0; i < moveViews.length; i++) {
			moveViews[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
		secondIndex = index;
		onSecondChange(secondViews[index], old, moveViews[index]);
		if (second_canscroll && secondScroll != null) {
			View tab = secondViews[index];
			secondScroll.smoothScrollTo(tab.getLeft() - (secondScroll.getWidth() - tab.getWidth()) / 2, 0);
		}
		if (!first) {
			// the rows of the part left are not shown under the new tab
			clearAdapter();
			if (list_adapter != null) {
				list_adapter.notifyDataSetChanged();
			}
			removeHead();
			setFooter(FOOTER_GONE);
		}
		initData(parts.get(index).part_sa);
	}

	/** Sets the list's listeners: a tap goes to itemClick, a pull down loads the list again. */
	public void addListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// the refresh header and the footer carry no item
				if (item != null) {
					itemClick((T) item, position);
				}
			}
		});
		if (listview instanceof PullToRefreshListView) {
			((PullToRefreshListView) listview).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					initData(oldtype != null ? oldtype : parttype);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// rows opened meanwhile are drawn read now
		if (list_adapter != null) {
			list_adapter.notifyDataSetChanged();
		}
	}

	/** Loads page 0 of type: the cached rows first, then the server's. */
	public void initData(final String type) {
		oldtype = type;
		page = 0;
		isloading = true;
		if (listview != null) {
			listview.setTag(type);
		}
		if (rowCount() == 0) {
			showLoading();
		}
		if (footerState == FOOTER_RETRY) {
			setFooter(FOOTER_LOADING);
		}
		new Thread() {
			@Override
			public void run() {
				boolean cached = false;
				try {
					Data cache = getDataFromDB(type, 0, count);
					if (cache != null && cache.list != null && cache.list.size() > 0) {
						cached = true;
						sendData(type, cache, 0, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Data d = getDataFromNet(Urls.list_url, type, 0, count, true, parttype);
					if (d != null && d.list != null && d.list.size() > 0) {
						sendData(type, d, 0, true);
					} else if (!cached) {
						send(type, 0, 0);
					}
					onDataLoadComplete(d);
				} catch (Exception e) {
					onDataError(e);
					send(type, e instanceof JSONException ? 10004 : 4, 0);
				}
			}
		}.start();
	}

	/** Loads the page after the last one: from the cache when it holds a full page, else the server. */
	private void loadMore() {
		if (isloading || oldtype == null) {
			return;
		}
		isloading = true;
		setFooter(FOOTER_LOADING);
		final String type = oldtype;
		final int next = page + 1;
		new Thread() {
			@Override
			public void run() {
				try {
					Data d = null;
					try {
						d = getDataFromDB(type, next, count);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (d == null || d.list == null || d.list.size() < count) {
						d = getDataFromNet(Urls.list_url, type, next, count, false, parttype);
					}
					if (d != null && d.list != null && d.list.size() > 0) {
						sendData(type, d, next, false);
					} else {
						send(type, 2, next);
					}
					onDataLoadComplete(d);
				} catch (Exception e) {
					onDataError(e);
					send(type, e instanceof JSONException ? 10004 : 4, next);
				}
			}
		}.start();
	}

	private void sendData(String type, Data d, int p, boolean fresh) {
		Message m = handler.obtainMessage(1, fresh ? 1 : 0, p, d);
		m.getData().putString(KEY_TYPE, type);
		handler.sendMessage(m);
	}

	/** Sends code what for a load of page p of type. */
	private void send(String type, int what, int p) {
		Message m = handler.obtainMessage(what, p, 0);
		m.getData().putString(KEY_TYPE, type);
		handler.sendMessage(m);
	}

	private void onMessage(Message msg) {
		Bundle b = msg.peekData();
		String type = b == null ? null : b.getString(KEY_TYPE);
		if (type != null && !type.equals(oldtype)) {
			// a result of a type the list has left
			return;
		}
		if (listview == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			isloading = false;
			hideLoading();
			setFooter(FOOTER_NODATA);
			break;
		case 1:
			if (msg.obj instanceof Data) {
				data = (Data) msg.obj;
				page = msg.arg2;
				if (msg.arg1 == 1) {
					// page 0 replaces the rows shown
					list_adapter = null;
				}
			}
			update();
			break;
		case 2:
			isloading = false;
			// a failed first page keeps its retry footer until retried
			if (footerState != FOOTER_RETRY) {
				setFooter(rowCount() == 0 ? FOOTER_NODATA : FOOTER_GONE);
			}
			break;
		case 4:
			isloading = false;
			hideLoading();
			Utils.showToast(R.string.network_error);
			// arg1: the page that failed; the first page is retried, a later one asked again
			setFooter(msg.arg1 == 0 ? FOOTER_RETRY : FOOTER_MORE);
			break;
		case 6:
			isloading = false;
			if (footerState != FOOTER_RETRY) {
				setFooter(FOOTER_MORE);
			}
			break;
		case 10004:
			isloading = false;
			hideLoading();
			setFooter(rowCount() == 0 ? FOOTER_NODATA : FOOTER_MORE);
			break;
		}
	}

	/** Empties the rows of the adapter (the adapter stays, so it is told with notifyDataSetChanged). */
	public void clearAdapter() {
		if (list_adapter != null && list_adapter.datas != null) {
			list_adapter.datas.clear();
		}
	}

	/** Called on the loading thread when a load has ended: the pull-to-refresh header is closed. */
	public void onDataLoadComplete(Data data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listview instanceof PullToRefreshListView) {
					((PullToRefreshListView) listview).onRefreshComplete(oldtype);
				}
			}
		});
	}

	/** Called on the loading thread when a load failed: the pull-to-refresh header is closed. */
	public void onDataError(Exception e) {
		e.printStackTrace();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listview instanceof PullToRefreshListView) {
					((PullToRefreshListView) listview).onRefreshComplete(null);
				}
			}
		});
	}

	/**
	 * Shows data: a fresh adapter when list_adapter is null (with the page's header item as list
	 * header), else its rows are added; then tells whether more pages follow (2 or 6).
	 */
	public void update() {
		initfooter();
		hideLoading();
		if (data == null || data.list == null) {
			return;
		}
		listview.setTag(oldtype);
		if (list_adapter == null) {
			onUpdate();
			showHead(headOf(data.obj));
			list_adapter = new ListAdapter(data.list, parttype);
			if (hasADshow) {
				if (cad == null) {
					cad = new ClientShowAd();
				}
				cad.showAdFIXED(context, adType, list_adapter, adkeyword);
			}
			listview.setAdapter(list_adapter);
		} else {
			if (page == 0) {
				showHead(headOf(data.obj));
			}
			list_adapter.addDatas(data.list);
		}
		handler.sendEmptyMessage(data.list.size() < count ? 2 : 6);
	}

	/** Adds the "load more" footer to the list once (before the adapter is set). */
	public void initfooter() {
		if (footer != null || listview == null) {
			return;
		}
		footer = LayoutInflater.from(context).inflate(R.layout.footer, listview, false);
		footer_body = footer.findViewById(R.id.info);
		footer_pb = footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) footer.findViewById(R.id.footer_text);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footerState == FOOTER_MORE) {
					loadMore();
				} else if (footerState == FOOTER_RETRY) {
					// initData turns the retry footer into the loading one
					initData(oldtype != null ? oldtype : parttype);
				}
			}
		});
		listview.addFooterView(footer, null, false);
		setFooter(FOOTER_GONE);
	}

	/** Called before a fresh adapter is built: the header of the rows shown before goes. */
	public void onUpdate() {
		removeHead();
	}

	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		return com.ellavel.petsland_dog.dao.DataSource.list_Fromnet(url, oldtype, page, count, isfirst);
	}

	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		return com.ellavel.petsland_dog.dao.DataSource.list_fromDB(oldtype, page, count);
	}

	/** The indicator under second-level tab index. */
	public View addSecondViewMoveItem(int index) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.list_second_move);
		return iv;
	}

	/** One second-level tab, showing the part's name. */
	public View addSecondViewItem(part p, int index) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	/** Marks the chosen tab (white text) and unmarks the one left. */
	public void onSecondChange(View current, View old, View move) {
		if (old instanceof TextView) {
			((TextView) old).setTextColor(getResources().getColor(R.color.second_n));
		}
		if (current instanceof TextView) {
			((TextView) current).setTextColor(getResources().getColor(R.color.white));
		}
	}

	public abstract View getListItemview(View convertView, T item, int index);

	public abstract View getListHeadview(T item);

	public abstract void itemClick(T item, int index);

	/** The header item of a page: Data.obj, or the first of a list of them. */
	private Object headOf(Object obj) {
		if (obj instanceof List) {
			List<?> heads = (List<?>) obj;
			return heads.isEmpty() ? null : heads.get(0);
		}
		return obj;
	}

	@SuppressWarnings("unchecked")
	private void showHead(Object item) {
		removeHead();
		if (item == null) {
			return;
		}
		View v = getListHeadview((T) item);
		if (v == null) {
			return;
		}
		// subclasses keep one header view; it may still sit in the box of an earlier list
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		headBox = new FrameLayout(context);
		headBox.addView(v);
		listview.addHeaderView(headBox, item, true);
	}

	private void removeHead() {
		if (headBox != null) {
			listview.removeHeaderView(headBox);
			headBox.removeAllViews();
			headBox = null;
		}
	}

	/** Rows shown, not counting header items kept among them (ishead "true"). */
	private int rowCount() {
		if (list_adapter == null || list_adapter.datas == null) {
			return 0;
		}
		int n = 0;
		for (Object o : list_adapter.datas) {
			if (!isHeadRow(o)) {
				n++;
			}
		}
		return n;
	}

	/** Whether a row is a header item: its ishead is "true". */
	private static boolean isHeadRow(Object o) {
		if (!(o instanceof Listitem)) {
			return false;
		}
		try {
			// the row's own class may declare an ishead hiding Listitem's (CommentItem does)
			return "true".equals(o.getClass().getField("ishead").get(o));
		} catch (Exception e) {
			return "true".equals(((Listitem) o).ishead);
		}
	}

	private void showLoading() {
		if (loading == null) {
			return;
		}
		loading.setVisibility(View.VISIBLE);
		if (load_progress != null) {
			load_progress.setVisibility(View.VISIBLE);
		}
		if (load_text != null) {
			load_text.setText(R.string.loading);
		}
	}

	private void hideLoading() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	private void setFooter(int state) {
		footerState = state;
		if (footer == null) {
			return;
		}
		if (state == FOOTER_GONE) {
			footer_body.setVisibility(View.GONE);
			return;
		}
		footer_body.setVisibility(View.VISIBLE);
		footer_pb.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case FOOTER_MORE:
			footer_text.setText(R.string.loading_n);
			break;
		case FOOTER_LOADING:
			footer_text.setText(R.string.loading);
			break;
		case FOOTER_NODATA:
			if (notDataCoast != 0) {
				footer_text.setText(notDataCoast);
			} else if (parttype != null && parttype.startsWith(FAVORITES)) {
				footer_text.setText(R.string.no_data_fav);
			} else {
				footer_text.setText(R.string.no_data);
			}
			break;
		default:
			footer_text.setText(R.string.loadAgain);
			break;
		}
	}

	/** The rows of the list, each drawn by getListItemview. */
	public class ListAdapter extends BaseAdapter {
		public List<T> datas;
		/** The list type the rows belong to. */
		final String parttype;

		public ListAdapter(List<T> datas, String parttype) {
			this.datas = datas != null ? datas : new ArrayList<T>();
			this.parttype = parttype;
		}

		public void addDatas(List<T> more) {
			if (more != null) {
				datas.addAll(more);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getListItemview(convertView, datas.get(position), position);
		}
	}
}
