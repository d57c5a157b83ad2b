/*
 * Lists sites around the user's position and sites matching a typed key. A Baidu LocationClient is
 * started in onCreate and after each tap on the relocate row; its listener takes only the first
 * fix after each start and stores the address and coordinates in fields. The search button builds
 * a condition bean and runs DistrictSiteListTask, which adds those stored coordinates on a
 * background thread, calls SiteLogic and turns the JSON reply into rows for the adapter.
 * GetNearDataTask follows the same flow using only the coordinates. Tapping a row that is not
 * flagged as district info opens the street detail screen for its id.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.telderex.sgztcm.qigong.common.util.AppUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.site.adapter.SiteDistrictStreetListAdapter;
import com.telderex.sgztcm.qigong.mod.site.logic.SiteLogic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 区县详细页
 */
public class SiteDistrictActivity extends BaseActivity {

	private Button btn_search;// 查询
	private EditText et_search_key;// 查询值
	private SiteDistrictStreetListAdapter mAdapter;
	private RelativeLayout rl_mylocation;// 重定位
	private TextView tv_address;
	private ListView lv_datas;
	/**
	 * Kept so a new request can cancel the running task of the same kind before starting a fresh
	 * one.
	 */
	private GetNearDataTask getNearDataTask;
	private DistrictSiteListTask mTask;
	private SiteLogic logic;
	/**
	 * Shared with the adapter. The tasks clear it before loading and then replace it with a new
	 * list passed to setDataList, so the item click handler reads the rows on screen.
	 */
	private List<SiteDistrictStreetBean> mDataList;
	/**
	 * Condition from the most recent search button press; each press makes a new one.
	 */
	private SiteSearchConditionBean bean;

	int i;
	private TextView curent_tv;
	List<SiteSearchConditionBean> siteDistrictBeanList = new ArrayList<SiteSearchConditionBean>();
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Resources resource = mContext.getResources();
			TextView lastSelectTv = curent_tv;
			SiteSearchConditionBean bean = null;

			// 清除搜索
			et_search_key.setText("");

			int data_flag = -1;// 标识(0：附近地点)(1：地点详情)
			switch (data_flag) {
			case 0:
				// 改变查询条件显示颜色
				if (lastSelectTv != null) {
					lastSelectTv.setTextColor(resource.getColor(R.color.site_index_label_n));
				}
				curent_tv.setTextColor(resource.getColor(R.color.site_index_label_s));
				// 停止
				if (getNearDataTask != null) {
					getNearDataTask.cancel(true);
					getNearDataTask = null;
				}
				getNearDataTask = new GetNearDataTask();
				getNearDataTask.execute();

				break;
			case 1:
				// 改变查询条件显示颜色
				if (lastSelectTv != null) {
					lastSelectTv.setTextColor(resource.getColor(R.color.site_index_label_n));
				}
				curent_tv.setTextColor(resource.getColor(R.color.site_index_label_s));

				// 停止
				if (mTask != null) {
					mTask.cancel(true);
					mTask = null;
				}
				mTask = new DistrictSiteListTask(bean);
				mTask.execute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_district_index);
		// Set before SiteLogic and the adapter are built, because both take the context.
		mContext = this;
		logic = new SiteLogic(mContext);

