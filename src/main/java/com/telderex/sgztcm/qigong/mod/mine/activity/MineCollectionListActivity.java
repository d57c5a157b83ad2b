/*
 * Shows the user's paged collection list with pull-to-refresh and a tap-to-load-more footer, and
 * opens VideoDetailActivity for a tapped row. GetDataListTask fetches pages of 10 through
 * MineLogic.getCollectionList. According to its load type, it resets or advances the shared page
 * counter and either replaces or extends mDataList. A first load starts in onStart, so the list
 * reloads each time the screen becomes visible again, for example on return from the video detail
 * screen. Refresh and load-more cancel the task held in mTask before starting their own.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.MineCollectionBean;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.mine.adapter.MineCollectionListAdapter;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;
import com.telderex.sgztcm.qigong.mod.video.activity.VideoDetailActivity;
import com.telderex.sgztcm.qigong.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 * 
 */
public class MineCollectionListActivity extends BaseActivity {

	private PullToRefreshListView lv_datas;
	private ProgressBar pb_list_data_load; // 数据加载进度
	private LinearLayout layout_list_footer, layout_loading_more;
	private TextView tv_load_more;
	private MineCollectionListAdapter mAdapter;
	private ImageLoader mImageLoader;

	private List<MineCollectionBean> mDataList;
	/**
	 * Next page to request. First and pull-refresh loads set it to 1, and it advances by one after
	 * each non-empty page.
	 */
	private int page = 1;
	private GetDataListTask mTask;

	private MineLogic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_collection_list);
		mContext = this;
		logic = new MineLogic(mContext);
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		initViews();
		initListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to visibility, so each return starts a fresh load from page
		// 1.
		mTask = new GetDataListTask("load_first"); // 初次加载数据
		mTask.execute();
	}

	private void initViews() {
		setHeaderTitle(R.string.mine_index_tv_collection);
		setHeaderBack();

		lv_datas = (PullToRefreshListView) findViewById(R.id.lv_pull_list);
		pb_list_data_load = (ProgressBar) findViewById(R.id.pb_list_data_load);
		layout_list_footer = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.pulllist_footer, null);
		layout_loading_more = (LinearLayout) layout_list_footer
				.findViewById(R.id.layout_loading_more);
		tv_load_more = (TextView) layout_list_footer
				.findViewById(R.id.tv_load_more);

		// Starts as an empty list. onPostExecute may later swap in a new list object and pass it
		// on through setDataList.
		mDataList = new ArrayList<MineCollectionBean>();
		mAdapter = new MineCollectionListAdapter(mContext, mDataList);
		mAdapter.setmImageLoader(mImageLoader);
		lv_datas.setAdapter(mAdapter);

	}

	private void initListeners() {

		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh header sits at position 0, and the footer row is recognised
				// by its view, so only data rows reach the else branch.
				if (position == 0) {// 下拉刷新栏

				} else if (view == layout_list_footer) {

				} else {
					// Subtracting one maps the row to its bean, so position 1 opens element 0. The
					// bean's id goes to VideoDetailActivity as the "video_info_id" extra.
					MineCollectionBean bean = mDataList.get(position - 1);
					Intent intent = new Intent(mContext,VideoDetailActivity.class);
					intent.putExtra("video_info_id", bean.id);
					startActivity(intent);
				}
			}
		});

		lv_datas.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mTask != null) {
					// Cancelling the previous load keeps an older response from appending rows
					// after the refresh has reset page to 1.
					mTask.cancel(true);
				}
				mTask = new GetDataListTask("load_pull_refresh");
				mTask.execute();
			}
		});
		// 正在加载更多...
		layout_list_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTask != null) {
					mTask.cancel(true);
				}
				mTask = new GetDataListTask("load_more");
				mTask.execute();
			}
		});

	}

	/**
	 * 获取收藏列表
	 * 
	 */
	class GetDataListTask extends AsyncTask<Object, Integer, String> {
		private boolean hasNetwork = false;
		private Exception mException;
		private String mLoadType;

		/**
		 * @param load_type
		 *            数据加载方式<br/>
		 *            load_first : 初次获取数据<br/>
		 *            load_pull_refresh : 下拉刷新<br/>
		 *            load_more : 加载更多<br/>
		 */
		GetDataListTask(String load_type) {
			mLoadType = load_type;
		}

		@Override
		protected void onPreExecute() {
			if ("load_first".equals(mLoadType)) {
				pb_list_data_load.setVisibility(View.VISIBLE);
				// Page is reset here on the UI thread before doInBackground reads it; load_more
				// keeps the page left by the last non-empty result.
				page = 1;
			} else if ("load_pull_refresh".equals(mLoadType)) {
				pb_list_data_load.setVisibility(View.GONE);
				page = 1;
			} else if ("load_more".equals(mLoadType)) {
				tv_load_more.setVisibility(View.GONE);
				layout_loading_more.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected String doInBackground(Object... params) {
			String jsonStr = null;
			try {
				int networkState = DeviceUtil
						.getNetworkState(MineCollectionListActivity.this.mContext);
				if (networkState == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					// Asks for the current page with 10 items; the 10 must match the full-page
					// check in onPostExecute.
					jsonStr = logic.getCollectionList(page, 10);
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// The indicators set in onPreExecute are reset whatever the outcome. Without network
			// or on an exception, a toast is shown, and the list and page are left unchanged.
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
			if (!hasNetwork) {
				showToast("没有网络连接......");
			} else if (mException != null) {
				showToast(mException.getMessage());
			} else {
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						List<MineCollectionBean> list_new = new ArrayList<MineCollectionBean>();
						JSONObject jsonObj = new JSONObject(jsonStr);
						if (jsonObj.optBoolean("success")) {
							JSONArray jsonArray = jsonObj
									.optJSONArray("data");

							for (int i = 0; i < jsonArray.length(); i++) {
								MineCollectionBean bean = new MineCollectionBean(
										jsonArray.getJSONObject(i));
								list_new.add(bean);
							}
							if ("load_first".equals(mLoadType)
									|| "load_pull_refresh".equals(mLoadType)) {
								// Dropping the old list makes a first or pull-refresh load replace
								// the rows. If the new page is empty, mDataList stays null and
								// setDataList receives null.
								mDataList = null;
							}
							// Example with 12 collections: page 1 is full at 10, so the footer is
							// added and page goes to 2. Load-more then returns 2 rows, so the
							// footer is removed and page goes to 3. An empty page removes the
							// footer without advancing page.
							if (list_new != null && list_new.size() > 0) {
								if (list_new.size() < 10) {// 一页显示10条范围,最后一页
															// 显示数据小于10时，显示为没有更多了
									lv_datas.removeFooterView(layout_list_footer);
								} else {
									// Adding the footer only when none exists keeps repeated full
									// pages from stacking footers.
									if (lv_datas.getFooterViewsCount() == 0) {
										lv_datas.addFooterView(layout_list_footer);
									}
								}

								if (mDataList == null) {
									mDataList = new ArrayList<MineCollectionBean>();
								}
								mDataList.addAll(list_new);
								page += 1;
							} else {
								lv_datas.removeFooterView(layout_list_footer);
							}
							// The list is handed over again on every success because mDataList may
							// be a new object after a reset.
							mAdapter.setDataList(mDataList);
						} else {
							// getString throws when "msg" is missing. That throw, a missing "data"
							// array and any other JSON error all land in the empty catch, so no
							// message is shown.
							showToast(jsonObj.getString("msg"));
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

}
