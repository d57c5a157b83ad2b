/*
 * Shows a paged, filterable list of videos and opens a detail screen when a row is tapped.
 * onCreate loads the filter label and value arrays from resources, builds the two drop-down filter
 * grids, wires up the list and then starts a first GetDataListTask. Every load, whether first,
 * pull-to-refresh, filter change or footer tap, runs in a new GetDataListTask that cancels the
 * previous one and shares the page, class_id and level_id fields with the activity. Filter choices
 * are kept as indexes into the resource arrays and are turned into ids only when a search or
 * load-more starts.
 */
package com.telderex.sgztcm.qigong.mod.video.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.VideoDataBean;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.video.adapter.VideoDataListAdapter;
import com.telderex.sgztcm.qigong.mod.video.adapter.VideoPopMenuAdapter;
import com.telderex.sgztcm.qigong.mod.video.adapter.VideoPopwinSelectAdapter;
import com.telderex.sgztcm.qigong.mod.video.logic.VideoLogic;
import com.telderex.sgztcm.qigong.widget.DropDownMenu;
import com.telderex.sgztcm.qigong.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************
 * @类描述：视频列表界面
 **************************************************/
public class VideoIndexActivity extends BaseActivity {

    // ///////////////以下是首界面的控件评定义
    private PullToRefreshListView lv_datas;//
    /**
     * Footer row holding the load-more controls; onPostExecute adds it to the list after a full
     * page of 10 rows and removes it when a page comes back short or empty.
     */
    private LinearLayout layout_list_footer;// ListView的footer视图layout
    private LinearLayout layout_loading_more;// ListView的footer视图中的按钮
    private TextView tv_load_more;// 加载更多
    private ProgressBar pb_list_data_load;// 第一次数据加载进度条

    /**
     * Rows shown in the list; a first load or refresh drops the old rows, a load-more appends to
     * them, and item clicks read from this list at position minus one.
     */
    private List<VideoDataBean> mDataList;
    private VideoDataListAdapter mAdapter;// 数据列表的适配器

    private RelativeLayout rl_exercises_choose;// 功法选择
    private RelativeLayout rl_progress_choose;// 进度选择
    private ImageView iv_exercises_choose_arrow;// 功法选择下标箭头
    private ImageView iv_progress_choose_arrow;// 进度选择下标箭头

    @InjectView(R.id.ll_top_toolbar)
    DropDownMenu mDropDownMenu;

    // ///////////////以下是弹出框中的控件评定义
    private PopupWindow popupWindow;
    /**
     * Tab titles for the two filter menus, in the same order as popupViews; a tab goes back to its
     * title when the first grid item is picked.
     */
    private String[] headers = {"功法选择", "进度选择"};
    private List<View> popupViews = new ArrayList<>();

    private VideoLogic logic;
    private ImageLoader mImageLoader;
    private GetDataListTask mTask;

    /**
     * Page to request next; it is reset to 1 before a first load or refresh and advanced only
     * after rows are added, so after a first page of 10 rows load-more asks for page 2.
     */
    private int page = 1;// 当前数据列表一页数据所对应的页码
    /**
     * Ids sent with each request; 0 when no filter item is chosen, otherwise the value-array entry
     * at the chosen index.
     */
    private int class_id = 0;// 功法id
    private int level_id = 0;// 功级别id
    private String name = null;// 功法name

    // ///////////////以下是弹出对框中的类型参数评定义
    private String[] video_exercises_choose_show_array; // 功法类型数组对应的显示内容数组
    /**
     * Parallel to the show array: the label at index i sends the value at index i as the filter
     * id.
     */
    private int[] video_exercises_choose_value_array; // 功法类型数组对应的值数组
    private String[] video_progress_choose_show_array; // 进度数组对应的显示内容数组
    private int[] video_progress_choose_value_array; // 进度数组对应的值数组