		// Views must exist before listeners are attached to them; location starts last.
		initViews();
		initListeners();
		initLocationInfo();

	}

	/**
	 * 清空查询值
	 */
	@Override
	protected void onResume() {
		super.onResume();
		et_search_key.setText("");
	}

	@Override
	protected void onDestroy() {
		// Stops the repeating location requests; mLocClient is non-null here because onCreate
		// always calls initLocationInfo.
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * 初始化页面控件信息
	 */
	private void initViews() {
		setHeaderTitle(R.string.header_title_site_search);
		setHeaderBack();
		rl_mylocation = (RelativeLayout) findViewById(R.id.rl_mylocation);
		tv_address = (TextView) findViewById(R.id.tv_address);
		lv_datas = (ListView) findViewById(R.id.lv_list);
		et_search_key = (EditText) findViewById(R.id.et_search_key);
		btn_search = (Button) findViewById(R.id.btn_search);
		((View) btn_search.getParent()).setVisibility(View.VISIBLE);

		mDataList = new ArrayList<SiteDistrictStreetBean>();
		mAdapter = new SiteDistrictStreetListAdapter(mContext, mDataList);

		lv_datas.setAdapter(mAdapter);

	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SiteDistrictStreetBean bean = mDataList.get(position);
				// District-info rows do not navigate; other rows pass their id under
				// "param_long_street_id".
				if (!bean.isDistrictInfoFlag) {
					Intent intent = new Intent(mContext, SiteStreetSiteDetailActivity.class);
					intent.putExtra("param_long_street_id", bean.id);
					startActivity(intent);
				}
			}
		});

		// 查询点击事件
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String searchKey = et_search_key.getText().toString();
				// An empty key only shows a toast and starts no task, so the current list stays.
				if (TextUtils.isEmpty(searchKey)) {
					showToast("查询条件不能为空！");
					return;
				}

				// 异步任务中断
				if (mTask != null) {
					// A task cancelled with cancel(true) does not run onPostExecute, so a slower
					// earlier search cannot overwrite newer results.
					mTask.cancel(true);
					mTask = null;
				}

				// 开启异步任务
				bean = new SiteSearchConditionBean();
				bean.searchKey = searchKey;
				mTask = new DistrictSiteListTask(bean);
				mTask.execute();

				// 隐藏软键盘
				AppUtil.hiddenSoftInput(SiteDistrictActivity.this);
			}
		});

		rl_mylocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting the flag lets the listener accept the next fix and refresh the address
				// label.
				isFirstLoc = true;
				initLocationInfo();
			}
		});
	}

	/**
	 * 百度定位初始化位置信息
	 */
	private void initLocationInfo() {
		// 停止上一次的定位
		if (mLocClient != null) {
			// Stops the old client so a relocate does not leave two clients delivering fixes.
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner());
		option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms; the isFirstLoc check makes the listener ignore every fix
		// after the first.
		option.setScanSpan(1000);
		// Without address data getAddrStr gives no address, so the coordinates below would not be
		// stored.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 百度定位监听器
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Only the first fix after each start is handled; clearing the flag here drops the
				// later periodic callbacks.
				if (isFirstLoc) {
					isFirstLoc = false;
					Log.i(TAG, "onReceiveLocation: location.getLocType()----------------------" + location.getLocType());
					address = location.getAddrStr();
					// Coordinates are stored only when an address came back; otherwise the earlier
					// values, 0 at first, stay in use.
					if (address != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						Log.i(TAG, "onReceiveLocation: address不为null----" + address);
					}
					// GPS, network and offline fixes show the address. Criteria and network
					// exceptions show a retry prompt. Other types change no label.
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
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	class GetNearDataTask extends AsyncTask<Object, Integer, String> {
		private Exception mException;
		private boolean hasNetwork = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list empties at once, so old rows are not shown while the request runs.
			mDataList.clear();
			mAdapter.setDataList(mDataList);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(Object... params) {
			String jsonStr = null;
			try {
				// With no network the request is skipped and onPostExecute shows the no-network
				// toast.
				if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;

					// Reads the fields the location listener writes; before an address arrives
					// both are 0.
					jsonStr = logic.getNearbySite(new SiteSearchConditionBean(longitude, latitude));
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// Checks run in order: no network, then an exception's message, then parsing of a
			// non-empty reply.
			if (!hasNetwork) {
				showToast("没有网络连接......");
			} else if (mException != null) {
				showToast(mException.getMessage());
			} else {
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						// A missing "success" key makes getBoolean throw, which the catch below
						// absorbs, leaving the list empty.
						boolean mSuccess = jsonObj.getBoolean("success");
						if (mSuccess) {
							// A new list replaces the field, so item clicks index the same rows
							// the adapter shows.
							mDataList = new ArrayList<SiteDistrictStreetBean>();
							JSONArray jsonArray = jsonObj.optJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each object in "data" becomes one row, in the order the server
								// sent it.
								SiteDistrictStreetBean bean = new SiteDistrictStreetBean(jsonArray.getJSONObject(i));
								mDataList.add(bean);
							}
							mAdapter.setDataList(mDataList);
							mAdapter.notifyDataSetChanged();
						} else {
							// On failure the server's "error_code" value is shown as the toast
							// text.
							showToast(jsonObj.getString("error_code"));
						}
					} catch (Exception e) {
					}
				}
			}
		}

	}

	/**
	 * Follows GetNearDataTask step by step but sends the search condition bean through
	 * getDistrictSiteList.
	 */
	class DistrictSiteListTask extends AsyncTask<Object, Integer, String> {
		private Exception mException;
		private boolean hasNetwork = false;
		private SiteSearchConditionBean bean;

		public DistrictSiteListTask(SiteSearchConditionBean bean) {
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
				if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;

					// Coordinates are copied into the bean just before the call, so the newest
					// stored fix is sent.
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
			} else if (mException != null) {
				showToast(mException.getMessage());
			} else {
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						boolean mSuccess = jsonObj.getBoolean("success");
						if (mSuccess) {
							mDataList = new ArrayList<SiteDistrictStreetBean>();
							JSONArray jsonArray = jsonObj.optJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								SiteDistrictStreetBean bean = new SiteDistrictStreetBean(jsonArray.getJSONObject(i));
								mDataList.add(bean);
							}
							mAdapter.setDataList(mDataList);
							mAdapter.notifyDataSetChanged();
						} else {
							// As in GetNearDataTask, a failure shows the "error_code" text and the
							// list stays cleared.
							showToast(jsonObj.getString("error_code"));
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	private BDLocation location;
	private String address;
	LocationClient mLocClient;
	/**
	 * Both remain 0 until a fix with an address arrives; each relocate can overwrite them.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * True at start and after a relocate tap; the listener sets it false when it handles a fix.
	 */
	boolean isFirstLoc = true; // 是否首次定位
	private LocationClientOption option;
}
