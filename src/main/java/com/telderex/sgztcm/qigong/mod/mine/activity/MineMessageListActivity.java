/*
 * Shows the user's messages as a paged list. Each load runs a GetDataListTask that asks MineLogic
 * for one page of ten notices off the UI thread, parses the JSON reply and adds the rows to
 * mDataList, which the adapter displays. A task is started by the first load in onCreate, by a
 * pull-to-refresh, or by a tap on the list footer, and each listener cancels the running task
 * before starting its own. The shared page counter starts at 1 and moves forward only after a
 * non-empty page arrives. Tapping a row opens the detail screen with that message's id.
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
import com.telderex.sgztcm.qigong.bean.MineMessageBean;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.mine.adapter.MineMessageListAdapter;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;
import com.telderex.sgztcm.qigong.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表
 * 
 */
public class MineMessageListActivity extends BaseActivity {

	/** 消息 ID */
	public static final String PARAM_MESSAGE_ID = "param_message_id";

	private MineLogic logic;
	// 定义加载网络图片的ImageLoader对象
	private ImageLoader mImageLoader;

	private PullToRefreshListView lv_datas;
	private ProgressBar pb_list_data_load;
	private LinearLayout layout_list_footer;
	private LinearLayout layout_loading_more;
	private TextView tv_load_more;

	/**当前显示的页数*/
	private int page = 1;

	/**ListView 中显示的消息数据集合*/
	private List<MineMessageBean> mDataList;
	/**列表适配器*/
	private MineMessageListAdapter mAdapter;
	/**数据加载的任务*/
	private GetDataListTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_message_list);

		mContext = this;
		logic = new MineLogic(mContext);
		// 实例ImageLoader、ImageLoaderConfiguration
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		initViews();
		initListeners();

		// The first-load type is the only one that shows the central progress bar.
		mTask = new GetDataListTask("load_first");
		mTask.execute();
	}

	/**
	 * 初始化视图控件
	 */
	private void initViews() {
		setHeaderTitle(R.string.mine_index_tv_message);// "消息"
		setHeaderBack();

		lv_datas = (PullToRefreshListView) findViewById(R.id.lv_pull_list);// 列表
		pb_list_data_load = (ProgressBar) findViewById(R.id.pb_list_data_load);// 加载中进度条

		// 为 ListView 添加底部布局文件
		layout_list_footer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pulllist_footer, null);
		layout_loading_more = (LinearLayout) layout_list_footer.findViewById(R.id.layout_loading_more);
		tv_load_more = (TextView) layout_list_footer.findViewById(R.id.tv_load_more);

		mDataList = new ArrayList<MineMessageBean>();
		mAdapter = new MineMessageListAdapter(mContext, mDataList);
		lv_datas.setAdapter(mAdapter);
	}

	private void initListeners() {
		// 点击列表项
		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header and the footer is the load-more row, so
				// neither maps to a message.
				if (position == 0 || view == layout_list_footer) { // 点击 listview 头部和底部没有任何反映
					return;
				}

				// Rows are shifted by one because of the header, so position 3 reads mDataList
				// index 2.
				MineMessageBean bean = mDataList.get(position - 1);
				Intent intent = new Intent(mContext, MineMessageDetailActivity.class);
				intent.putExtra(PARAM_MESSAGE_ID, bean.id);
				startActivity(intent);
			}
		});

		// 下拉刷新控件监听器
		lv_datas.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cancelling stops the older task's onPostExecute from running, so only the newest
				// request changes the list and the page counter.
				if (mTask != null) {
					mTask.cancel(true);
				}
				mTask = new GetDataListTask("load_pull_refresh");
				mTask.execute();
			}
		});

		// 底部点击加载更多的监听
		layout_list_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same cancel-then-start order as refresh, so a refresh and a load-more never both
				// append.
				if (mTask != null) {
					mTask.cancel(true);
				}
				mTask = new GetDataListTask("load_more");
				mTask.execute();
			}
		});
	}

	/**
	 * 获取消息
	 */
	class GetDataListTask extends AsyncTask<Object, Integer, String> {

		private boolean hasNetwork = false;
		private String mLoadType;
		private Exception mException;

		GetDataListTask(String load_type) {
			mLoadType = load_type;
		}

		@Override
		protected void onPreExecute() {
			if ("load_first".equals(mLoadType)) {
				pb_list_data_load.setVisibility(View.VISIBLE);
				// A first load and a refresh both start again from page 1.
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
				// With no network, nothing is requested and null is returned; onPostExecute reads
				// hasNetwork to tell this apart from an empty reply.
				if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					// 调接口获取数据
					jsonStr = logic.getNoticeList(page, 10);
					// Requests page number page with a page size of 10; the check against 10 in
					// onPostExecute relies on this size.
					return jsonStr;
				}
			} catch (Exception e) {
				// The exception is kept for onPostExecute, which shows its message on the UI
				// thread.
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// The loading widgets are reset before any early return below, so the spinner or
			// footer state is restored even when the load fails.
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
				return;
			}

			if (mException != null) {
				showToast(mException.getMessage());
				return;
			}

			if (!TextUtils.isEmpty(jsonStr)) {
				try {
					List<MineMessageBean> list_new = new ArrayList<MineMessageBean>();
					JSONObject jsonObj = new JSONObject(jsonStr);
					// The reply is expected to hold a boolean success, a data array of messages,
					// and a msg text shown when success is false.
					if (jsonObj.optBoolean("success")) {
						JSONArray jsonArray = jsonObj.optJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							MineMessageBean bean = new MineMessageBean(jsonArray.getJSONObject(i));
							list_new.add(bean);
						}

						// A first load or refresh replaces the list instead of appending to it, so
						// the old rows are dropped here.
						if("load_first".equals(mLoadType) || "load_pull_refresh".equals(mLoadType)) {
							mDataList = null;
						}
						if (list_new != null && list_new.size() > 0) {
							// A page of fewer than 10 rows is taken as the last one: with 23
							// messages, pages 1 and 2 bring 10 each and keep the footer, and page
							// 3 brings 3 and removes it.
							if (list_new.size() < 10) {
								lv_datas.removeFooterView(layout_list_footer);
							} else if (lv_datas.getFooterViewsCount() == 0) {
								lv_datas.addFooterView(layout_list_footer);
							}
							if (mDataList == null) {
								mDataList = new ArrayList<MineMessageBean>();
							}
							mDataList.addAll(list_new);
							// The counter advances only after rows were added, so a failed or
							// empty load-more retries the same page.
							page++;
						} else {
							lv_datas.removeFooterView(layout_list_footer);
						}

						// The adapter is handed the list again because mDataList may now be a new
						// object.
						mAdapter.setDataList(mDataList);
					} else {
						showToast(jsonObj.getString("msg"));
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
