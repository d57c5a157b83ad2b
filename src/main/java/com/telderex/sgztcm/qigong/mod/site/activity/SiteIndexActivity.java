/*
 * Shows a list of practice sites, filled either by a nearby-site query built from the stored
 * coordinates or by a district query picked from a pop-up area menu that is read from a bundled
 * JSON file. onCreate wires the views, listeners and area menu, then starts location. A location
 * listener stores the first fix that carries an address and reruns the nearby query. The two
 * AsyncTask subclasses share mDataList, mAdapter and the stored coordinates: each clears the list
 * before it runs, calls SiteLogic off the main thread and rebuilds the list from a successful
 * reply. Callers cancel the held task of the same kind before starting another, and cancel(true)
 * keeps a cancelled task's onPostExecute from running, so stale replies are not shown.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.SiteDistrictStreetBean;
import com.telderex.sgztcm.qigong.bean.SiteSearchConditionBean;
import com.telderex.sgztcm.qigong.common.util.AppJsonFileReader;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.site.adapter.AreaListAdapter;
import com.telderex.sgztcm.qigong.mod.site.adapter.SiteDistrictStreetListAdapter;
import com.telderex.sgztcm.qigong.mod.site.logic.SiteLogic;
import com.telderex.sgztcm.qigong.widget.DWPOPView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteIndexActivity extends BaseActivity {
	private RelativeLayout rl_mylocation;
	private TextView tv_address;
	private ListView lv_datas;
	private List<SiteDistrictStreetBean> mDataList;
	private SiteDistrictStreetListAdapter mAdapter;
	LocationClient mLocClient;
	/**
	 * Set false by the first non-null fix and back to true by a tap on rl_mylocation; while it is
	 * false the listener drops every fix, even though the client keeps reporting every second.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	private LocationClientOption option;
	private LinearLayout area_list_layout;
	private DWPOPView area_popue_menu;
	private ListView area_list_view;
	private ArrayList<SiteSearchConditionBean> data;
	private AreaListAdapter adapter;
	private static final String fileName = "area_list.json";
	private SiteSearchConditionBean bean;
	private EditText et_search_key;
	private Button btn_search;
	private SiteLogic logic;
	private DistrictSiteListTask mTask;
	/**
	 * Coordinates sent by both queries; they stay 0 until a fix with a non-null address arrives,
	 * and after that hold the last such fix.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private BDLocation location;
	private String address;
	/**
	 * Held so that a new nearby query can cancel the one still running; mTask plays the same part
	 * for district queries.
	 */
	private GetNearDataTask getNearDataTask;
	int i;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_district_index);
		mContext = this;
		logic = new SiteLogic(mContext);
		initViews();
		initListeners();
		initAreaData();
		initLocationInfo();
	}

	/**
	 * 返回按钮监听
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is taken and passed to exitBy2Click; its up event and all
		// other keys go to the default dispatch.
		boolean result;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exitBy2Click();
			return true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * initAreaData:(加载地区列表, 依次填充地区列表数据) <br/>
	 */
	private void initAreaData() {
		// Builds the area pop-up: a list inflated from area_view_list, filled from area_list.json
		// and handed to the pop-up view with setAdapterView. A tap on the pop-up itself calls
		// showanimation, as the header button does.
		area_popue_menu = (DWPOPView) findViewById(R.id.area_popue_menu);
		area_popue_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				area_popue_menu.showanimation();
			}
		});
		area_list_layout = (LinearLayout) View.inflate(this,
				R.layout.area_view_list, null);
		area_list_view = (ListView) area_list_layout.findViewById(R.id.list);
		area_list_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped entry picks the query: the entry named 附近 reruns the nearby query
				// with the stored coordinates, and any other entry runs a district query for that
				// entry. In both cases the label shows the entry's name.
				SiteSearchConditionBean bean = data.get(position);
				area_popue_menu.showanimation();
				tv_address.setText(bean.districtName);
				mContext.getResources();
				//判断选择附近
				if (bean.districtName.equals("附近")) {
					// Cancel the running query first so that a slower earlier reply cannot
					// overwrite the list this one fills.
					if (getNearDataTask != null) {
						getNearDataTask.cancel(true);
						getNearDataTask = null;
					}
					getNearDataTask = new GetNearDataTask();
					getNearDataTask.execute();
				}else{
					if (mTask != null) {
						mTask.cancel(true);
						mTask = null;
					}
					assert bean != null;
					// The entry bean itself goes to the task, which writes the current coordinates
					// into it before querying.
					mTask = new DistrictSiteListTask(bean);
					mTask.execute();
				}
			}
		});

		// The parsed entries are copied into data in file order, and the item listener indexes
		// data by position, so the adapter rows and data must stay in the same order.
		data = new ArrayList<>();
		// 获取json文件
		String jsonStr = AppJsonFileReader.getJson(getBaseContext(), fileName);
		// 将json字符串转换成java能识别的list
		List<SiteSearchConditionBean> mapdata = AppJsonFileReader
				.setListData(jsonStr);
		for (SiteSearchConditionBean areainfo : mapdata) {
			data.add(areainfo);
		}
		adapter = new AreaListAdapter(this, data);
		area_list_view.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		area_popue_menu.setAdapterView(area_list_layout);
	}

	private void initViews() {
		setHeaderTitle(R.string.header_title_site_index);
		rl_mylocation = (RelativeLayout) findViewById(R.id.rl_mylocation);
		tv_address = (TextView) findViewById(R.id.tv_address);
		lv_datas = (ListView) findViewById(R.id.lv_list);
		// mDataList starts empty; the tasks later replace it with a new list and pass that list to
		// the adapter through setDataList.
		mDataList = new ArrayList<SiteDistrictStreetBean>();
		mAdapter = new SiteDistrictStreetListAdapter(mContext, mDataList);
		lv_datas.setAdapter(mAdapter);
		Button rl_site_right_btn = (Button) this
				.findViewById(R.id.app_header_right);
		rl_site_right_btn.setVisibility(View.VISIBLE);
		rl_site_right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				area_popue_menu.showanimation();
			}
		});
	}

	private void initListeners() {
		lv_datas.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SiteDistrictStreetBean bean = mDataList.get(position);
				// Rows flagged as district information ignore taps; any other row opens its detail
				// screen with its id in the extra param_long_street_id.
				if (!bean.isDistrictInfoFlag) {
					Intent intent = new Intent(mContext,
							SiteStreetSiteDetailActivity.class);
					intent.putExtra("param_long_street_id", bean.id);
					startActivity(intent);
				}
			}
		});
		// 重新定位
		rl_mylocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting the flag lets the listener act on the next fix; initLocationInfo also
				// restarts the client and the nearby query.
				isFirstLoc = true;
				initLocationInfo();
			}
		});
	}

	/**
	 * locationSub:(开启定位请求) <br/>
	 */
	private void locationSub() {
		// 定位初始化，先停止上一次的定位
		if (mLocClient != null) {
			// Each tap on the location row comes back through here, so the old client is stopped
			// before a new one is made and two clients do not report at once.
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		// A new listener object is registered on each new client, and it writes into this
		// activity's shared fields.
		mLocClient.registerLocationListener(new MyLocationListenner());

		option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes arrive in bd09ll coordinates with an address string; the listener relies on that
		// address, because a fix without one leaves the stored coordinates unchanged.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 设置扫描间隔，单位是毫秒
		option.setScanSpan(1000);
		// 设置需要地址信息
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 
	 * initLocationInfo:(启动定位信息) <br/>
	 */
	private void initLocationInfo() {
		// 启动定位
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On Android 6.0 and later only the GPS provider's on/off state is checked: if it is
			// off, the system location settings open and location starts from onActivityResult,
			// otherwise it starts at once. Older versions start directly.
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean hasPermission = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!hasPermission) {
				// GPS未开启，打开位置设置页，返回后开始定位
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
			} else {
				// GPS已开启，开始定位
				locationSub();
			}
		} else {
			locationSub();
		}
		// The nearby query starts at once, not after a fix, so it sends whatever coordinates are
		// stored at this moment: 0,0 on first launch. The listener queries again with the fix.
		if (getNearDataTask != null) {
			getNearDataTask.cancel(true);
			getNearDataTask = null;
		}
		getNearDataTask = new GetNearDataTask();
		getNearDataTask.execute();
	}

	/**
	 * Request code that onActivityResult matches to know the settings screen has closed.
	 */
	private final int REQUEST_CODE_LOCATION_SETTINGS = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Location starts on return whatever the user did in settings; the result code is not
		// checked.
		if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
			locationSub();
		}
	}

	@Override
	protected void onDestroy() {
		// Stop the client so that no fix reaches the listener after the activity is gone.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Acts once per isFirstLoc cycle: the flag is cleared before anything else, so the
			// per-second fixes that follow are dropped until it is set again.
			if (location != null && isFirstLoc) {
				isFirstLoc = false;
				Log.i(TAG,
						"onReceiveLocation: location.getLocType()----------------------"
								+ location.getLocType());
				address = location.getAddrStr();
				// Only a fix that carries an address updates the stored coordinates and reruns the
				// nearby query; the toast and label below follow the fix type either way.
				if (address != null) {
					latitude = location.getLatitude(); // 纬度
					longitude = location.getLongitude(); // 经度
					Log.i(TAG, "onReceiveLocation: address不为null----" + address);
					// 按定位到的坐标重新查询附近站点，之前查询的结果（含丰台区的回退）不再显示
					if (getNearDataTask != null) {
						getNearDataTask.cancel(true);
					}
					if (mTask != null) {
						mTask.cancel(true);
					}
					getNearDataTask = new GetNearDataTask();
					getNearDataTask.execute();
				}
				// The fix type sets the toast and label: GPS, network and offline fixes show the
				// address, the two exception types ask the user to tap again, and any other type
				// changes neither.
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					showToast("gps定位成功");
					tv_address.setText(address);
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					showToast("网络定位成功");
					tv_address.setText(address);
				} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
					showToast("离线定位成功");
					tv_address.setText(address);
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					showToast("定位失败，请确保定位权限开启");
					tv_address.setText("点击重新定位");
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
					showToast("定位失败，请检查网络是否通畅");
					tv_address.setText("点击重新定位");
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Queries sites near the stored coordinates as they are read in doInBackground, so a fix that
	 * lands after the task has started is used only by the next run.
	 */
	class GetNearDataTask extends AsyncTask<Object, Integer, String> {

		private Exception mException;
		private boolean hasNetwork = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing runs on the main thread before the query, so the list is empty while the
			// query is waiting and stays empty if it fails.
			mDataList.clear();
			mAdapter.setDataList(mDataList);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(Object... params) {
			String jsonStr = null;
			try {
				// 检测网络是否可用
				if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					jsonStr = logic.getNearbySite(new SiteSearchConditionBean(
							longitude, latitude));
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			if (!hasNetwork) {
				showToast("没有网络连接......");
				return;
			}
			if (mException != null) {
				showToast(mException.getMessage());
				return;
			}
			// An empty or null reply shows nothing. A reply whose success is false shows its
			// error_code as a toast, and any JSON error is caught and leaves the list as it was
			// cleared.
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					if (jsonObj.getBoolean("success")) {
						mDataList = new ArrayList<SiteDistrictStreetBean>();
						JSONArray jsonArray = jsonObj.optJSONArray("data");
						int dataNum = jsonArray.length();
						// An empty data array falls back to a fixed district: the label switches
						// to 丰台区 and a district query for that id and name runs in its place.
						if (dataNum == 0) {
							showToast("所在地区没有站点!");
							tv_address.setText("丰台区");
							SiteSearchConditionBean siteBean = new SiteSearchConditionBean(110106000000l, "丰台区");
							mTask = new DistrictSiteListTask(siteBean);
							mTask.execute();
						}else{
							// Each element becomes a row bean built from its JSON object, in reply
							// order, and the full list is then handed to the adapter.
							for (int i = 0; i < jsonArray.length(); i++) {
								SiteDistrictStreetBean bean = new SiteDistrictStreetBean(
										jsonArray.getJSONObject(i));
								mDataList.add(bean);
							}
							mAdapter.setDataList(mDataList);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						String errorCode = jsonObj.getString("error_code");
						showToast(errorCode);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Queries the sites of one district, given by the bean it is built with. Its steps match
	 * GetNearDataTask, except that an empty reply just shows an empty list.
	 */
	class DistrictSiteListTask extends AsyncTask<Object, Integer, String> {
		private Exception mException;
		private boolean hasNetwork = false;
		private SiteSearchConditionBean bean;

		public DistrictSiteListTask(SiteSearchConditionBean bean) {
			super();
			this.bean = bean;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDataList.clear();
			mAdapter.setDataList(mDataList);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(Object... params) {
			String jsonStr = null;
			try {
				// 检测网络是否可用
				if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					// The latest stored coordinates are written into the passed bean right before
					// the query so they go with the request; the bean is the caller's object, so a
					// tapped area entry keeps them afterwards.
					bean.curLatitude = latitude;
					bean.curLongitude = longitude;
					jsonStr = logic.getDistrictSiteList(bean);
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			if (!hasNetwork) {
				showToast("没有网络连接......");
				return;
			}
			if (mException != null) {
				showToast(mException.getMessage());
				return;
			}
			// Reply handling matches the nearby query: success fills rows in order, a false
			// success shows error_code, and JSON errors are caught with no message.
			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					if (jsonObj.getBoolean("success")) {
						mDataList = new ArrayList<SiteDistrictStreetBean>();
						JSONArray jsonArray = jsonObj.optJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							SiteDistrictStreetBean bean = new SiteDistrictStreetBean(
									jsonArray.getJSONObject(i));
							mDataList.add(bean);
						}
						mAdapter.setDataList(mDataList);
						mAdapter.notifyDataSetChanged();
					} else {
						String errorCode = jsonObj.getString("error_code");
						showToast(errorCode);
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