    /**
     * -1 means nothing chosen yet; doSearch and doLoadMore map it to an id of 0, and
     * pull-to-refresh resets both indexes to -1.
     */
    private int exercises_choose_index = -1;// 记住用户选的功法类型时的选中时的位置索引,默认值为-1
    private int progress_choose_index = -1;// 记住用户选的进度类型时的选中时的位置索引,默认值为-1

    private int current_choose;// 当前选中的项

    private boolean dataflag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_index);
        // Injection must happen before initPopupWin, which calls methods on mDropDownMenu.
        ButterKnife.inject(this);
        // mContext is set before VideoLogic and the image loader are built from it.
        mContext = this;
        logic = new VideoLogic(mContext);
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // 初始化对应的弹出对框的类型参数数组
        Resources res = getResources();
        // The arrays are read before initPopupWin because the grid adapters are built from the
        // show arrays.
        video_exercises_choose_show_array = res.getStringArray(R.array.video_exercises_choose_show_array);
        video_exercises_choose_value_array = res.getIntArray(R.array.video_exercises_choose_value_array);
        video_progress_choose_show_array = res.getStringArray(R.array.video_progress_choose_show_array);
        video_progress_choose_value_array = res.getIntArray(R.array.video_progress_choose_value_array);
        initPopupWin();
        // initViews runs before initListeners, which attaches listeners to the list and footer
        // that initViews creates.
        initViews();
        initListeners();

        // The first load shows the full-screen progress bar and requests page 1 with no filters.
        mTask = new GetDataListTask("load_first");
        mTask.execute();

    }

    // //////////////////////////重写监听方法/////////////////////////////////////////////
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = false;
        // Only the back key's down event is consumed and handed to exitBy2Click; its up event and
        // every other key go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitBy2Click();
            dispatched = true;
        } else {
            dispatched = super.dispatchKeyEvent(event);
        }
        return dispatched;
    }

    @Override
    protected void onResume() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        super.onDestroy();
    }

    // //////////////重写监听方法////////////////////////////////////////

    /**
     * <p>
     * 功能描述：初始化界面控件
     * </P>
     */
    private void initViews() {
        setHeaderTitle(R.string.header_title_video_index);
        // listview的加载
        lv_datas = (PullToRefreshListView) findViewById(R.id.lv_pull_list);
        pb_list_data_load = (ProgressBar) findViewById(R.id.pb_list_data_load);
        // The footer is inflated here but attached to the list only in onPostExecute, once a full
        // page arrives.
        layout_list_footer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pulllist_footer, null);
        layout_loading_more = (LinearLayout) layout_list_footer.findViewById(R.id.layout_loading_more);
        tv_load_more = (TextView) layout_list_footer.findViewById(R.id.tv_load_more);
        mDataList = new ArrayList<VideoDataBean>();
        // The adapter starts on this empty list; onPostExecute later gives it the rebuilt list
        // through setDataList.
        mAdapter = new VideoDataListAdapter(mContext, mDataList);
        mAdapter.setmImageLoader(mImageLoader);
        lv_datas.setAdapter(mAdapter);

        // 功法选择
        rl_exercises_choose = (RelativeLayout) findViewById(R.id.rl_exercises_choose);
        rl_progress_choose = (RelativeLayout) findViewById(R.id.rl_progress_choose);
        iv_exercises_choose_arrow = (ImageView) findViewById(R.id.iv_exercises_choose_arrow);
        iv_progress_choose_arrow = (ImageView) findViewById(R.id.iv_progress_choose_arrow);
    }

    /**
     * <p>
     * 功能描述：添加各控件的点击监听事件
     * </P>
     */
    private void initListeners() {
        // listview的点击事件
        lv_datas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 and the footer are not data rows, and data rows are offset by one, so
                // tapping position 3 opens mDataList.get(2).
                if (position != 0 && view != layout_list_footer) {
                    VideoDataBean dataBean = mDataList.get(position - 1);
                    //跳转到视频详情
                    Intent intent = new Intent(mContext, VideoDetailActivity.class);
                    intent.putExtra("video_info_id", dataBean.id);
                    startActivity(intent);
                }
            }
        });
        // 监听下拉刷新
        lv_datas.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull clears both filter indexes, so the refresh reloads page 1 with class_id
                // and level_id both 0.
                progress_choose_index = -1;
                exercises_choose_index = -1;
                doSearch();
            }
        });
        layout_list_footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the footer requests the next page with the current filters.
                doLoadMore();
            }
        });

    }

    private void initPopupWin() {

        // ////////////////////////功法类型选择菜单 start
        View exercisesMenuView = getLayoutInflater().inflate(
                R.layout.custom_dropdown_layout, null);

        GridView exercisesGrid = ButterKnife.findById(
                exercisesMenuView, R.id.constellation);
        // Each grid lists the labels of its show array; the tapped grid position becomes the index
        // used later to look up the id.
        final VideoPopMenuAdapter exercisesMenuAdapter = new VideoPopMenuAdapter(this, Arrays.asList(video_exercises_choose_show_array));
        exercisesGrid.setAdapter(exercisesMenuAdapter);
        // ////////////////////////功法类型选择菜单 end

        // ////////////////////////功法进度选择菜单 start
        View progressMenuView = getLayoutInflater().inflate(
                R.layout.custom_dropdown_layout, null);

        // Built from the same layout as the exercises menu, so the grid is found by the same id
        // inside its own inflated view.
        GridView progressGrid = ButterKnife.findById(progressMenuView, R.id.constellation);
        final VideoPopMenuAdapter progressMenuAdapter = new VideoPopMenuAdapter(this, Arrays.asList(video_progress_choose_show_array));
        progressGrid.setAdapter(progressMenuAdapter);
        // ////////////////////////功法进度选择菜单 end

        popupViews.add(exercisesMenuView);
        // These two views must stay in the order of headers: the exercises menu first, the
        // progress menu second.
        popupViews.add(progressMenuView);
        // ////////////////////////功法类型监听 start
        exercisesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen cell is marked and its index stored before doSearch, because doSearch
                // reads the index.
                exercisesMenuAdapter.setCheckItem(position);
                exercises_choose_index = position;
                doSearch();
                // Position 0 restores the tab title; any other position shows the chosen label,
                // e.g. position 2 shows the third label of the show array.
                mDropDownMenu.setTabText(position == 0 ? headers[0] : video_exercises_choose_show_array[position]);
                mDropDownMenu.closeMenu();
            }
        });
        // ////////////////////////功法类型监听 end

        // ////////////////////////功法进度监听 start
        progressGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the exercises grid, but for the progress filter and the second tab.
                progressMenuAdapter.setCheckItem(position);
                progress_choose_index = position;
                doSearch();
                mDropDownMenu.setTabText(position == 0 ? headers[1] : video_progress_choose_show_array[position]);
                mDropDownMenu.closeMenu();
            }
        });
        // ////////////////////////功法进度监听 end

        LinearLayout next_videoplayer_layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.video_list_layout, null);

        //init
        mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, next_videoplayer_layout);

    }

    /**
     * <p>
     * 功能描述：修改箭头图标，并显示弹出框
     * </P>
     */
    private void showPopupWindow(View view) {

        // An open popup is closed first, then reopened below the clicked view.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        iv_exercises_choose_arrow.setImageResource(R.mipmap.video_popwin_down);
        iv_progress_choose_arrow.setImageResource(R.mipmap.video_popwin_down);
        ListView se_select_lv_list = (ListView) popupWindow.getContentView()
                .findViewById(R.id.se_select_lv_list);
        // 展示由弹出框选中的类型项目
        VideoPopwinSelectAdapter selectAdapter = new VideoPopwinSelectAdapter(mContext,
                video_exercises_choose_show_array, exercises_choose_index);
        int searchPatternIndex = exercises_choose_index;
        // The clicked view's id picks which labels and remembered index are shown; any id other
        // than rl_progress_choose shows the exercises list.
        if (R.id.rl_progress_choose == view.getId()) {
            selectAdapter = new VideoPopwinSelectAdapter(mContext,
                    video_progress_choose_show_array, progress_choose_index);
            searchPatternIndex = progress_choose_index;
            iv_progress_choose_arrow.setImageResource(R.mipmap.video_popwin_up);
        } else {
            iv_exercises_choose_arrow.setImageResource(R.mipmap.video_popwin_up);
        }
        se_select_lv_list.setAdapter(selectAdapter);
        se_select_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                iv_exercises_choose_arrow.setImageResource(R.mipmap.video_popwin_down);
                iv_progress_choose_arrow.setImageResource(R.mipmap.video_popwin_down);
                // The tapped row updates the progress index only when current_choose equals
                // tv_progress_choose; any other value updates the exercises index.
                if (R.id.tv_progress_choose == current_choose) {
                    progress_choose_index = position;
                } else {
                    exercises_choose_index = position;
                }
                popupWindow.dismiss();
                doSearch();// 执行数据列表查询
            }
        });

        // 设置当前searchPatternIndex在选项列表中的选中项
        VideoPopwinSelectAdapter adapter = (VideoPopwinSelectAdapter) se_select_lv_list.getAdapter();
        // Highlights the remembered choice, which is -1 when nothing has been chosen.
        adapter.setSelectItemIndex(searchPatternIndex);
        // Shows the list right below the clicked view, shifted 10 pixels to the right.
        popupWindow.showAsDropDown(view, 10, 0);
    }

    /**
     * <p>
     * 功能描述：下拉刷新或筛选搜索数据
     * </P>
     */
    private void doSearch() {
        // Index to id, e.g. exercises_choose_index 2 gives class_id =
        // video_exercises_choose_value_array[2], and -1 gives 0.
        if (exercises_choose_index < 0) {
            class_id = 0;
        } else {
            class_id = video_exercises_choose_value_array[exercises_choose_index];
        }
        if (progress_choose_index < 0) {
            level_id = 0;
        } else {
            level_id = video_progress_choose_value_array[progress_choose_index];
        }
        // A cancelled AsyncTask does not get onPostExecute, so an earlier request cannot merge its
        // rows after this one starts.
        if (mTask != null) {
            mTask.cancel(true);
        }
        // load_pull_refresh resets page to 1, so a filter change always starts again from the
        // first page.
        mTask = new GetDataListTask("load_pull_refresh");
        mTask.execute();
    }

    /**
     * <p>
     * 功能描述：加载翻页数据
     * </P>
     */
    private void doLoadMore() {
        // Same id mapping as doSearch, repeated because load-more also sends class_id and
        // level_id.
        if (exercises_choose_index < 0) {
            class_id = 0;
        } else {
            class_id = video_exercises_choose_value_array[exercises_choose_index];
        }
        if (progress_choose_index < 0) {
            level_id = 0;
        } else {
            level_id = video_progress_choose_value_array[progress_choose_index];
        }
        if (mTask != null) {
            mTask.cancel(true);
        }
        // load_more leaves page unchanged, so it asks for the page after the last one added.
        mTask = new GetDataListTask("load_more");
        mTask.execute();
    }

    // ================================================================================================================================
    class GetDataListTask extends AsyncTask<Object, Integer, String> {
        /**
         * Keeps any exception from the background request so that onPostExecute can show its
         * message on the UI thread.
         */
        private Exception mException;
        /**
         * Set in doInBackground; false makes onPostExecute show the no-network toast and skip
         * parsing.
         */
        private boolean hasNetwork = false;
        /**
         * One of load_first, load_pull_refresh or load_more; it picks the progress UI, whether
         * page resets and whether new rows replace or append.
         */
        private String mLoadType;

        GetDataListTask(String load_type) {
            mLoadType = load_type;
        }

        // 在doInBackground方法执行前被调用，运行在UI线程，用于做显示一个进度条等操作。
        @Override
        protected void onPreExecute() {
            // page is reset here on the UI thread, before doInBackground reads it.
            if ("load_first".equals(mLoadType)) {// 第一次
                pb_list_data_load.setVisibility(View.VISIBLE);
                page = 1;
            } else if ("load_pull_refresh".equals(mLoadType)) {// 下拉刷新
                pb_list_data_load.setVisibility(View.GONE);
                page = 1;
            } else if ("load_more".equals(mLoadType)) {// 加载更多
                // The footer text is swapped for its loading view until onPostExecute swaps them
                // back.
                tv_load_more.setVisibility(View.GONE);
                layout_loading_more.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 运行在后台线程中，用于处理数据交互等耗时操作。
         */
        @Override
        protected String doInBackground(Object... params) {
            String jsonStr = null;
            try {
                // With no network no request is made and null is returned.
                if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;
                    if ("load_more".equals(mLoadType)) {
                        // Only load-more waits one second; first loads and refreshes send the
                        // request at once.
                        Thread.sleep(1000);//加载更多时睡眠1s
                    }
                    // The page size of 10 sent here is also the count onPostExecute uses to decide
                    // whether more pages exist.
                    jsonStr = logic.getVideoList(page, 10, class_id, level_id, name);
                }
            } catch (Exception e) {
                mException = e;
            }
            return jsonStr;
        }

        /**
         * 运行在UI线程，处理结束后的UI更新。
         */
        @Override
        protected void onPostExecute(String jsonStr) {
            // The progress bar, refresh header or loading footer stops on every outcome.
            if ("load_first".equals(mLoadType)) {// 第一次
                pb_list_data_load.setVisibility(View.GONE);
            } else if ("load_more".equals(mLoadType)) {// 加载更多
                layout_loading_more.setVisibility(View.GONE);
                tv_load_more.setVisibility(View.VISIBLE);
                lv_datas.setSelectionfoot();
            } else if ("load_pull_refresh".equals(mLoadType)) {// 下拉刷新
                lv_datas.onRefreshComplete();
                // After a refresh the list scrolls back to its first row.
                lv_datas.setSelection(0);
            }
            // Outcomes are checked in order: no network, then a captured exception, then the
            // server's success flag, so at most one toast is shown.
            if (!hasNetwork) {
                showToast("没有网络连接......");
            } else if (mException != null) {
                showToast(mException.getMessage());
            } else {
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        List<VideoDataBean> list_new = new ArrayList<VideoDataBean>();
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        // optBoolean gives false when success is missing, so such a response shows
                        // msg instead of changing the list.
                        if (jsonObj.optBoolean("success")) {
                            JSONArray jsonArray = jsonObj.optJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonSubObj = jsonArray.getJSONObject(i);
                                VideoDataBean bean = new VideoDataBean(jsonSubObj);
                                list_new.add(bean);

                            }
                            // First load and refresh discard the old rows; load-more keeps them so
                            // the new page is appended.
                            if ("load_first".equals(mLoadType) || "load_pull_refresh".equals(mLoadType)) {// 第一次
                                mDataList = null;
                            }
                            if (list_new != null && list_new.size() > 0) {
                                // A short page, e.g. 7 rows against a page size of 10, means there
                                // are no more pages and the footer is removed; a full page adds
                                // the footer back if it is missing.
                                if (list_new.size() < 10) {// 如果新数据不满页
                                    lv_datas.removeFooterView(layout_list_footer);
                                } else if (lv_datas.getFooterViewsCount() == 0) {
                                    lv_datas.addFooterView(layout_list_footer);
                                }
                                if (mDataList == null) {
                                    mDataList = new ArrayList<VideoDataBean>();
                                }
                                mDataList.addAll(list_new);
                                page++;
                            } else {
                                // An empty page removes the footer and records in dataflag that no
                                // new data came.
                                lv_datas.removeFooterView(layout_list_footer);
                                dataflag = false;// 加载完数据后没有新数据
                            }
                            // The adapter gets the list that now holds the rows, which after a
                            // first load or refresh is a new list object.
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

}
