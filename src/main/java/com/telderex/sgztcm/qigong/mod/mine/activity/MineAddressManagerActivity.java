/*
 * Shows the user's paged address list with pull-to-refresh, a tap-to-load-more footer, an "添加"
 * header button that opens MineAddressEditActivity, and a confirm dialog for deletion.
 * GetDataListTask fetches pages of 10 through MineLogic. Depending on its load type, it either
 * rebuilds or extends mDataList, and the shared page counter tracks which page to ask for next.
 * showDelDialog records the id to delete, and confirming runs DelDataTask, which calls
 * refreshDataList once the server reports success. Every list load goes through the task held in
 * mTask, and every path that starts a new one cancels the old one first.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.MineAddressBean;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.DialogUtil;
import com.telderex.sgztcm.qigong.mod.mine.adapter.MineAddressManagerAdapter;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;
import com.telderex.sgztcm.qigong.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址管理
 * 
 */
public class MineAddressManagerActivity extends BaseActivity {

	private Button app_header_right;

	private PullToRefreshListView lv_datas;
	private ProgressBar pb_list_data_load; // 数据加载进度
	private LinearLayout layout_list_footer, layout_loading_more;
	private TextView tv_load_more;
	private MineAddressManagerAdapter mAdapter;
	private ImageLoader mImageLoader;

	private List<MineAddressBean> mDataList;
	/**
	 * Next page number to request. First and pull-refresh loads reset it to 1, and it advances by
	 * one after each non-empty page.
	 */
	private int page = 1;
	private GetDataListTask mTask;
	private DelDataTask delDataTask;
	private Dialog mDialog;
	/**
	 * Kept in a field because the dialog and its confirm listener are built once and reused, so
	 * the listener must read the id from the most recent showDelDialog call.
	 */
	private long mDeleteId; // 待删除地址的id

