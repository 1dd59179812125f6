/*
 * Lets the user pick a city in three ways and stores the choice through MyPerfHelper before
 * finishing: by drilling from a province list into its cities, by keyword search, or by a device
 * location fix. One ArrayList, curr_list, backs the list adapter and holds either Province or City
 * rows. The is_province flag says which, so every branch that swaps the contents also sets the
 * flag and calls notifyDataSetChanged. mLocationListener turns a fix into a JsonDao.getLocation
 * lookup. The static MyShareApplication.mHandler installed in onCreate maps a region name in a
 * what 2 message to a city, or shows a retry dialog on what 0.
 */
package com.ellavel.petsland_dog.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.ellavel.entity.Data;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.app.MyShareApplication;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.petsland_dog.entity.City;
import com.ellavel.petsland_dog.entity.Province;
import com.ellavel.petsland_dog.utli.MyDBHelper;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeCityActivity extends Activity {
	ImageView auto_location;
	TextView title_img, title_text;
	ListView listview;
	EditText key;
	ImageView serach;
	LocationListener mLocationListener = null;
	LocationManager locationManager;
	/**
	 * Location-failure dialog; a new one is built only when none is showing, and back closes it
	 * before anything else.
	 */
	Dialog dog;
	/**
	 * Top-level rows, loaded once in onCreate from MyDBHelper.getCitys.
	 */
	ArrayList<Province> p_list = null;
	/**
	 * Cities keyed by province name; also looked up by search keyword and by the located region
	 * name.
	 */
	Map<String, List<City>> c_map = null;
	/**
	 * Rows the adapter shows: Province objects while is_province is true, City objects otherwise.
	 */
	ArrayList curr_list = new ArrayList();
	/**
	 * Decides the cast used in getView and onItemClick, and whether back finishes or returns to
	 * the provinces.
	 */
	public boolean is_province = true;
	List_adapter mList_adapter = null;

	/**
	 * On-screen back control, closing things in order: progress dialog first, then the failure
	 * dialog, then a city or search list returns to the provinces; only the province list
	 * finishes.
	 */
	public void back(View v) {
		if (Utils.mypDialog != null && Utils.mypDialog.isShowing()) {
			Utils.dismissProcessDialog();
		} else if (dog != null && dog.isShowing()) {
			dog.dismiss();
		} else {
			if (is_province) {
				finish();
			} else {
				showTitleImg();
				curr_list.clear();
				// Clears the keyword so the search box is empty once the provinces show again.
				key.setText(null);
				curr_list.addAll(p_list);
				is_province = true;
				// a search without results disabled the list
				listview.setEnabled(true);
				mList_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_city);
		auto_location = (ImageView) findViewById(R.id.auto_loc);
		title_img = (TextView) findViewById(R.id.title_img);
		serach = (ImageView) findViewById(R.id.search);
		serach.setClickable(true);
		title_text = (TextView) findViewById(R.id.title_text);
		listview = (ListView) findViewById(R.id.city_list);
		listview.setClickable(true);
		key = (EditText) findViewById(R.id.serach_key);
		showTitleImg();
		addLinser();
		// d.list and d.obj are cast to the province list and the city map, so both must hold those
		// types.
		Data d = MyDBHelper.getCitys();
		p_list = (ArrayList<Province>) d.list;
		c_map = (Map<String, List<City>>) d.obj;
		curr_list.addAll(p_list);
		mList_adapter = new List_adapter();
		listview.setAdapter(mList_adapter);
		// Installed in a shared static slot so the location lookup can post results here;
		// onDestroy sets it back to null.
		MyShareApplication.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// msg.obj is the located region name; the first city of the matching c_map list
				// becomes the stored city.
				case 2:
					String city = null;
					String info = msg.obj.toString();

					// For this name nothing is stored; the city already saved is only read back
					// for the toast.
					if (info.equals("重庆市")) {
						Utils.dismissProcessDialog();
						city = MyPerfHelper.getStringData(MyPerfHelper.P_CITY);
						Utils.showToast("定位成功，您当前所在的城市为：" + info + " - " + city);
						finish();
					} else {

						List<City> citys = c_map.get(info);
						if (citys != null && !citys.isEmpty()) {
							city = citys.get(0).cname;
						} else {
							// Second try drops the last character, e.g. 北京市 is looked up as 北京
							// when 北京市 has no entry.
							citys = c_map.get(info.substring(0, info.length() - 1));
							if (citys != null && !citys.isEmpty()) {
								city = citys.get(0).cname;
							}
						}
						// No match is routed to the failure case by posting what 0 to this same
						// handler.
						if (city == null && MyShareApplication.mHandler != null) {
							MyShareApplication.mHandler.sendEmptyMessage(0);
						} else {
							MyPerfHelper.setInfo(MyPerfHelper.P_CITY, city);
							MyPerfHelper.setInfo("changed", true);
							// Only these three names are also stored as the province; other
							// regions keep the province already saved.
							if (info.equals("北京市") || info.equals("上海市") || info.equals("天津市")) {
								MyPerfHelper.setInfo(MyPerfHelper.P_PROVINCE, info);
							}
							Utils.dismissProcessDialog();
							Utils.showToast("定位成功，您当前所在的城市为：" + info + " - " + city);
							finish();
						}
					}
					break;
				// A failed fix or lookup; retry dismisses the dialog and reruns locclick.
				case 0:

					Utils.dismissProcessDialog();
					if (dog == null || !dog.isShowing()) {
						dog = new AlertDialog.Builder(ChangeCityActivity.this).setMessage(getResources().getString(R.string.loaction_fail))
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).setPositiveButton(R.string.loaction_again, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (dog.isShowing()) {
											dog.dismiss();
											dog = null;
										}
										locclick.onClick(auto_location);
									}
								}).show();

					}
					break;
				}
			}
		};

		// 启动百度地图
		MyShareApplication app = (MyShareApplication) this.getApplication();
		// The map engine lives on the application, so it is created and initialised once and only
		// restarted on later visits.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			// 如果输入的API key非法，则无法使用地图及相关功能
			app.mBMapMan.init(app.mStrKey, new MyShareApplication.MyGeneralListener());
		}
		app.mBMapMan.start();

		// ////////////////////////////位置监听
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Only acts while the handler exists, so nothing is posted after onDestroy.
				if (MyShareApplication.mHandler != null) {
					Message msg = MyShareApplication.mHandler.obtainMessage();
					if (location != null) {
						MyPerfHelper.setInfo("location", location.getLongitude() + "," + location.getLatitude());// 经度,纬度
						MyShareApplication app = (MyShareApplication) ChangeCityActivity.this.getApplication();
						// Updates are removed after the first fix, so each locclick request
						// handles one fix.
						app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
						app.mBMapMan.stop();

						try {
							String getloc="http://api.weather-service.example/pt_weather.php?action=get.regeo&region=" + location.getLongitude() + "," + location.getLatitude();

							// Any exception from the lookup is caught below and posted as what 0.
							JsonDao.getLocation(getloc);
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = 0;
							if (MyShareApplication.mHandler != null) {
								MyShareApplication.mHandler.sendMessage(msg);
							}
						}
					} else {
						// A null fix posts what 0 unless the failure dialog is already up.
						if (dog == null || !dog.isShowing()) {
							msg.what = 0;
							if (MyShareApplication.mHandler != null) {
								MyShareApplication.mHandler.sendMessage(msg);
							}
						}
					}
				}
			}
		};

	}

	public void showTitleImg() {
		title_img.setVisibility(View.VISIBLE);
		title_text.setVisibility(View.GONE);
	}

	public void showTitleText(String text) {
		title_img.setVisibility(View.GONE);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(text);
	}

	public void addLinser() {
		serach.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				listview.setEnabled(true);
				String k = key.getText().toString();
				// An empty keyword only shows a toast and leaves the list as it was.
				if (k != null && !"".equals(k)) {
					showTitleText("搜索");
					curr_list.clear();
					// These four keywords list just the c_map cities under that key. Any other
					// keyword combines a MyDBHelper.queryCity result with the c_map entry for the
					// keyword, if there is one.
					if (k.equals("重庆") || k.equals("北京") || k.equals("上海") || k.equals("天津")) {
						Object obj = c_map.get(k);
						if (obj != null) {
							ArrayList<City> temp = new ArrayList<City>();
							// Names are tagged with " - " plus the key so a selected result can be
							// split back into city and province. Tagged copies are listed, so the
							// cities in c_map keep their own names.
							for (City c : (ArrayList<City>) obj) {
								temp.add(tagged(c, k));
							}
							curr_list.addAll(temp);
						}
					} else {
						List<City> temp = MyDBHelper.queryCity(k);
						curr_list.addAll(temp);

						Object obj = c_map.get(k);
						if (obj != null) {
							ArrayList<City> temp2 = new ArrayList<City>();
							for (City c : (ArrayList<City>) obj) {
								temp2.add(tagged(c, k));
							}
							curr_list.addAll(temp2);
						}
						// With no matches, a single message row is shown and the list disabled so
						// it can't be picked as a city; back and the next search enable it again.
						if (curr_list.size() == 0) {
							City c = new City();
							c.cname = "没有你要查询的地区宠物店!";
							curr_list.add(c);
							is_province = false;
							listview.setEnabled(false);
						}
					}
					// Search results are City rows, so the flag is cleared in every branch.
					is_province = false;
					mList_adapter.notifyDataSetChanged();
					if (curr_list.size() != 0) {
						listview.setSelection(0);
					}
				} else {
					Utils.showToast("搜索关键字不能为空");
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A province tap swaps in its cities and puts the province name in the title,
				// which the city tap later reads.
				if (is_province) {
					String p = ((Province) curr_list.get(position)).pname;
					showTitleText(p);
					curr_list.clear();
					curr_list.addAll(c_map.get(p));
					is_province = false;
					mList_adapter.notifyDataSetChanged();
					listview.setSelection(0);
				} else {
					String c = ((City) curr_list.get(position)).cname;
					// The title tells the two paths apart. After a drill-down it is the province
					// name. After a search it starts with 搜索, so the province comes from the " - "
					// tag in the row name instead.
					if (!title_text.getText().toString().startsWith("搜索")) {
						String p = title_text.getText().toString();
						MyPerfHelper.setInfo(MyPerfHelper.P_CITY, c);
						MyPerfHelper.setInfo("changed", true);
						// The four listed names are stored with 市 added; any other province p is
						// stored as p plus 省.
						if (p.equals("重庆") || p.equals("天津") || p.equals("北京") || p.equals("上海")) {
							MyPerfHelper.setInfo(MyPerfHelper.P_PROVINCE, p + "市");
						} else {
							MyPerfHelper.setInfo(MyPerfHelper.P_PROVINCE, p + "省");
						}
						c = p + " - " + c;
					} else {
						// A tagged row such as "X - 北京" splits into city X and province 北京.
						String p = c.split(" - ")[1];
						if (p.equals("重庆") || p.equals("天津") || p.equals("北京") || p.equals("上海")) {
							MyPerfHelper.setInfo(MyPerfHelper.P_PROVINCE, p + "市");
						} else {
							MyPerfHelper.setInfo(MyPerfHelper.P_PROVINCE, p + "省");
						}
						MyPerfHelper.setInfo("changed", true);
						MyPerfHelper.setInfo(MyPerfHelper.P_CITY, c.split(" - ")[0]);
					}
					Utils.showToast("已切换到“" + c + "”");
					finish();
				}

			}
		});

		auto_location.setOnClickListener(locclick);
	}

	/** A copy of c whose name is tagged " - " plus key. */
	private static City tagged(City c, String key) {
		// Only cid, pid and cname are copied to the new City.
		City t = new City();
		t.cid = c.cid;
		t.pid = c.pid;
		t.cname = c.cname + " - " + key;
		return t;
	}

	/**
	 * Shared by the locate icon and the retry button: shows a progress dialog, registers
	 * mLocationListener and starts the engine.
	 */
	View.OnClickListener locclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Utils.showProcessDialog(ChangeCityActivity.this, "正在定位...");
			MyShareApplication app = (MyShareApplication) ChangeCityActivity.this.getApplication();
			app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			app.mBMapMan.start();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same order as back(View) and also clears dog after dismissing
		// it; other keys get the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Utils.mypDialog != null && Utils.mypDialog.isShowing()) {
				Utils.dismissProcessDialog();
			} else if (dog != null && dog.isShowing()) {
				dog.dismiss();
				dog = null;
			} else {
				if (is_province) {
					finish();
					flag = true;
				} else {
					showTitleImg();
					curr_list.clear();
					key.setText(null);
					curr_list.addAll(p_list);
					is_province = true;
					// a search without results disabled the list
					listview.setEnabled(true);
					mList_adapter.notifyDataSetChanged();
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared first, so a late fix or lookup result finds no handler and posts nothing.
		MyShareApplication.mHandler = null;
		// A request still waiting for a fix is withdrawn and the engine stopped, as after a fix.
		MyShareApplication app = (MyShareApplication) getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			app.mBMapMan.stop();
		}
	}

	/**
	 * Reads curr_list directly; is_province must match the list contents before
	 * notifyDataSetChanged, or getView casts rows to the wrong type.
	 */
	class List_adapter extends BaseAdapter {

		public int getCount() {
			return curr_list.size();
		}

		public Object getItem(int position) {
			return curr_list.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; only the name text is set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeCityActivity.this).inflate(R.layout.change_city_listitem, null);
			}
			TextView city_name = (TextView) convertView.findViewById(R.id.city_name);
			if (is_province) {
				city_name.setText(((Province) curr_list.get(position)).pname);
			} else {
				city_name.setText(((City) curr_list.get(position)).cname);
			}
			return convertView;
		}
	}
}
