/*
 * Shows a map for the one shop passed in the intent and plans a transit, driving or walking route
 * between two typed places. onCreate runs initLayout before initMap, because initLayout loads
 * mShop and initMap reads its type, location and address. Every search result comes back through
 * the MKSearchListener set up in initMap. An address result fills a text field and drops the shop
 * marker, and a route result replaces the overlays with the route plus that marker. Shared fields
 * steer those callbacks: where_from says who asked for an address, flag says which field is the
 * start, and point/addr keep the marker data for redrawing.
 */
package com.ellavel.petsland_dog.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.app.MyShareApplication;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.utli.Log;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RouteQueryActivity extends MapActivity {
	MapController mMapController;
	Dialog dog;
	View map_serach_2;
	/**
	 * Slides the search panel down from one panel-height above into place.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0F,
			TranslateAnimation.RELATIVE_TO_SELF, 0F,
			TranslateAnimation.RELATIVE_TO_SELF, -1F,
			TranslateAnimation.RELATIVE_TO_SELF, 0F);
	/**
	 * Slides the search panel up by its own height, out of view.
	 */
	public TranslateAnimation up_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0F,
			TranslateAnimation.RELATIVE_TO_SELF, 0F,
			TranslateAnimation.RELATIVE_TO_SELF, 0F,
			TranslateAnimation.RELATIVE_TO_SELF, -1F);
	Shop mShop;

	EditText map_serach_2_me_loc;
	ImageView map_serach_2_auto_loc_1;
	EditText map_serach_2_goal_loc;
	ImageView map_serach_2_auto_loc_2;
	TextView title;

	/**
	 * False means map_serach_2_me_loc is the start and map_serach_2_goal_loc the end; true swaps
	 * both the roles and the field styling.
	 */
	boolean flag = false;
	String city;
	String province;

	ImageView oldview;

	/**
	 * Set just before each geocode request, so onGetAddrResult can tell which field to fill and
	 * whether to close the progress dialog.
	 */
	int where_from = 0;// 0 是从目的地列表点击的 1是自身定位点击的
	int search_from = 0;// 0 公共交通 1自驾的 2步行的

	MKSearch mSearch = null; // 搜索模块
	MapView mMapView = null;
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;
	Location mLocation;
	String addr = null;
	/**
	 * Shop position and address saved by the first where_from 0 address result; the route
	 * callbacks reuse them to put the shop marker back after clearing the overlays.
	 */
	GeoPoint point = null;

	Drawable marker;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The no-title feature must be requested before content is set. The city and province are read
	 * from preferences and fall back to 北京市 when empty; both may be overwritten later by address
	 * results.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_query);
		city = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
		if (city == null || "".equals(city)) {
			city = "北京市";
		}
		province = MyPerfHelper.getStringData(MyPerfHelper.P_PROVINCE);
		if (province == null || "".equals(province)) {
			province = "北京市";
		}
		Log.i(province + "_" + city);
		init_Animations();
		initLayout();
		initMap();
		// A dialog is shown on entry, and its only button dismisses it.
		dog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.dialog_title))
				.setMessage(getResources().getString(R.string.dialog_info))
				.setNegativeButton(R.string.done,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dog.dismiss();

							}
						}).show();
	}

	// 动画
	public void init_Animations() {

		// Both slides run linearly over 500 ms.
		up_ta.setInterpolator(new LinearInterpolator());
		up_ta_out.setInterpolator(new LinearInterpolator());
		up_ta.setDuration(500);
		up_ta_out.setDuration(500);

	}

	public void initMap() {
		int res_id = 0;
		// Maps shop_type 0–5 to a marker icon; shop_type must be numeric, or parseInt throws.
		switch (Integer.parseInt(mShop.shop_type)) {
		case 0:
			res_id = R.drawable.shop_type_1;
			break;
		case 1:
			res_id = R.drawable.shop_type_3;
			break;
		case 2:
			res_id = R.drawable.shop_type_5;
			break;
		case 3:
			res_id = R.drawable.shop_type_6;
			break;
		case 4:
			res_id = R.drawable.shop_type_4;
			break;
		case 5:
			res_id = R.drawable.shop_type_2;
			break;

		}
		marker = getResources().getDrawable(res_id);
		// The marker needs bounds before it can be drawn; OverItemT later shifts them so the
		// icon's bottom centre sits on the point.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		MyShareApplication app = (MyShareApplication) this.getApplication();
		// The map manager lives on the application and is created once; later activities reuse it,
		// and initMapActivity needs it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new MyShareApplication.MyGeneralListener());
		}
		super.initMapActivity(app.mBMapMan);

		// 创建地图界面，
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);

		mMapView.setDrawOverlayWhenZooming(true);

		mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放

		mMapController.setZoom(10); // 设置地图zoom级别
		mLocationOverlay = new MyLocationOverlay(this, mMapView); // 创建定位图层
		// Each non-null fix is kept for the auto-locate buttons and saved as "longitude,latitude"
		// under the key "location".
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					mLocation = location;
					MyPerfHelper.setInfo("location",
							location.getLongitude() + "," + location.getLatitude());
					mMapView.getOverlays().add(mLocationOverlay);// 添加定位图层
					mMapView.invalidate();
				}
			}
		};

		// 初始化搜索模块，注册事件监听
		mSearch = new MKSearch();
		// All search results arrive asynchronously through this listener, so the UI changes happen
		// here, not where the search is started.
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(RouteQueryActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(
						RouteQueryActivity.this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));

				// Clearing removes the old route, the shop marker and the location overlay, so the
				// shop marker is added again afterwards.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.getController().animateTo(res.getStart().pt);

				mMapView.getOverlays().add(
						new OverItemT(marker, RouteQueryActivity.this, point,
								addr));

				mMapView.invalidate();
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(RouteQueryActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Transit results are drawn from the whole first plan, unlike driving and walking,
				// which take the plan's first route.
				TransitOverlay routeOverlay = new TransitOverlay(
						RouteQueryActivity.this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0));

				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.getController().animateTo(res.getStart().pt);

				mMapView.getOverlays().add(
						new OverItemT(marker, RouteQueryActivity.this, point,
								addr));

				mMapView.invalidate();
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(RouteQueryActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(
						RouteQueryActivity.this, mMapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getPlan(0).getRoute(0));

				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.getController().animateTo(res.getStart().pt);

				mMapView.getOverlays().add(
						new OverItemT(marker, RouteQueryActivity.this, point,
								addr));

				mMapView.invalidate();
			}

			// On success it builds the address from province, city, district and street, and it
			// also stores province and city for SearchButtonProcess. If addressComponents is null,
			// the target field is set to an empty string.
			public void onGetAddrResult(MKAddrInfo res, int error) {
				if (error != 0) {
					// Closes the dialog opened by the auto-locate buttons, as a result does.
					if (where_from == 1) {
						Utils.dismissProcessDialog();
					}
					String str = String.format("错误号：%d", error);
					Toast.makeText(RouteQueryActivity.this, str,
							Toast.LENGTH_LONG).show();
				} else {

					String addr = "";
					MKGeocoderAddressComponent info = res.addressComponents;
					if (info != null) {
						province = info.province;
						city = info.city;
						addr = info.province + info.city + info.district
								+ info.street;
					}
					// A shop lookup fills whichever field currently means the destination:
					// map_serach_2_me_loc when flag is true. It then centres on the shop at zoom
					// 12 and makes the shop marker the only overlay.
					if (where_from == 0) {
						if (flag) {
							map_serach_2_me_loc.setText(addr);
						} else {
							map_serach_2_goal_loc.setText(addr);
						}
						mMapView.getController().animateTo(res.geoPt);
						mMapController.setZoom(12);
						mMapView.getOverlays().clear();
						System.out.println(">>>>>" + (marker == null));
						mMapView.getOverlays().add(
								new OverItemT(marker, RouteQueryActivity.this,
										res.geoPt, res.strAddr));
						point = res.geoPt;
						RouteQueryActivity.this.addr = res.strAddr;
						mMapView.invalidate();
					} else if (where_from == 1) {
						Utils.dismissProcessDialog();
						if (flag) {
							map_serach_2_goal_loc.setText(addr);
						} else {
							map_serach_2_me_loc.setText(addr);
						}
					}
				}
			}

			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

		});

		// shop_location is "longitude,latitude", and both parts are scaled to micro-degrees for
		// GeoPoint; for example "116.25,39.5" gives lat 39500000 and lon 116404000 → lon
		// 116250000.
		if (mShop.shop_location != null && !"".equals(mShop.shop_location)) {
			String shop_location[] = mShop.shop_location.split(",");
			int lat = (int) (Double.parseDouble(shop_location[1]) * 1E6);
			int log = (int) (Double.parseDouble(shop_location[0]) * 1E6);
			GeoPoint ptCenter = new GeoPoint(lat, log);
			where_from = 0;

			mSearch.reverseGeocode(ptCenter);
		} else {
			where_from = 0;
			// Without coordinates, the shop address is geocoded forward with an empty city, and
			// the same onGetAddrResult path handles the reply.
			mSearch.geocode(mShop.shop_addr, "");
		}

	}

	public void initLayout() {
		title = (TextView) findViewById(R.id.title);
		map_serach_2 = findViewById(R.id.map_serach_2);
		map_serach_2_me_loc = (EditText) findViewById(R.id.map_serach_2_me_loc);
		map_serach_2_goal_loc = (EditText) findViewById(R.id.map_serach_2_goal_loc);
		// The shop must arrive as a Serializable "shop" extra, because initMap dereferences it
		// without a check.
		mShop = (Shop) getIntent().getSerializableExtra("shop");

		map_serach_2_goal_loc.setText(mShop.shop_addr);
		map_serach_2_auto_loc_1 = (ImageView) findViewById(R.id.map_serach_2_auto_loc_1);
		map_serach_2_auto_loc_2 = (ImageView) findViewById(R.id.map_serach_2_auto_loc_2);
		// oldview starts on the transit button, matching the default search_from of 0.
		oldview = (ImageView) findViewById(R.id.map_serach_2_transit_btn);

	}

	/**
	 * 发起路线搜索
	 */
	void SearchButtonProcess(String start, String end) {
		// 对起点终点的name进行赋值
		MKPlanNode stNode = new MKPlanNode();
		// Only names are set on the nodes, so the search service resolves the typed text inside
		// city c.
		stNode.name = start;
		MKPlanNode enNode = new MKPlanNode();
		enNode.name = end;
		Log.i(province + "_" + city);
		// 0 is transit, 1 driving, 2 walking. The same city is passed for both ends, and transit
		// takes one city only. A municipality's province ("北京市") is its city; elsewhere the
		// stored city is searched.
		String c = province.endsWith("市") ? province : city;
		// A search_from outside 0–2 starts no search.
		switch (search_from) {
		case 0:
			mSearch.transitSearch(c, stNode, enNode);
			break;
		case 1:
			mSearch.drivingSearch(c, stNode, c, enNode);
			break;
		case 2:
			mSearch.walkingSearch(c, stNode, c, enNode);
			break;
		}

	}

	/**
	 * 点击事件
	 */
	public void click(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.map_serach_2_transit_btn) {
			// oldview is the highlighted mode button. Tapping it again returns early; otherwise
			// the old icon is reset to normal, the new one is highlighted, and search_from is set.
			if (oldview.getId() == R.id.map_serach_2_transit_btn) {
				return;
			}
			if (oldview.getId() == R.id.map_serach_2_drive_btn) {
				oldview.setImageResource(R.drawable.map_drive_btn_n);
			} else if (oldview.getId() == R.id.map_serach_2_walk_btn) {
				oldview.setImageResource(R.drawable.map_walk_btn_n);
			}
			oldview = (ImageView) v;
			oldview.setImageResource(R.drawable.map_transit_btn_h);
			search_from = 0;
		} else if (v.getId() == R.id.map_serach_2_drive_btn) {
			if (oldview.getId() == R.id.map_serach_2_transit_btn) {
				oldview.setImageResource(R.drawable.map_transit_btn_n);
			} else if (oldview.getId() == R.id.map_serach_2_drive_btn) {
				return;
			} else if (oldview.getId() == R.id.map_serach_2_walk_btn) {
				oldview.setImageResource(R.drawable.map_walk_btn_n);
			}
			oldview = (ImageView) v;
			oldview.setImageResource(R.drawable.map_drive_btn_h);
			search_from = 1;
		} else if (v.getId() == R.id.map_serach_2_walk_btn) {
			if (oldview.getId() == R.id.map_serach_2_transit_btn) {
				oldview.setImageResource(R.drawable.map_transit_btn_n);
			} else if (oldview.getId() == R.id.map_serach_2_drive_btn) {
				oldview.setImageResource(R.drawable.map_drive_btn_n);
			} else if (oldview.getId() == R.id.map_serach_2_walk_btn) {
				return;
			}
			oldview = (ImageView) v;
			oldview.setImageResource(R.drawable.map_walk_btn_h);
			search_from = 2;
		} else if (v.getId() == R.id.map_serach_2_search_way_btn) {
			String start = null;
			String end = null;
			// When flag is true, the goal field holds the start, so the swap affects which text
			// becomes the origin.
			if (flag) {
				start = map_serach_2_goal_loc.getText().toString();
				end = map_serach_2_me_loc.getText().toString();
			} else {
				start = map_serach_2_me_loc.getText().toString();
				end = map_serach_2_goal_loc.getText().toString();
			}
			if (TextUtils.isEmpty(start)) {
				Utils.showToast("请输入我的位置");
			} else if (TextUtils.isEmpty(end)) {
				Utils.showToast("请输入目的地");
			} else {
				// The panel slides away before the search, so the route drawn later is not
				// covered.
				map_serach_2.startAnimation(up_ta_out);
				map_serach_2.setVisibility(View.GONE);
				SearchButtonProcess(start, end);
			}
		} else if (v.getId() == R.id.map_serach_2_change_loc_btn) {
			// The swap exchanges the hints and backgrounds of the two fields and shows only one of
			// the two auto-locate icons.
			if (!flag) {
				flag = true;
				map_serach_2_me_loc.setBackgroundResource(R.drawable.map_goal_edit_bg);
				map_serach_2_me_loc.setHint("输入目的地");
				map_serach_2_goal_loc.setBackgroundResource(R.drawable.map_me_edit_bg);
				map_serach_2_goal_loc.setHint("我的位置");
				map_serach_2_auto_loc_1.setVisibility(View.INVISIBLE);
				map_serach_2_auto_loc_2.setVisibility(View.VISIBLE);
			} else {
				flag = false;
				map_serach_2_me_loc.setBackgroundResource(R.drawable.map_me_edit_bg);
				map_serach_2_me_loc.setHint("我的位置");
				map_serach_2_goal_loc.setBackgroundResource(R.drawable.map_goal_edit_bg);
				map_serach_2_goal_loc.setHint("输入目的地");
				map_serach_2_auto_loc_1.setVisibility(View.VISIBLE);
				map_serach_2_auto_loc_2.setVisibility(View.INVISIBLE);
			}
		} else if (v.getId() == R.id.map_serach_2_auto_loc_1
				|| v.getId() == R.id.map_serach_2_auto_loc_2) {
			// Without a location fix the tap does nothing; the progress dialog opened here is
			// closed in onGetAddrResult.
			if (mLocation != null) {
				Utils.showProcessDialog(this, "正在定位...");
				int lat = (int) (mLocation.getLatitude() * 1E6);
				int log = (int) (mLocation.getLongitude() * 1E6);
				GeoPoint ptCenter = new GeoPoint(lat, log);
				where_from = 1;
				mSearch.reverseGeocode(ptCenter);
			}
		} else if (v.getId() == R.id.hidden) {
			// Toggles the panel with the slide animations; the Search key in onKeyDown toggles it
			// without them.
			if (map_serach_2.getVisibility() == View.VISIBLE) {
				map_serach_2.startAnimation(up_ta_out);
				map_serach_2.setVisibility(View.GONE);
			} else {
				map_serach_2.startAnimation(up_ta);
				map_serach_2.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The Search key is consumed here and never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (map_serach_2.getVisibility() == View.VISIBLE) {
				map_serach_2.setVisibility(View.GONE);
			} else {
				map_serach_2.setVisibility(View.VISIBLE);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		MyShareApplication app = (MyShareApplication) this.getApplication();
		// Location updates and the overlay are stopped before the shared map manager is stopped;
		// onResume turns them back on in the reverse order.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass(); // 关闭指南针
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		MyShareApplication app = (MyShareApplication) this.getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass(); // 打开指南针
		if (app.mBMapMan != null) {
			app.mBMapMan.start();
		}
		super.onResume();
	}

	/**
	 * A one-item overlay that draws the shop marker at a single point, labelled with the given
	 * title.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

		public OverItemT(Drawable marker, Context context, GeoPoint pt,
				String title) {
			super(boundCenterBottom(marker));
			mGeoList.add(new OverlayItem(pt, title, null));
			// populate must come after the list is filled, because it reads the items through size
			// and createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		public boolean onSnapToItem(int arg0, int arg1, Point arg2,
				MapView arg3) {
			Log.e("enter onSnapToItem()!");
			// Returning false leaves snapping to the map.
			return false;
		}

	}
}
