/*
 * Shows one message in detail, using the id passed in the launching intent's "param_message_id"
 * extra (0 if absent). DetailTask checks the network, fetches the message JSON through
 * MineLogic.getNoticeInfo on a background thread, and on a successful reply builds a
 * MineMessageBean. initDataValue then fills the title, the time, the HTML content and an optional
 * picture. A missing network or a fetch exception shows a toast, and a failure reply shows its
 * error_code.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.MineMessageBean;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;

import org.json.JSONObject;

/**
 * 消息详细页面
 */
public class MineMessageDetailActivity extends BaseActivity {

    /*
     * 变量/常量声明
     */
    // 变量声明
    private Context mContext;

    //消息Bean
    protected MineMessageBean detailBean;

    //控件声明
    public TextView
    //标题
    tv_title
    //创建时间
    , tv_create_time
    //内容
    , tv_content;
    private ImageView iv_picture;
    // 当前消息ID
    private long detailId = 0;

    // Task
    private DetailTask mTask;

    private MineLogic logic;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_message_detail);

        mContext = this;
        logic = new MineLogic(mContext);
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        // The message placeholder image shows while the picture loads and when its URI is empty.
        mImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.mine_message_info_default)
                .showImageForEmptyUri(R.mipmap.mine_message_info_default)
                .cacheInMemory()
                .cacheOnDisc()
                .build();


        Intent intent = getIntent();
        // Without an intent, detailId stays 0 and is still sent to the fetch.
        if (intent != null) {
            detailId = intent.getLongExtra("param_message_id", 0);
        }

        initViews();
        initListeners();

        // 初始化数据
        mTask = new DetailTask();
        // Started after initViews, so the view fields exist when onPostExecute calls
        // initDataValue.
        mTask.execute();

    }

    private void initViews() {

        setHeaderTitle(R.string.header_title_mine_message_detail);
        setHeaderBack();

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // Lets long content scroll inside the TextView itself.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initListeners() {

    }


    /**
     * Called only from DetailTask.onPostExecute once detailBean is set; the time and picture views
     * hide when their value is empty or the literal text "null".
     */
    private void initDataValue() {

        // 标题
        tv_title.setText(detailBean.name);

        // 创建时间
        if (BaseUtil.isEmpty(detailBean.create_time) || "null".equals(detailBean.create_time)) {
            tv_create_time.setVisibility(View.GONE);
        } else {
            tv_create_time.setText(detailBean.create_time);
            tv_create_time.setVisibility(View.VISIBLE);
        }

        // 内容
        tv_content.setText(Html.fromHtml(detailBean.content));


        if(BaseUtil.isEmpty(detailBean.picture) || "null".equals(detailBean.picture)){
            iv_picture.setVisibility(View.GONE);
        } else {
            mImageLoader.displayImage(detailBean.picture, iv_picture, mImageOptions);
            iv_picture.setVisibility(View.VISIBLE);
        }


    }

    /**
     * 获取信息
     */
    class DetailTask extends AsyncTask<Object, Integer, String> {

        /**
         * Set on the background thread and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        private boolean hasNetwork = false;

        /**
         * Carries a fetch failure to the UI thread, where its message is shown as a toast.
         */
        private Exception mException;



        public DetailTask() {
        }

        @Override
        protected String doInBackground(Object... params) {

            String jsonStr = null;

            try {
                if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    // Only this branch contacts the server.
                    hasNetwork = true;

                    // 获得信息

                    jsonStr = logic.getNoticeInfo(detailId);
                }
            } catch (Exception e) {
                mException = e;
            }

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {

            // 网络检测
            if (!hasNetwork) {
                // The network check comes before the exception check, so an offline device shows
                // only the network toast.
                showToast("没有网络连接......");
                return;
            }

            // 错误检测
            if (mException != null) {
                showToast(mException.getMessage());
                return;
            }
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A true "success" parses "data" and fills the views; JSON errors fall into the
                // empty catch and leave the screen blank.
                if (jsonObj.getBoolean("success")) {

                    // 解析Json
                    JSONObject jsonDetail = jsonObj.optJSONObject("data");
                    detailBean = new MineMessageBean(jsonDetail);

                    // 赋值
                    initDataValue();

                } else {
                    showToast(jsonObj.getString("error_code"));
                }
            } catch (Exception e) {
                // 无操作
            }

        }
    }

}
