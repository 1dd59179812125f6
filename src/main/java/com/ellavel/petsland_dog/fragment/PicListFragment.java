/*
 * Shows one category of picture items as a two-column staggered grid built inside the footer view
 * of a pull-to-refresh list. A background thread in init reads the cached first page from the
 * database, then fetches page 0 from the network, which replaces that category's cache. Results
 * reach the UI thread as handler message codes; the handler points allpics at data.list and calls
 * addItemLayout, which deals items alternately into the column layouts through addView. A footer
 * click runs loadMore, which appends the next page to that same list. A pull gesture runs
 * GetDataTask, which resets the counters and rebuilds the columns. Both threads share data,
 * allpics, mPageIndex, mLoadIndex and isLoading.
 */
package com.ellavel.petsland_dog.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.PicItem;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.petsland_dog.ui.ImageDetailActivity;
import com.ellavel.view.PullToRefreshListView;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicListFragment extends Fragment {
	private static final String TAG = "PicListFragment";
	private static final String KEY_CONTENT = "PicListFragment:type";
	private int mColumnCount = 2;
	private ArrayList<LinearLayout> mColumnLayout;
	private LinearLayout mContainer;
	private LinearLayout mScrollContainer;
	private int mPageIndex = 0;
	private int mPageItemCount = 16;
	private int mLoadIndex = 0;
	private View footer;
	private DisplayMetrics mDisplayMetrics;
	private int mColumnWidth;
	private Data data = null;
	private LinearLayout loadingLayout;
	private View mLoading;
	private View mWaterScrollView;
	private boolean isLoading = false;
	private TextView tvLoading;
	private ProgressBar progressbar;
	private Context mContext;
	private ListView listview;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	public List<PicItem> allpics;
	private String type; //类型
	/**
	 * Runs on the thread that created the fragment and turns background results into views: 1
	 * draws an appended page, 9 draws the current page, 999 first clears and rebuilds the columns,
	 * 4 and 10004 report errors, and 10006 hides the load-more footer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				allpics = data.list;
				addItemLayout(mPageIndex, mPageItemCount);
				break;
			case 4:
				Utils.showToast(R.string.network_error);
				break;
			case 999:
				mScrollContainer.removeAllViews();
				mColumnLayout = new ArrayList<LinearLayout>();
				initColumn();
				allpics = data.list;
				// A first page shorter than a full page (16) means there is nothing more to fetch,
				// so the load-more footer is hidden.
				if (data.list.size() < mPageItemCount)
					loadingLayout.setVisibility(View.GONE);
				else
					loadingLayout.setVisibility(View.VISIBLE);
				addItemLayout(mPageIndex, mPageItemCount);
				break;
			case 9:// 加载完毕
				allpics = data.list;
				if (data.list.size() < mPageItemCount)
					loadingLayout.setVisibility(View.GONE);
				else
					loadingLayout.setVisibility(View.VISIBLE);
				addItemLayout(mPageIndex, mPageItemCount);
				break;
			// The toast appears only while nothing is shown yet; there is no break, so control
			// falls through to 10006 and the footer is hidden too.
			case 10004:
				if (allpics == null || allpics.size() <= 0) {
					if (msg.obj != null) {
						Utils.showToast(msg.obj.toString());
					} else {
						Utils.showToast(R.string.no_data);
					}
				}
			case 10006: // 没有更多
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
					}
				});
				break;
			}
			// Runs after every message: with items the list fills its parent; with none it is
			// sized from the stored phone width and the stored height less 210.
			if (allpics != null && allpics.size() > 0) {
				listview.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				listview.setLayoutParams(new RelativeLayout.LayoutParams(
						PerfHelper.getIntData(PerfHelper.phone_w),
						PerfHelper.getIntData(PerfHelper.phone_h) - 210));
			}
		}
	};

	public PicListFragment() {
		
	}

	/**
	 * The category key picks the local table, the request URL and the cache rows; it is saved by
	 * onSaveInstanceState.
	 */
	public PicListFragment(String type) {
		this.type = type;
	}

	public static PicListFragment newInstance(String type) {
		final PicListFragment f = new PicListFragment(type);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The saved type is used only when no type came through the constructor.
		if ((type == null)
				&& (savedInstanceState != null && savedInstanceState
						.containsKey(KEY_CONTENT))) {
			type = savedInstanceState.getString(KEY_CONTENT);
		}
		// The inflated view is kept across view recreation, so init and the first load run only
		// once per instance.
		if (mWaterScrollView == null) {
			init();
			mContainer = new LinearLayout(mContext);
			mWaterScrollView = inflater.inflate(R.layout.fragment_funny, null);
			initLayout();
		} else {
			// Removing the children of the old wrapper detaches the kept view, since a view with a
			// parent cannot be added to the new wrapper.
			mContainer.removeAllViews();
			mContainer = new LinearLayout(mContext);
		}
		mContainer.addView(mWaterScrollView);
		return mContainer;
	}

	private void init(){
		mContext = getActivity();
		mColumnLayout = new ArrayList<LinearLayout>();
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		// Column width is half the screen width, e.g. 1080 px gives 540 px.
		mColumnWidth = mDisplayMetrics.widthPixels / mColumnCount;
		mPageIndex = 0;
		mLoadIndex = 0;
		new Thread() {
			@Override
			public void run() {
				try {
					if (!Utils.isNetworkAvailable(mContext)) {
						JsonDao.parsetype3(type);
					}
					// The cached page is shown first (message 9) so something appears before the
					// network answers.
					data = DataSource.getPicListDataByDB("listitempic", type,
							mPageIndex, mPageItemCount, PicItem.class);
					if (data != null && data.list != null && data.list.size() > 0) {
						handler.sendEmptyMessage(9);
					}
					// isfirstload true lets getJsonPic delete this category's cached rows before
					// it stores the new page.
					Data temp = getPicListByNet(Urls.draw_list, type, 0,
							mPageItemCount,true);
					if (temp != null) {
						if (temp.list != null && temp.list.size() > 0) {
							data = temp;
							// These runnables are queued on the same handler before message 9, so
							// the columns are empty and the counters reset when it draws.
							for (int i = 0; i < mColumnCount; i++) {
								final int j = i;
								handler.post(new Runnable() {
									public void run() {
										mColumnLayout.get(j).removeAllViews();
									}
								});
							}
							// addItemLayout uses mLoadIndex as a 1-based position in allpics, so it
							// restarts at 0 whenever page 0 is drawn again; set on the thread that
							// draws, before message 9.
							handler.post(new Runnable() {
								public void run() {
									mLoadIndex = 0;
									mPageIndex = 0;
								}
							});
							handler.sendEmptyMessage(9);
							return;
						}
						// Reached when the network page is null or empty; message 10004 shows a
						// toast only if nothing is shown yet.
						handler.sendEmptyMessage(10004);
					} else {
						handler.sendEmptyMessage(10004);
					}
				} catch (Exception e) {
					// A JSONException, including the one getJsonPic throws for a code 0 reply,
					// carries its text into the toast; any other error shows the network-error
					// toast.
					if (e instanceof JSONException) {
						Message msg = new Message();
						msg.what = 10004;
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(4);
					}
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void initLayout() {
		listview = (PullToRefreshListView) mWaterScrollView
				.findViewById(R.id.infomationlist);
		listview.setTag(type);
		listview.setDivider(null);
		// The footer holds the column container and the load-more row, so the whole grid scrolls
		// as the list's footer while the list has no adapter.
		footer = LayoutInflater
				.from(mContext)
				.inflate(R.layout.yanjie_list_content,
						null);
		mScrollContainer = (LinearLayout) footer.findViewById(R.id.container);
		mLoading = mWaterScrollView.findViewById(R.id.loading);
		progressbar = (ProgressBar) mWaterScrollView
				.findViewById(R.id.processbar);
		tvLoading = (TextView) mWaterScrollView.findViewById(R.id.loading_text);
		loadingLayout = (LinearLayout) footer.findViewById(R.id.loading_layout);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
		mFooterText = (TextView) footer.findViewById(R.id.footer_text);
		loadingLayout.setOnClickListener(mListener);
		initColumn();
		listview.addFooterView(footer);
		((PullToRefreshListView) listview)
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetDataTask().execute((Void[]) null);
					}
				});
		// Stretches the loading text over most of the stored screen height, less 240.
		int height = PerfHelper.getIntData(PerfHelper.phone_h) - 240;
		tvLoading.setHeight(height);

		// Tapping the loading text retries the first load; clickability is turned off so repeated
		// taps don't start more threads.
		tvLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvLoading.setClickable(false);
				tvLoading.setText(R.string.loading);
				progressbar.setVisibility(View.VISIBLE);
				init();
				// init starts an empty column list; the columns are built again for it.
				mScrollContainer.removeAllViews();
				initColumn();
			}
		});
	}
	/**
	 * isLoading keeps a second tap from starting a parallel page load while one is running.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isLoading) {
				isLoading = true;
				// The page is counted before loading; loadMore rolls it back by one if the load
				// throws.
				mPageIndex++;
				mFooterText.setText(mContext.getResources().getString(R.string.loading));
				mFooterProgress.setVisibility(View.VISIBLE);
				loadMore();
			}
		}
	};

	private void loadMore() {
		// Page 0 is already drawn, so a load-more never asks for it again.
		if (mPageIndex == 0) {
			mPageIndex++;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					Data data = DataSource.getPicListDataByDB("listitempic",
							type, mPageIndex, mPageItemCount,PicItem.class);
					// The network is asked only when the cache holds less than a full page, with
					// isfirstload false so cached rows are kept.
					if (data == null || data.list.size() < mPageItemCount) {
						// 从网上取
						if (Utils.isNetworkAvailable(getActivity())) {
							data = getPicListByNet(Urls.draw_list, type, mPageIndex,
									mPageItemCount,false);
						}
					}
					if (data != null && data.list != null
							&& data.list.size() > 0) {
						// A short page is the last one, so the load-more row is hidden.
						if (data.list.size() < mPageItemCount) {
							handler.post(new Runnable() {
								public void run() {
									loadingLayout.setVisibility(View.GONE);
								}
							});
						}
						// This list is the same list allpics points to, so message 1 draws only
						// the new page. It grows on the UI thread, which reads it.
						final Data more = data;
						handler.post(new Runnable() {
							public void run() {
								PicListFragment.this.data.list.addAll(more.list);
								handler.sendEmptyMessage(1);
							}
						});
					} else {
						// No items at all also ends paging.
						handler.post(new Runnable() {
							public void run() {
								loadingLayout.setVisibility(View.GONE);
							}
						});
					}
					// Written from the worker thread; it is cleared on both the success and the
					// failure path.
					isLoading = false;
				} catch (Exception e) {
					isLoading = false;
					mPageIndex = mPageIndex - 1;
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(10006);
					} else {
						handler.sendEmptyMessage(4);
					}
					e.printStackTrace();
				}
				// Runs after success and failure alike, putting the footer back to its idle text
				// with no spinner.
				handler.post(new Runnable() {
					public void run() {
						mFooterText.setText(mContext.getResources().getString(R.string.loading_n));
						mFooterProgress.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	/**
	 * Gap example: at a stored width of 720, items are 222*720/480 = 333 px wide and the gap is
	 * (720 - 666) / 3 = 18, so column 0 gets 23 px of left padding and column 1 gets 11.
	 */
	private void initColumn() {
		for (int i = 0; i < mColumnCount; i++) {
			LinearLayout temp = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mColumnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			int w = PerfHelper.getIntData(PerfHelper.phone_w);
			int padding = (w - mColumnCount * 222 * w / 480)
					/ (mColumnCount * 2 - 1);
			if (i % mColumnCount == 0) {
				temp.setPadding(padding + 5, 0, 0, 0);
			} else {
				temp.setPadding(padding / 2 + 2, 0, 0, 0);
			}
			temp.setOrientation(LinearLayout.VERTICAL);
			temp.setLayoutParams(params);
			mColumnLayout.add(temp);
			mScrollContainer.addView(temp);
		}
	}

	/**
	 * Precondition: mLoadIndex equals page*count, because addView takes mLoadIndex as the 1-based
	 * position in allpics. Example: page 1 of 32 items draws i = 16..31, placing position 17 in
	 * column 0, row 9, position 18 in column 1, row 9, and so on.
	 */
	private void addItemLayout(int page, int count) {
		int i = page * count;
		int index = i % mColumnCount;
		int dataSize = allpics.size();
		// The bound uses mPageIndex rather than page; every caller passes mPageIndex, so the two
		// agree.
		while (i < mPageItemCount * (mPageIndex + 1) && i < dataSize) {
			mLoadIndex++;
			if (index >= mColumnCount) {
				index = 0;
			}
			addView(index, (int) Math.ceil((double) mLoadIndex / mColumnCount),
					mLoadIndex);
			i++;
			index++;
		}
		// A redraw of page 0 sets the list's adapter to null, so only the footer grid is shown.
		if (page == 0) {
			mScrollContainer.invalidate();
			footer.invalidate();
			adapter = null;
			listview.setAdapter(adapter);
			listview.invalidate();
		} 
	}
	/**
	 * Builds one grid cell for allpics[id - 1] and appends it to the given column; row only picks
	 * the placeholder and height.
	 */
	private void addView(int column,int row,int id) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.fragment_funny_item, null);
		ImageView view = (ImageView) layout.findViewById(R.id.draw_image_item);// 背景
		ImageView view_kk = (ImageView) layout.findViewById(R.id.draw_image_kk);// 背景尺寸
		PicItem item = allpics.get(id - 1);
		FrameLayout pic_layout = (FrameLayout) layout.findViewById(R.id.pic_layout);
		// The 0-based index in the tag is what the click listener uses to find the item.
		pic_layout.setTag(id - 1);
		pic_layout.setOnClickListener(listener);

		int picHeight = getMyHeight(column, row,
				PerfHelper.getIntData(PerfHelper.phone_w), view, view_kk);
		pic_layout.setLayoutParams(new LinearLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w) * 222 / 480,
				picHeight));
		// Items of the two shop categories load their icon from the shop host; all others load it
		// from Urls.main.
		String url = Urls.main;
		if ("chaoliugouwu".equals(item.cid) || "gouxinggouxiu".equals(item.cid)) {
			url = "http://mall.shop.example";
		}
		ShareApplication.mImageWorker.loadImage(url + allpics.get(id - 1).icon,
				view);
		TextView tv = (TextView) layout.findViewById(R.id.draw_text_title);
		// Titles of items with a row in readitem take the read colour.
		if (DataSource.count("readitem", nidClause(item.n_mark)) > 0) {
			tv.setTextColor(mContext.getResources().getColor(
					R.color.list_item_r));
		} else {
			tv.setTextColor(mContext.getResources().getColor(
					R.color.list_title_n));
		}
		tv.setText(item.title);
		tv.setTag(id - 1);
		tv.setOnClickListener(listener);
		mColumnLayout.get(column).addView(layout);
	}
	
	/**
	 * Quotes the mark as an SQL string literal, so quotes in it cannot end the clause; a null mark
	 * becomes the text "null".
	 */
	private static String nidClause(String mark) {
		return "nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(mark));
	}

	/**
	 * 高度
	 * @param column
	 * @param row
	 * @param w
	 * @param view
	 * @param view_kk
	 * @return
	 */
	public int getMyHeight(int column,int row,int w,ImageView view,ImageView view_kk){
		int h = 0;
		try {
			// Heights alternate by row parity: column 0 gives 259 on odd rows and 169 on even
			// rows, column 1 gives 192 and 237. Over two rows that is 428 against 429, so the
			// columns stay close in length.
			int u = row % 2;
			Resources res = mContext.getResources();
			if (column == 0) {
				if (u == 0) {
					view.setBackgroundDrawable(res.getDrawable(
							R.drawable.list_pic_default_3));
					view_kk.setBackgroundDrawable(res.getDrawable(
							R.drawable.list_pic_bg_3));
					h = 169;
				} else if (u == 1) {
					view.setBackgroundDrawable(res.getDrawable(
							R.drawable.list_pic_default_1));
					view_kk.setBackgroundDrawable(res.getDrawable(
							R.drawable.list_pic_bg_1));
					h = 259;
				}
			} else {
				if (u == 0) {
					view.setBackgroundDrawable(res.getDrawable(
							R.drawable.list_pic_default_4));
					view_kk.setBackgroundDrawable(res.getDrawable(
							R.drawable.list_pic_bg_4));
					h = 237;
				} else if (u == 1) {
					view.setBackgroundDrawable(res.getDrawable(
							R.drawable.list_pic_default_2));
					view_kk.setBackgroundDrawable(res.getDrawable(
							R.drawable.list_pic_bg_2));
					h = 192;
				}
			}
			// Base heights are for a 480-wide screen; at 720, 259 becomes 259*720/480 = 388 after
			// integer division. If a drawable lookup throws, 0 is returned.
			h = (h * w) / 480;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return h;
	}
	
	/**
	 * 获取数据
	 * @param url
	 * @param type
	 * @param page
	 * @param length
	 * @return
	 * @throws Exception
	 */
	public static Data getPicListByNet(String url, String type, int page,
			int length,boolean isfirstload) throws Exception {
		Data data;
		// Favourites types are read from the local table named by the rest of the string, with
		// page and length passed to the select and no network call.
		if (type.startsWith("AbsFavoritesActivity")) {
			DBHelper db = DBHelper.getDBHelper();
			ArrayList al = db.select(type.replace(
					"AbsFavoritesActivity", ""),
					PicItem.class, null, page, length);
			data = new Data();
			data.list = al;
		} else {
			String urls = null;
			if ("chaoliugouwu".equals(type) || "gouxinggouxiu".equals(type)) {
				// The offset counts items, not pages: page 2 with length 16 asks for offset 32,
				// count 16.
				urls = "http://mall.shop.example/api_v2.php?action=list&sa="
						+ type + "&offset=" + page * length + "&count=" + length;
			} else {
				urls = url + type + "&offset=" + page * length + "&count="
						+ length;
			}
			data = getJsonPic(urls, type,isfirstload);
		}
		return data;
	}

	/**
	 * json解析数据
	 * @param url
	 * @param cid
	 * @return
	 * @throws Exception
	 */
	public static Data getJsonPic(String url, String cid,boolean isfirstload) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Fetched with an empty parameter list; a reply that is not JSON or has no "list" array
		// throws JSONException.
		String strs = ClientInfo.getinfo(url, param);
		JSONObject obj1 = new JSONObject(strs);
		// A reply whose "code" is 0 becomes a JSONException carrying its "msg", which callers show
		// as a toast.
		if (obj1.has("code") && obj1.getInt("code") == 0) {
			throw new JSONException(obj1.getString("msg"));
		}
		JSONArray json = obj1.getJSONArray("list");
		ArrayList al = new ArrayList();
		int count = json.length();
		Data d = new Data();
		// Old rows for the category are deleted only when the first page actually returned items,
		// so an empty reply keeps the cache.
		if(isfirstload && count > 0){ //第一页就删掉 
			DataSource.delete("listitempic","cid=?",new String[]{cid});
		}
		for (int i = 0; i < count; i++) {
			PicItem o = new PicItem();
			JSONObject obj = json.getJSONObject(i);

			o.nid = obj.getString("id");
			// Straight apostrophes in titles are turned into a typographic quote before storage.
			o.title = obj.getString("title").replaceAll("'", "‘");
			o.des = obj.getString("des");
			o.icon = obj.getString("icon");
			if (obj.has("url"))
				o.other = obj.getString("url");
			o.cid = cid;
			o.getMark();
			al.add(o);
		}
		d.list = al;
		// Every parsed page is appended to the cache table, which is what loadMore reads from
		// first.
		db.insert(al, "listitempic", PicItem.class);
		return d;
	}

		/**
		 * Runs the pull-to-refresh reload: page 0 replaces the cache, then message 999 clears and
		 * rebuilds the columns.
		 */
		public class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			final String old = type;
			try {
				// Written on the worker thread before the fetch; isLoading blocks footer loads
				// until onPostExecute clears it.
				mPageIndex = 0;
				mLoadIndex = 0;
				isLoading = true;
				data = getPicListByNet(Urls.draw_list, type,
						mPageIndex, mPageItemCount,true);
				if (data != null && data.list != null && data.list.size() > 0) {
					if(!type.equals(old)){
						return new String[0];
					}else{
						adapter = null ;
					}
				}
				// Also sent when the refresh returns nothing.
				handler.sendEmptyMessage(999);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof JSONException) {
					handler.sendEmptyMessage(10004);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
			return new String[0];
		}

		/**
		 * Runs on the UI thread after the fetch, whatever its outcome.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			isLoading = false;
			((PullToRefreshListView) listview).onRefreshComplete(type);
			super.onPostExecute(result);
		}
	}
	MyListAdapter adapter = null;

	@Override
	public void onResume() {
		if(mScrollContainer!=null && allpics!=null && allpics.size()>0){
			// allpics.get(mColumnCount*i + j) maps column j, row i back to the item that
			// addItemLayout dealt there (row 1 of column 1 is item 3). Favourites are reloaded
			// with GetDataTask instead.
			if(!type.startsWith("AbsFavoritesActivity")){
				for(int j = 0 ; j < mScrollContainer.getChildCount(); j++){
					LinearLayout view = (LinearLayout)mScrollContainer.getChildAt(j);
					for(int i = 0 ; i < view.getChildCount(); i++ ){
						PicItem item = allpics.get(mColumnCount*i+j);
						View vs = view.getChildAt(i);
						TextView tv = (TextView)vs.findViewById(R.id.draw_text_title);
						if(DataSource.count("readitem", nidClause(item.n_mark))>0){
							tv.setTextColor(mContext.getResources().getColor(R.color.list_item_r));
						}else{
							tv.setTextColor(mContext.getResources().getColor(R.color.list_title_n));
						}
					}
					view.invalidate();
				}
				mScrollContainer.invalidate();
				footer.invalidate();
			}else{
				new GetDataTask().execute((Void[]) null);
			}
		}
		super.onResume();
	}

	public class MyListAdapter extends BaseAdapter {
		public List<Data> items;
		public int size;
		public MyListAdapter(List<Data> ls) {
			items = ls;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns the recycled view as given.
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			return view;
		}
	}

	/**
	 * Hands the whole list to ShareApplication.draw_items and opens the detail screen with the
	 * type and the tapped item.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareApplication.draw_items = allpics;
			Intent intent = new Intent();
			intent.putExtra("type", type);
			intent.putExtra("content", allpics.get((Integer) v.getTag()));
			intent.setClass(mContext, ImageDetailActivity.class);
			mContext.startActivity(intent);
		}
	};
}
