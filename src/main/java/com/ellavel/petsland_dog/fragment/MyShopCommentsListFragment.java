/*
 * Shows a shop's customer comments as a paged list whose first row is a header describing the
 * shop. newInstance stores the shop and passes its id to init. initData loads on a background
 * thread: getDataFromNet fetches one page, and getJsonStringAbreast turns it into CommentItems
 * plus an empty header marker in Data.obj. update() inserts that marker at position 0, and
 * getListItemview renders it through getListHeadview. Clicks on the header's phone, route and link
 * bars are counted, and onDestroy appends them, with the view's start and end times, to the
 * "shop_info" preference.
 */
package com.ellavel.petsland_dog.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.entity.CommentItem;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.ui.BuyActivity;
import com.ellavel.petsland_dog.ui.RouteQueryActivity;
import com.ellavel.petsland_dog.ui.ShowImages;
import com.ellavel.petsland_dog.utli.Log;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.Urls;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopCommentsListFragment extends ListFragment<CommentItem> {

	/**
	 * The shop this instance shows.
	 */
	Shop mShop;
	private OnReflashTotal mOnReflashTotal;
	public void setOnReflashTotal(OnReflashTotal reflash){
		mOnReflashTotal = reflash;
	}
	public OnReflashTotal getOnReflashTotal(){
		return mOnReflashTotal;
	}
	/**
	 * Called at the end of every update() with the adapter's full row list, so index 0 is the
	 * header row whenever the adapter was rebuilt.
	 */
	public interface OnReflashTotal{
		void onReflash(List datas);
	}
	private static final String KEY_CONTENT = "MyShopCommentsListFragment:mShop";
	String mian_url = "http://mall.cms.example";
	public static MyShopCommentsListFragment newInstance(Shop mshop) {
		MyShopCommentsListFragment tf = new MyShopCommentsListFragment();
		tf.mShop = mshop;
		tf.init(mshop.nid);
		return tf;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_CONTENT, mShop);
		super.onSaveInstanceState(outState);
	}
	@Override
	public Data getDataFromDB(String oldtype, int page, int count)throws Exception {
		return null;
	}
	public Data getDataFromNet(String Url, String oldtype, int page, int count,boolean isfirst,String parttype) throws Exception{
		// The offset is page*count, so with count 20, page 2 requests offset=40&count=20.
		return getJsonStringAbreast(mian_url+"/api_v2.php?action=shoppllist&id="+mShop.nid+"&offset="+(page*count)+"&count="+count);
	}
	@Override
	public void itemClick(CommentItem item, int position) {
	}

	@Override
	public View getListHeadview(CommentItem item) {
		
		View itemView = LayoutInflater.from(context).inflate(R.layout.headlist_shop, null);
		TextView shop_name = (TextView) itemView.findViewById(R.id.shop_name);
		final ImageView shop_img = (ImageView) itemView.findViewById(R.id.shop_img);
		RatingBar shop_start = (RatingBar) itemView.findViewById(R.id.shop_start);
		TextView shop_des = (TextView) itemView.findViewById(R.id.shop_des);
		View shop_show_img_bar = itemView.findViewById(R.id.shop_show_img_bar);
		final ImageView left = (ImageView) itemView.findViewById(R.id.left);
		final HorizontalScrollView imgs_scroll = (HorizontalScrollView) itemView.findViewById(R.id.hscrollview);
		final LinearLayout show_imgs = (LinearLayout)itemView.findViewById(R.id.show_imgs_lin);
		final ImageView right = (ImageView) itemView.findViewById(R.id.right);
		View shop_addr_bar = itemView.findViewById(R.id.shop_addr_bar);
		TextView shop_addr = (TextView) itemView.findViewById(R.id.shop_addr);
		TextView shop_phone = (TextView) itemView.findViewById(R.id.shop_phone);
		View shop_phone_bar = itemView.findViewById(R.id.shop_phone_bar);
		View shop_route_bar = itemView.findViewById(R.id.shop_route_bar);
		View shop_dnf_bar = itemView.findViewById(R.id.shop_dnf_bar);
		shop_name.setText(mShop.shop_name);
		String icon = mShop.shop_icon;
		// The icon loads only when its trimmed path has more than 10 characters; otherwise the
		// layout's own image stays.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(mian_url + icon, shop_img);
		}
		shop_start.setRating(Float.parseFloat(mShop.shop_starts));
		shop_des.setText(mShop.shop_des);
		String temp = mShop.shop_imgs;
		if(temp!=null&&!"".equals(temp)){
			shop_show_img_bar.setVisibility(View.VISIBLE);
			// Sets the arrows from the scroll position. At the right end (content width equals
			// scrollX plus view width) only the right arrow is hidden. At scrollX 0 only the left
			// arrow is hidden. Elsewhere both are shown.
			final GestureDetector mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
				@Override
			    public boolean onScroll(MotionEvent e1, MotionEvent e2,  float distanceX, float distanceY) {  
			        if(show_imgs.getWidth()==imgs_scroll.getScrollX()+imgs_scroll.getWidth()){
			        	right.setVisibility(View.INVISIBLE);
			        }else if(imgs_scroll.getScrollX()==0){
			        	left.setVisibility(View.INVISIBLE);
			        }else{
			        	left.setVisibility(View.VISIBLE);
			        	right.setVisibility(View.VISIBLE);
			        }
			        return super.onScroll(e1, e2, distanceX, distanceY);  
				}
			});
			imgs_scroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					// Returning false lets the scroll view still handle the touch itself; the
					// detector only watches it.
					return false;
				}
			});
			// shop_imgs is a comma-separated list of paths; each is loaded from mian_url +
			// "/upload" + path.
			String[] imgs = temp.split(",");
			for(int i=0;i<imgs.length;i++){
				ImageView img = new ImageView(context);	
				img.setLayoutParams(img_params);
				img.setAdjustViewBounds(true);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Ids run 2008, 4016, 6024… so each added image gets a distinct id.
				img.setId((i+1)*2008);
				img.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_item_default));
				ShareApplication.mImageWorker.loadImage(mian_url+"/upload"+imgs[i], img);
				show_imgs.addView(img);
			}
			// The raw path array is kept as the tag, and the click handler sends it unchanged to
			// ShowImages.
			show_imgs.setTag(imgs);
			show_imgs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,ShowImages.class);
					i.putExtra("imgs",(String[])v.getTag());
					startActivity(i);
				}
			});
		}
		temp = mShop.shop_addr;
		if(temp!=null&&!"".equals(temp)){
			shop_addr_bar.setVisibility(View.VISIBLE);
			shop_addr.setText(temp);
		}
		temp = mShop.shop_phone;
		if(temp!=null&&!"".equals(temp)){
			shop_phone_bar.setVisibility(View.VISIBLE);
			// The phone number is stored as the tag so the shared onclick can build the tel: URI
			// from the clicked view.
			shop_phone_bar.setTag(temp);
			shop_phone.setText(temp);
			shop_phone_bar.setOnClickListener(onclick);
		}
		shop_route_bar.setTag(shop_addr);
		shop_route_bar.setOnClickListener(onclick);
		temp = mShop.shop_url;
		if(temp!=null&&!"".equals(temp)){
			shop_dnf_bar.setVisibility(View.VISIBLE);
			// The shop URL travels as the tag and becomes the "path" extra for BuyActivity.
			shop_dnf_bar.setTag(temp);
			shop_dnf_bar.setOnClickListener(onclick);
		}
		return itemView;
	}
	public static Data getJsonStringAbreast(String url) throws Exception {
		Data d=new Data();
		String strs = JsonDao.getInfo(url);
		// Text that is not a JSON object throws here, outside the try, and reaches initData's
		// catch as a JSONException.
		JSONObject jsons = new JSONObject(strs);
		List list = new ArrayList();
		// A missing "list" or a failing entry stops parsing; the items added so far are kept.
		try {
			JSONArray json = jsons.getJSONArray("list");
			int count = json.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = json.getJSONObject(i);			
				CommentItem o = new CommentItem();
				o.title = obj.getString("name");
				o.des = obj.getString("content");
				// "pf" is kept as a string in other, and getListItemview parses it as the star
				// rating.
				o.other = obj.getString("pf");
				list.add(o);
			}
		} catch (Exception e) {
		}
		d.list=list;
		// An empty CommentItem is always set as obj; update() marks it ishead "true" and inserts
		// it at position 0 as the shop header.
		d.obj = new CommentItem();
		return d;
	}
		
	/*按钮图片监听类*/
	String starttime="";
	/**
	 * The counters count header-bar clicks in this fragment and are written out in onDestroy.
	 */
	int phone = 0;
	int route = 0;
    int url = 0;
	View.OnClickListener onclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.shop_phone_bar){
				phone++;
				// The tag is the phone string set in getListHeadview. ACTION_CALL dials directly
				// rather than opening the dialer.
				Uri uri= Uri.parse("tel:"+v.getTag().toString());
		    	Intent intent=new Intent(Intent.ACTION_CALL,uri);
		    	startActivity(intent);  
			}else if(v.getId()==R.id.shop_route_bar){
				try {
				  route++;
				  Intent it =	 new Intent();
				   it.setClass(context, RouteQueryActivity.class);
				   // The whole Shop object is passed as the "shop" extra.
				   it.putExtra("shop", mShop);
				   startActivity(it);
				   
				  } catch (Exception e) {
			    }
			}else if(v.getId()==R.id.shop_dnf_bar){
                try {
                	url++;
                    String path= v.getTag().toString();
                    Intent i=new Intent();
                    i.setClass(context, BuyActivity.class);
                    i.putExtra("path", path);
                    startActivity(i);
                    } catch (Exception e) {
                 }
             }			
		}
	};

	public String getCurrentTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
	LinearLayout.LayoutParams img_params;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// Restores the shop only when the field is empty, as after the system recreated the
		// fragment.
		if (mShop==null) {
			if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
				mShop = (Shop) savedInstanceState.getSerializable(KEY_CONTENT);
			}
		}
		// Each view creation resets the start time that onDestroy records next to the end time.
		starttime = getCurrentTime();
		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	View listhead;
	
	@Override
	public void onfindView(View view) {
		setSecond(false);
		setNotDataCoast(R.string.no_data_comments);
		// 20 is the page size used both in the request URL and in update()'s full-page test.
		count = 20;
		listview.setDivider(null);
		// Image cells scale from a 143×113 size at a 480-pixel screen width. For a 720-wide
		// screen, integer math gives 720*143/480 = 214 and 720*113/480 = 169.
		img_params = new LinearLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w)*143/480, PerfHelper.getIntData(PerfHelper.phone_w)*113/480);
		img_params.setMargins(0, 0, 5, 0);

	}
	@Override
	public View getListItemview(View itemView, CommentItem item, int position) {
		// The header is recognised only at position 0 with ishead "true". Other rows are inflated
		// afresh on each call rather than reusing itemView.
		if(position == 0&&"true".equals(item.ishead)){
			return getListHeadview(item);
		}else{
			itemView = LayoutInflater.from(context).inflate(R.layout.shop_comment_items, null);
			TextView title = (TextView) itemView.findViewById(R.id.shop_comment_title);
			TextView content = (TextView) itemView.findViewById(R.id.shop_comment_des);
			RatingBar start = (RatingBar) itemView.findViewById(R.id.shop_comment_start);
			String des = item.des;
			// The literal string "null" is treated like a missing comment, and an empty name falls
			// back to the anonymous label.
			if(des==null||"null".equals(des)){
				des = "";
			}
			String t = item.title;
			if(t==null||"".equals(t)){
				t = "匿名";
			}
			content.setText(des);
			title.setText(t+":");
			start.setRating(Float.parseFloat(item.other));
			// The last row of the adapter hides its divider line.
			if(list_adapter!=null&& list_adapter.datas!=null&&position == list_adapter.datas.size()-1){
				itemView.findViewById(R.id.line).setVisibility(View.GONE);
			}
		}
		return itemView;
	}
	/*先取缓存，有则先显示缓存，再从网络加载数据*/
	@Override
	public void initData(final String type) {
		loading.setVisibility(View.VISIBLE);
		oldtype = type;
		page = 0;
		new Thread() {
			String old;

			@Override
			public void run() {
				// old captures the type at thread start, so the check after the network call can
				// tell whether initData was called again meanwhile.
				old = oldtype;
				try {
					data = getDataFromDB(oldtype, 0, count);
					if (data != null && data.list != null&& data.list.size() > 0) {
						clearAdapter();
						handler.sendEmptyMessage(1);
					} else if (parttype.startsWith("AbsFavoritesActivity")) {
						handler.post(new Runnable() {
							public void run() {
								if (list_adapter != null) {
									clearAdapter();
									list_adapter.notifyDataSetChanged();
								}
							}
						});
					}
					data = getDataFromNet(Urls.list_url, oldtype, 0,count, true, parttype);
					if (data != null) {
						if (data.list != null && data.list.size() >0) {
							// 类型已切换则丢弃结果
							if (!oldtype.equals(old)) {
								return;
							}
							// Nulling the adapter makes update() build a fresh adapter and insert
							// the header again instead of appending.
							list_adapter = null;
							handler.sendEmptyMessage(1);

						} else {
							Log.i(">>>>>>>>>>>>>>修改过得地方");
							// The rows shown before go; update() then shows the header alone.
							list_adapter = null;
							handler.sendEmptyMessage(1);
							handler.sendEmptyMessage(0);
						}
					}
					onDataLoadComplete(data);
				} catch (Exception e) {
					onDataError(e);
					e.printStackTrace();
					// A JSONException, including malformed top-level text from
					// getJsonStringAbreast, sends 10004; any other failure sends 4.
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(10004);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			};
		}.start();
	}
	@Override
	public void onDestroy() {
		String city = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
		if(city==null||"".equals(city)){
			city ="北京";
		}
		// Builds one JSON object by string concatenation with the shop id, click counts, start and
		// end times and city. The values are inserted as they are, without escaping.
		String temp = "{\"id\": \""+mShop.nid+"\",\"phone\": \""+phone+"\",\"route\": \""+route+"\",\"url\": \""+url+"\",\"starttime\": \""+starttime+"\",\"endtime\": \""+getCurrentTime()+"\",\"city\": \""+city+"\"}";
		String info = MyPerfHelper.getStringData("shop_info");
		if(info!=null&&!"".equals(info)){
			// Records are joined with commas and no brackets. After two visits the stored value is
			// "{...},{...}".
			info = info+","+temp;
		}else{
			info = temp;
		}
		MyPerfHelper.setInfo("shop_info", info);
		Log.i(info);
		super.onDestroy();
	}
	/*加载新数据显示*/
	@Override
	public void update() {
		initfooter();
		loading.setVisibility(View.GONE);
		if (data != null) {
			listview.setTag(oldtype);
			isloading = true;
			if (list_adapter == null) {
				onUpdate();
				if (data.obj != null) {
					((CommentItem) data.obj).ishead = "true";
					data.list.add(0, (CommentItem) data.obj);
				}
				list_adapter = new ListAdapter(data.list, parttype);
				if (hasADshow) {
					if (cad == null) {
						cad = new ClientShowAd();
					}
					cad.showAdFIXED(context, adType, list_adapter, adkeyword);
				}
				System.out.println("数据更新:" + data.list.size());
				listview.setAdapter(list_adapter);
				PerfHelper.getStringData("pull_update_time" + oldtype);
				// The header row added above is not counted as a comment.
				if (data.list.size() - (data.obj != null ? 1 : 0) < count) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(6);
				}
			} else {
				// When appending, the header is added only for page 0, and the raw list size is
				// compared with count.
				if (page == 0 && data.obj != null) {
					((Listitem) data.obj).ishead = "true";
					data.list.add(0, (Listitem) data.obj);
				}
				list_adapter.addDatas(data.list);
				if (data.list.size() < count) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(6);
				}
			}
		}
		// The listener is told after every update that has an adapter, including updates where
		// data was null.
		if(mOnReflashTotal!=null&&list_adapter!=null&&list_adapter.datas!=null)
			mOnReflashTotal.onReflash(list_adapter.datas);
	}
	
}
