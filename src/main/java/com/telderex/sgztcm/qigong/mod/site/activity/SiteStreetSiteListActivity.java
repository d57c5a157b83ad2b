/*
 * Shows a paged list of sites for one street, loaded through SiteLogic by street id, site name,
 * coordinates and page number. Every load runs as a GetDataListTask tagged "load_first",
 * "load_pull_refresh" or "load_more", and starting one cancels the task held in the shared mTask
 * field. The location client starts in onCreate, and only its first fix reloads the first page
 * with real coordinates. The shared page counter is reset to 1 by first and refresh loads and
 * advances after each non-empty page, while the footer stays only while the last page came back
 * full.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.SiteStreetSiteBean;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.site.adapter.SiteStreetSiteListAdapter;
import com.telderex.sgztcm.qigong.mod.site.logic.SiteLogic;
import com.telderex.sgztcm.qigong.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteStreetSiteListActivity extends BaseActivity {
	/**
	 * Intent extra keys; the street id defaults to 0 and the site name is null when the caller
	 * omits them.
	 */
	public static final String PARAM_LONG_STREET_ID = "param_long_street_id";
	public static final String PARAM_STRING_SITE_NAME = "param_string_site_name";

	private PullToRefreshListView lv_datas;
	private LinearLayout layout_list_footer;
	private LinearLayout layout_loading_more;
	private ProgressBar pb_list_data_load;
	private TextView tv_load_more;

	private SiteLogic logic;
	private GetDataListTask mTask;
	private SiteStreetSiteListAdapter mAdapter;
	private List<SiteStreetSiteBean> mDataList;

	private long paramStreetId;
	private String paramSiteName;
	private int page;
	/**
	 * Both coordinates stay 0.0 until the first location fix, so the load started in onCreate
	 * sends zeros and is redone once a fix arrives.
	 */
	private double latitude = 0.0f,longitude = 0.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_street_site_list);

		// mContext must be set before SiteLogic and the views that are built from it.
		mContext = this;
		page = 1;
		logic = new SiteLogic(mContext);

		Intent intent = getIntent();
		if (intent != null) {
			paramStreetId = intent.getLongExtra(PARAM_LONG_STREET_ID, 0);
			paramSiteName = intent.getStringExtra(PARAM_STRING_SITE_NAME);
		}

		initViews();
		initListeners();
		// The first load is started without waiting for a location; MyLocationListenner cancels it
		// and reloads when the first fix comes in.
		initLocationInfo();
		mTask = new GetDataListTask("load_first");
		mTask.execute();
	}

	/** 初始化视图 */
	private void initViews() {
		setHeaderTitle(R.string.header_title_site_index);
		setHeaderBack();

		// 列表数据控件
		lv_datas = (PullToRefreshListView) findViewById(R.id.lv_pull_list);
		pb_list_data_load = (ProgressBar) findViewById(R.id.pb_list_data_load);
		// The footer is only inflated here; onPostExecute adds it to the list once a full page of
		// 10 items has arrived.
		layout_list_footer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pulllist_footer, null);
		layout_loading_more = (LinearLayout) layout_list_footer.findViewById(R.id.layout_loading_more);
		tv_load_more = (TextView) layout_list_footer.findViewById(R.id.tv_load_more);
		mDataList = new ArrayList<SiteStreetSiteBean>();
		mAdapter = new SiteStreetSiteListAdapter(mContext, mDataList);
		lv_datas.setAdapter(mAdapter);
	}

	/** 初始化控件的监听函数 **/
	private void initListeners() {
		// 列表点击
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of mDataList, so position 0 maps to no item, the
				// footer is excluded, and position n reads mDataList index n-1.
				if (position != 0 && view != layout_list_footer) {
					SiteStreetSiteBean siteInfo = mDataList.get(position - 1);
					Intent intent = new Intent(mContext, SiteStreetSiteDetailActivity.class);
					intent.putExtra(SiteStreetSiteDetailActivity.PARAM_LONG_STREET_ID, siteInfo.id);
					startActivity(intent);
				}
			}
		});

		// 刷新操作
		lv_datas.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// AsyncTask.cancel keeps a cancelled task's onPostExecute from running, so only
				// the newest request can change the list and the page counter.
				if (mTask != null) {
					mTask.cancel(true);
				}
				mTask  = new GetDataListTask("load_pull_refresh");
				mTask.execute();
			}
		});

		// 加载更多数据
		layout_list_footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mTask != null) {
					mTask.cancel(true);
				}
				mTask  = new GetDataListTask("load_more");
				mTask.execute();
			}
		});
	}

	private void initLocationInfo() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000); // 设置发起定位请求的间隔,单位毫秒
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		// Stopping the client ends the one-second location requests so no fix is delivered after
		// the activity is gone.
		mLocClient.stop();
		super.onDestroy();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only the first non-null fix is used; isFirstLoc stays false afterwards, so later
			// fixes every second are ignored.
			if (location == null || !isFirstLoc) {
				return;
			}

			// 只用第一次定位结果重新加载列表
			isFirstLoc = false;
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			if (mTask != null) {
				mTask.cancel(true);
				mTask = null;
			}
			mTask = new GetDataListTask("load_first");
			mTask.execute();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	boolean isFirstLoc = true;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	/** 获取某个街道的SITE列表 */
	class GetDataListTask extends AsyncTask<Object, Integer, String> {
		private String mLoadType;
		private boolean hasNetwork = false;
		private Exception mException;

		GetDataListTask(String load_type) {
			mLoadType = load_type;
		}

		@Override
		protected void onPreExecute() {
			// First and refresh loads restart at page 1, while load_more keeps the page left by
			// the last successful load; after two full pages page is 3 and the next load_more asks
			// for page 3.
			if ("load_first".equals(mLoadType)) {
				pb_list_data_load.setVisibility(View.VISIBLE);
				page = 1;// 当前开始的页码
			} else if ("load_pull_refresh".equals(mLoadType)) {
				pb_list_data_load.setVisibility(View.GONE);
				page = 1;// 当前开始的页码
			} else if ("load_more".equals(mLoadType)) {
				tv_load_more.setVisibility(View.GONE);
				layout_loading_more.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			String jsonStr = null;
			try {
				// Without a network no request is made and jsonStr stays null; hasNetwork then
				// makes onPostExecute show the no-network toast.
				if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false; // 没网络
				} else {
					hasNetwork = true;
					jsonStr = logic.getSiteList(paramStreetId, paramSiteName, latitude, longitude, page);
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// The progress bar, refresh header or loading footer stops on every outcome, a failed
			// request included.
			if ("load_first".equals(mLoadType)) {
				pb_list_data_load.setVisibility(View.GONE);
			} else if ("load_more".equals(mLoadType)) {
				layout_loading_more.setVisibility(View.GONE);
				tv_load_more.setVisibility(View.VISIBLE);
				lv_datas.setSelectionfoot();
			} else if ("load_pull_refresh".equals(mLoadType)) {
				lv_datas.onRefreshComplete();
				lv_datas.setSelection(0);
			}
			// These checks come after the loading indicators are reset, so the UI never stays in a
			// loading state on failure.
			if (!hasNetwork) {
				showToast("没有网络连接......");
				return;
			}
			if (mException != null) {
				showToast(mException.getMessage());
				return;
			}

			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					List<SiteStreetSiteBean> list_new = new ArrayList<SiteStreetSiteBean>();
					JSONObject jsonObj = new JSONObject(jsonStr);
					if (jsonObj.optBoolean("success")) {
						JSONArray jsonArr = jsonObj.optJSONArray("data");
						for (int i = 0; i < jsonArr.length(); i++) {
							list_new.add(new SiteStreetSiteBean(jsonArr.getJSONObject(i)));
						}

						// First and refresh loads drop the old items so the new page replaces
						// them; load_more keeps mDataList and appends to it.
						if ("load_first".equals(mLoadType) || "load_pull_refresh".equals(mLoadType)) {
							mDataList = null;
						}

						if (list_new != null && list_new.size() > 0) {
							// 判断是否显示列表底部栏
							if (list_new.size() < 10) { // 最后一页
								lv_datas.removeFooterView(layout_list_footer);
							} else {
								if (lv_datas.getFooterViewsCount() == 0) {
									lv_datas.addFooterView(layout_list_footer);
								}
							}

							// 将数据放到dataList中
							if (mDataList == null) {
								mDataList = new ArrayList<SiteStreetSiteBean>();
							}
							mDataList.addAll(list_new);
							// The page advances only when items arrived, so an empty or failed
							// response leaves the next load_more on the same page.
							page++;
						} else {
							lv_datas.removeFooterView(layout_list_footer);
						}

						// The adapter is handed the list object each time because first and
						// refresh loads replace it with a new one.
						mAdapter.setDataList(mDataList);
					} else {
						showToast(jsonObj.getString("msg"));
					}
				} catch (Exception e) {}
			}

		}
	}
}