	private MineLogic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_address_manager);
		mContext = this;
		logic = new MineLogic(mContext);
		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		initViews();
		initListeners();
		// onResume also runs right after onCreate and calls refreshDataList, which cancels this
		// task and starts another load_first one.
		mTask = new GetDataListTask("load_first"); // 初次加载数据
		mTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including when the edit screen opened by the header
		// button closes, so added or changed addresses show up.
		refreshDataList();
	}

	private void initViews() {
		setHeaderTitle(R.string.mine_index_tv_address);

		app_header_right = (Button) findViewById(R.id.app_header_right);
		app_header_right.setBackgroundResource(R.drawable.app_header_btn_sel);
		app_header_right.setText("添加");
		app_header_right.setVisibility(View.VISIBLE);

		setHeaderBack();

		lv_datas = (PullToRefreshListView) findViewById(R.id.lv_pull_list);
		pb_list_data_load = (ProgressBar) findViewById(R.id.pb_list_data_load);
		layout_list_footer = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.pulllist_footer, null);
		layout_loading_more = (LinearLayout) layout_list_footer
				.findViewById(R.id.layout_loading_more);
		tv_load_more = (TextView) layout_list_footer
				.findViewById(R.id.tv_load_more);

		mDataList = new ArrayList<MineAddressBean>();
		mAdapter = new MineAddressManagerAdapter(this, mDataList);
		mAdapter.setmImageLoader(mImageLoader);
		lv_datas.setAdapter(mAdapter);

	}

	private void initListeners() {
		app_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MineAddressEditActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {// 下拉刷新栏

				} else if (view == layout_list_footer) {

				}
			}
		});

		lv_datas.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cancelling the running load before replacing it keeps an earlier, slower
				// response from changing page and mDataList after the refresh has reset them.
				if (mTask != null) {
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
	 * Reloads from page 1 and cancels any load still running; it is called on resume and after a
	 * successful delete.
	 */
	private void refreshDataList(){
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new GetDataListTask("load_first"); // 初次加载数据
		mTask.execute();
	}
	
	/**
	 * Cancels any delete still in flight before starting one for id; the list refresh happens only
	 * in DelDataTask.onPostExecute.
	 */
	private void delAddress(long id) {
		if (delDataTask != null) {
			delDataTask.cancel(true);
			delDataTask = null;
		}
		delDataTask = new DelDataTask(id);
		delDataTask.execute();
	}

	class DelDataTask extends AsyncTask<Object, Integer, String> {
		private boolean hasNetwork = false;
		private Exception mException;
		private long mId;

		DelDataTask(long id) {
			mId = id;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Object... params) {
			String jsonStr = null;
			try {
				int networkState = DeviceUtil
						.getNetworkState(MineAddressManagerActivity.this.mContext);
				if (networkState == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					jsonStr = logic.removeReceive(mId);
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// No network, an exception, an empty response, unparseable JSON and a false "success"
			// all end silently with the list unchanged; only a success reloads from page 1.
			if (hasNetwork && mException == null && !TextUtils.isEmpty(jsonStr)) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					if (jsonObj.optBoolean("success")) {
						refreshDataList();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 获取收货地址列表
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
				// First and pull-refresh loads restart at page 1 here, on the UI thread before
				// doInBackground reads page; load_more keeps the page left by the last non-empty
				// result.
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
						.getNetworkState(MineAddressManagerActivity.this.mContext);
				if (networkState == DeviceUtil.NETWORK_STATE_NONE) {
					hasNetwork = false;
				} else {
					hasNetwork = true;
					// Asks for page number page with 10 items per page; the 10 matches the
					// full-page test in onPostExecute.
					jsonStr = logic.getReceiveList(page, 10);
				}
			} catch (Exception e) {
				mException = e;
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// The indicators set in onPreExecute are reset whatever the outcome. When there is no
			// network or an exception, a toast is shown.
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
						List<MineAddressBean> list_new = new ArrayList<MineAddressBean>();
						JSONObject jsonObj = new JSONObject(jsonStr);
						if (jsonObj.optBoolean("success")) {
							JSONArray jsonArray = jsonObj
									.optJSONArray("data");

							for (int i = 0; i < jsonArray.length(); i++) {
								MineAddressBean bean = new MineAddressBean(
										jsonArray.getJSONObject(i));
								list_new.add(bean);
							}
							// Setting mDataList to null drops the old rows so the fresh page
							// replaces them. If that page is empty, the list stays null and
							// setDataList receives null.
							if ("load_first".equals(mLoadType)
									|| "load_pull_refresh".equals(mLoadType)) {
								mDataList = null;
							}
							// Example with 25 addresses: page 1 returns 10, so the footer is added
							// and page becomes 2. Load-more returns 10 more and page becomes 3.
							// Page 3 returns 5, fewer than 10, so the footer is removed and page
							// becomes 4. A page of exactly 10 keeps the footer even when nothing
							// remains; the next load-more then gets an empty page, which removes
							// it.
							if (list_new != null && list_new.size() > 0) {
								if (list_new.size() < 10) {// 一页显示10条范围,最后一页
															// 显示数据小于10时，显示为没有更多了
									lv_datas.removeFooterView(layout_list_footer);
								} else {
									// Checking the count keeps later full pages from adding the
									// footer a second time.
									if (lv_datas.getFooterViewsCount() == 0) {
										lv_datas.addFooterView(layout_list_footer);
									}
								}

								if (mDataList == null) {
									mDataList = new ArrayList<MineAddressBean>();
								}
								mDataList.addAll(list_new);
								page += 1;
							} else {
								lv_datas.removeFooterView(layout_list_footer);
							}
							// The adapter is handed the list again because mDataList may now be a
							// different object from the one given to it in initViews.
							mAdapter.setDataList(mDataList);
						} else {
							// getString throws if "msg" is absent. That throw and any other parse
							// error, including a missing "data" array, are swallowed by the empty
							// catch below with no message shown.
							showToast(jsonObj.getString("msg"));
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void showDelDialog(
			final long deleteId) {
		mDeleteId = deleteId;
		// The dialog is built only on the first call; later calls just update mDeleteId and show
		// it again.
		if (mDialog == null) {
			View.OnClickListener confirmOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null) {
						mDialog.dismiss();
						// The dialog is dismissed before delAddress starts the background delete.
						delAddress(mDeleteId);
					}
				}
			};
			View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
			};
			mDialog = DialogUtil.getMessageDialog(mContext, "信息", "是否删除选中地址？",
					"确认", "取消", confirmOnClickListener, cancelOnClickListener);

		}
		mDialog.show();
	}

}
