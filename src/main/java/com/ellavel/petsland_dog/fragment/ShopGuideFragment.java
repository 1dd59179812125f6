/*
 * Shows a list of shops for the user's chosen city, and doubles as a favourites list when its part
 * type starts with "AbsFavoritesActivity". The city name and a derived lookup key are read from
 * stored preferences in onfindView and rebuilt in onResume after a city change. The key is then
 * used for both the database cache and the network request. Each row shows the shop's rating, its
 * address, an optional distance and its icon. Tapping a row hands the whole loaded list to the
 * article screen, and in favourites mode a long press deletes the row after confirmation.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.ui.ChangeCityActivity;
import com.ellavel.petsland_dog.ui.ShopArticleActivity;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.math.BigDecimal;
import java.util.Comparator;

public class ShopGuideFragment extends ListFragment<Shop> {
	/**
	 * Bundle key that keeps parttype across recreation, so the favourites check still works after
	 * a restore.
	 */
	private static final String KEY_CONTENT = "ShopGuideFragment:parttype";
	//drawable img
	//list
	Drawable defaultimage;
	View listhead;
	FrameLayout.LayoutParams headparam;
	//text color
	ColorStateList csl_r;
	ColorStateList csl_n;
	//city name
	String name = "";
	/**
	 * Lookup key for the selected city, shared by getDataFromDB and getDataFromNet, so each city
	 * keeps its own cache entry.
	 */
	String key = "";
	View title_bar;
	View change_city;
	TextView city_name;
	public static ListFragment<Shop> newInstance(String type) {
		ShopGuideFragment tf = new ShopGuideFragment();
		tf.init(type);
		return tf;
	}
	@Override
	public View addSecondViewMoveItem(int position) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.list_second_move);
		return iv;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		main_layout = R.layout.shopguide;
		// Only fills parttype from saved state when nothing set it first, such as init in
		// newInstance.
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

	
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared only after reloading, so the list reloads once per city change and
		// not on every resume.
		if(MyPerfHelper.getBooleanData("changed")){
			name = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
			city_name.setText(name);
			// Clearing rows first keeps the previous city's shops off screen while the new data
			// loads.
			if(list_adapter!=null&&list_adapter.datas!=null){
				list_adapter.datas.clear();
				list_adapter.notifyDataSetChanged();
			}
			String p = MyPerfHelper.getStringData(MyPerfHelper.P_PROVINCE);
			String c = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
			// Same key rule as onfindView: the province "重庆市" gives province+city, the three
			// listed cities get "市" appended, and any other city uses its bare name.
			if(p.equals("重庆市")) {
				key = p+c;
			} else if(c.equals("天津")||c.equals("北京")||c.equals("上海")){
				key = name+"市";
			} else {
				key = name;
			}
			initData(oldtype);
			MyPerfHelper.setInfo("changed", false);
		} 
	}
	@Override
	public void onfindView(View view) {
		Resources resource = getResources();
		title_bar = view.findViewById(R.id.title_bar);
		change_city = view.findViewById(R.id.change_city);
		city_name = (TextView)view.findViewById(R.id.city_name);
		name = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
		key = MyPerfHelper.getStringData(MyPerfHelper.P_PROVINCE);
		// With no stored city, the fragment defaults to "北京", whose key then becomes "北京市".
		if(name==null||"".equals(name)){
			name="北京";
			key = "北京市";
		}
		// key holds the province here, so this branch compares the province and the others compare
		// the city name.
		if(key.equals("重庆市")) {
			key = key+MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
		} else if(name.equals("天津")||name.equals("北京")||name.equals("上海")){
			key = name+"市";
		} else {
			key = name;
		}
		city_name.setText(name);
		if(parttype.startsWith("AbsFavoritesActivity")){
			title_bar.setVisibility(View.GONE);
		}
		change_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,ChangeCityActivity.class));
			}
		});
		csl_r = resource.getColorStateList(R.color.list_item_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		listview.setDivider(null);
		// Favourites mode enables long-press deletion and turns off the secondary strip.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
						long id) {
					new AlertDialog.Builder(context)
							.setMessage("您确认要删除本条记录吗？")  
							.setPositiveButton("确定",  
									new DialogInterface.OnClickListener() {  
										public void onClick(DialogInterface dialog,  
												int which) {  
											// Subtracts one because the list is assumed to have a
											// single header row ahead of the data; the record is
											// removed from the list and from the "shopfa" table by
											// its nid.
											Listitem li = list_adapter.datas.get(position-1);
											list_adapter.datas.remove(position-1);
											list_adapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete_fav("shopfa", "nid=?", new String[] { li.nid });
										}  
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
								public void onClick(DialogInterface dialog, int which) {  
								}  
							}).show();
					// Consumed, so the row's tap does not also open it.
					return true;
				}
			});
			setSecond(false);
		}
		// Multiplies before dividing so integer division keeps precision; a 720-pixel-wide phone
		// gives 720*263/480 = 394 pixels.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 263
		/ 480;
		headparam = new FrameLayout.LayoutParams(
		PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		setSecond(false);
		super.onfindView(view);
	}
	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(
				R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		if (current instanceof TextView) {
		} else {
		}
	}
	// great-circle distance in meters; stores it on the shop and returns a display text
	public static String getDistance(Shop shop, double  lng1, double   lat1, double   lng2, double   lat2){ 
		// Spherical law of cosines with degree inputs, truncated to whole metres below.
		double   s   =   6.366707209161459E06*Math.acos(Math.sin(lat1*0.017453292)*Math.sin(lat2*0.017453292)+
						Math.cos(lat1*0.017453292)*Math.cos(lat2*0.017453292)*   
					    Math.cos(lng2*0.017453292-lng1*0.017453292)); 
		String retu = null;
		int s2 = (int) s;
		// A zero distance returns null and leaves shop_range unchanged.
		if(s2 == 0) return retu;
		shop.shop_range = s2;
		retu = s2+"m";
		// Strictly above 1000: 1000 stays "1000m", while 1234 becomes 1.234, rounds half-up to 1.2
		// and gives "约1.2km".
		if(s2 > 1000) {
			double f = s2/1000.0;
			BigDecimal    b   =new   BigDecimal(f);
    		double   f1   =   b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();
			retu = "约"+f1+"km";
		}
		return retu; 
	}
	@Override
	public View getListItemview(View itemView, Shop item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.listitem_shop, null);
		}
		View bg = itemView.findViewById(R.id.item_bg);
		TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.shop_addr;
		// A literal "null" address string, not only a Java null, is shown as empty.
		if(des != null && "null".equals(des)) {
			des = "";
		}
		RatingBar start = (RatingBar) itemView.findViewById(R.id.item_start);
		// The star rating arrives as text and is parsed to a float here.
		start.setRating(Float.parseFloat(item.shop_starts));
		TextView range = (TextView) itemView.findViewById(R.id.item_range);
		// -1 marks a shop with no known distance, and its range label is hidden; otherwise the
		// label uses the same metres/km formatting as getDistance.
		if(item.shop_range != -1) {
			int s = item.shop_range;
			String rang = s+"m";
			if(s > 1000) {
				double f = s/1000.0;
	    		BigDecimal    b   =new   BigDecimal(f);
	    		double   f1   =   b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();
				rang = "约"+f1+"km";
			}
			range.setVisibility(View.VISIBLE);
			range.setText(rang);
		} else {
			range.setVisibility(View.GONE);
		}
		content.setText(des);
		title.setText(item.shop_name);
		// A row counts as already read when the readitem table has an entry for its n_mark;
		// favourites never get the read style.
		if (DataSource.count("readitem", "nid="+DatabaseUtils.sqlEscapeString(String.valueOf(item.n_mark))) > 0 && !parttype.startsWith("AbsFavoritesActivity")) {
			if (csl_r != null) {
				bg.setBackgroundResource(R.drawable.listitem_bg_r);
				title.setTextColor(csl_r);
			}
		} else {
			if (csl_n != null) {
				bg.setBackgroundResource(R.drawable.selector_bg);
				title.setTextColor(csl_n);
			}
		}
		String icon = item.shop_icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		// Icons of ten characters or fewer are treated as absent, and the image is cleared so a
		// recycled row doesn't show another shop's picture.
		if(icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage("http://mall.cms.example"+icon, iv);
		} else {
			iv.setImageDrawable(null);
		}
		return itemView;
	}
	@Override
	public View getListHeadview(Shop item) {
		// One header view is inflated once and reused, and each call rebinds it to the given shop.
		if (listhead == null) {
			listhead = LayoutInflater.from(context).inflate(R.layout.headlist,
					null);
		}
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead
				.findViewById(R.id.head_text);
		list_head_view.setText(item.shop_name);
		list_head_image.setTag(item.shop_addr);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.shop_icon,
				list_head_image);
		return listhead;
	}
	/**
	 * Sorts shops by ascending shop_range, and breaks ties by comparing nid.
	 */
	public class ComparatorShop implements Comparator {
		public int compare(Object arg0, Object arg1) {
			Shop shop0 = (Shop) arg0;
			Shop shop1 = (Shop) arg1;
			return shop0.shop_range > shop1.shop_range ? 1 : (shop0.shop_range == shop1.shop_range ? shop0.nid.compareTo(shop1.nid) : -1);
		}
	}
	@Override
	public void itemClick(Shop item, int position) {
		if(list_adapter == null || list_adapter.datas == null) {
			return;
		}
		// The full loaded list is shared through ShareApplication so the article screen can page
		// through it from current_index.
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent();
		if (item != null) {
			// Subtracting the header count turns the list position into an index into datas.
			i.putExtra("current_index",position - listview.getHeaderViewsCount());
			i.setClass(context, ShopArticleActivity.class);
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}
	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// The cache key combines the old type with the city key, for example oldtype "shop" and
		// key "北京市" give "shop_北京市".
		return com.ellavel.petsland_dog.dao.DataSource.list_fromDB_shop(oldtype+"_"+key, page, count);
	}
	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		// The request URL is built from the city key; the passed Url and parttype are not used.
		return com.ellavel.petsland_dog.dao.DataSource.getListDataByNet_shop("http://mall.cms.example/api_v2.php?action=shoplist&city="+key+"&sa=", oldtype, key, page, count, isfirst);
	}
}
