/*
 * Shows the user's own page: an avatar and account label that are refreshed on every resume, and a
 * set of rows that each open another screen. When the user is logged in, onResume cancels any
 * unfinished GetMySiteTask and starts a new one, whose parsed reply is stored in mySiteBean. The
 * my-site row then uses that bean to choose between the site detail screen and MineMySiteActivity.
 * Most rows first pass through checkLogin, which sends a logged-out user to the login screen
 * instead. The site-manager row runs IsLeaderTask, and the Back key is routed to exitBy2Click.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.bean.SiteStreetSiteBean;
import com.telderex.sgztcm.qigong.common.util.AppUtil;
import com.telderex.sgztcm.qigong.common.util.BaseUtil;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.commonality.util.UserUtil;
import com.telderex.sgztcm.qigong.mod.mine.logic.MineLogic;
import com.telderex.sgztcm.qigong.mod.site.activity.SiteStreetSiteDetailActivity;
import com.telderex.sgztcm.qigong.widget.CircleImageView;

import org.json.JSONObject;

/**
 * 我的主页面
 */
public class MineIndexActivity extends BaseActivity {

    /*
     * 变量/常量声明
     */
    // 变量声明
    private CircleImageView iv_userinfo;
    //账号
    private  TextView iv_ulable;

    //地址管理
    private RelativeLayout rl_address;
    //收藏
    private RelativeLayout rl_collection;
    //我的消息
    private RelativeLayout rl_message;
    //下载缓存
    private RelativeLayout rl_cache;
    //我的站点
    private RelativeLayout rl_my_site;
    //站点管理
    private RelativeLayout rl_site_manager;
    //站点管理分割
    private View  rl_site_manager_line;
    // 意见反馈
    private RelativeLayout  rl_recommend;
    /**
     * rl_bbs opens an external web page through a browser chooser, and app_header_right is the
     * settings button in the header.
     */
    private RelativeLayout rl_bbs,app_header_right;
    /**
     * Kept so that onResume can cancel a fetch that is still running before it starts the next
     * one.
     */
    private GetMySiteTask getMySiteTask;
    /**
     * Stays null until a GetMySiteTask reply succeeds, and its id decides where the my-site row
     * leads.
     */
    private SiteStreetSiteBean mySiteBean = null;
    private MineLogic logic;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private IsLeaderTask isLeaderTask;
    private Cursor cursor;
    /**
     * Written on IsLeaderTask's background thread, and only when a network is present.
     */
    private String leaderJsonStr;
    private  Intent intent2;

    private String pathImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_index);

        mContext = this;
        logic = new MineLogic(mContext);
        // 头像
        mImageLoader = ImageLoader.getInstance();
        // The shared loader gets default settings before any displayImage call; the options show
        // the default avatar while loading and for an empty URI, and cache in memory and on disk.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        mImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_user_avatar)
                .showImageForEmptyUri(R.mipmap.default_user_avatar)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        // initListeners calls setOnClickListener on the fields that initViews fills, so reversing
        // these two calls would throw a NullPointerException.
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, for example after the login screen closes, so the
        // avatar, name and site data follow changes made elsewhere.
        super.onResume();
        if (UserUtil.hasLogin()) {
            String thumb = SharedManager.userConfig.getString("user_thumb", "");
            // With no stored thumbnail, the empty URI shows the default avatar.
            mImageLoader.displayImage(thumb, iv_userinfo, mImageOptions);
            if (!BaseUtil.isEmpty(thumb)) {
                iv_ulable.setText("user_name");
            }
            // cancel(true) keeps the older task's onPostExecute from running, so only the newest
            // fetch writes mySiteBean.
            if(getMySiteTask != null) {
                getMySiteTask.cancel(true);
                getMySiteTask = null;
            }
            getMySiteTask = new GetMySiteTask();
            getMySiteTask.execute();
        } else {
            // A null URI falls back to the default avatar through showImageForEmptyUri.
            mImageLoader.displayImage(null, iv_userinfo, mImageOptions);
        }
        //帐号名
        String uname = SharedManager.userConfig.getString("user_name", "");
        // This runs after the login branch, so its text replaces any label set above: a stored
        // name goes through AppUtil.custNoDesensitization, and an empty one shows 登录.
        if(!BaseUtil.isEmpty(uname)){
            iv_ulable.setText(AppUtil.custNoDesensitization(uname));
        }else{
            iv_ulable.setText("登录");
        }

    }

    /**
     * 监听
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the id of the clicked view; a case wrapped in checkLogin does nothing
            // more than redirect when the user is logged out.
            switch (v.getId()) {
                // 设置
                case R.id.app_header_right:
                    // Settings opens without a login check.
                    Intent intent = new Intent(mContext, SettingIndexActivity.class);
                    startActivity(intent);
                    break;
                // 头像
                case R.id.iv_userinfo:
                    if (checkLogin()) {
                        intent = new Intent(mContext, MineAccountManagerActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_message:
                    if (checkLogin()) {
                        intent = new Intent(mContext, MineMessageListActivity.class);
                        startActivity(intent);
                    }
                    break;
                // 地址管理
                case R.id.rl_address:
                    if (checkLogin()) {
                        intent = new Intent(mContext, MineAddressManagerActivity.class);
                        startActivity(intent);
                    }
                    break;
                // 我的收藏
                case R.id.rl_collection:
                    if (checkLogin()) {
                        intent = new Intent(mContext, MineCollectionListActivity.class);
                        startActivity(intent);
                    }
                    break;
                // 缓存
                case R.id.rl_cache:
                    if (checkLogin()) {
                        intent = new Intent(mContext, MineDownloadListActivity.class);
                        startActivity(intent);
                    }
                    break;
                // 我的站点
                case R.id.rl_my_site:
                    if (checkLogin()) {
                        // A positive id means a site was fetched: id 12 opens the detail screen
                        // for street id 12 with the join flag set, while a null bean or id 0 opens
                        // MineMySiteActivity.
                        if (mySiteBean != null && mySiteBean.id > 0) {
                            intent = new Intent(mContext, SiteStreetSiteDetailActivity.class);
                            mySiteBean.joinSiteFlag = true;
                            intent.putExtra("param_long_street_id", mySiteBean.id);
                            intent.putExtra("param_bln_join_site_flag", true);
                        } else {
                            intent = new Intent(mContext, MineMySiteActivity.class);
                        }
                        startActivity(intent);
                    }
                    break;
                //站点管理
                case R.id.rl_site_manager:
                    // There is no login check before the request; IsLeaderTask calls checkLogin
                    // only after a reply arrives, and each tap starts a new task.
                    isLeaderTask = (IsLeaderTask)new IsLeaderTask().execute();
                    break;
                // 市民论坛
                case R.id.rl_bbs:
                    // This needs no login and hands the page to whichever browser the user picks
                    // in the chooser.
                    Intent intentt = new Intent();//创建Intent对象
                    intentt.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.beijing.gov.cn/hudong/yonghu/static/tyj/xinxiang/");//创建Uri对象
                    intentt.setData(content_url);//设置数据
                    MineIndexActivity.this.startActivity(Intent.createChooser(intentt, "请选择浏览器"));//启动应用，打开URL
                    break;
                // 意见反馈
                case R.id.rl_recommend:
                    if (checkLogin()) {
                        intent = new Intent(mContext, MineRecommendActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * 检查站长权限
     */
    class IsLeaderTask extends AsyncTask<Object, Integer, String> {

        /**
         * Set in doInBackground and read in onPostExecute, which runs on the UI thread after
         * doInBackground returns.
         */
        private boolean hasNetwork = false;

        public IsLeaderTask() {
        }

        @Override
        protected String doInBackground(Object... params) {
            // Without a network, leaderJsonStr is not refreshed, and onPostExecute stops at the
            // toast before parsing anything.
            if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                hasNetwork = false;
            } else {
                hasNetwork = true;
                leaderJsonStr = UserUtil.isLeader();
            }
            return leaderJsonStr;
        }

        @Override
        protected void onPostExecute(String leaderJsonStr) {
            if (!hasNetwork) {
                showToast("没有网络连接......");
                return;
            }

            // A null or empty reply does nothing, and malformed JSON or a missing boolean
            // "success" throws into the empty catch, leaving the screen unchanged.
            if(!TextUtils.isEmpty(leaderJsonStr)){
            try {
                JSONObject jsonObj = new JSONObject(leaderJsonStr);
                // Login is checked only once a reply exists; a logged-out user is redirected and
                // no permission result is shown.
                if (checkLogin()) {
                    Log.i(TAG,"leaderJsonStr: "+leaderJsonStr);
                    if(jsonObj.getBoolean("success")){
                        Intent intent = new Intent(mContext, MineSiteManagerActivity.class);
                        startActivity(intent);
                    }else{
                        showToast("您没有站长权限");
                    }

                }
            } catch (Exception e) {
                // 无操作
            }

        }
        }
    }

    /**
     * 获取我的站点
     */
    class GetMySiteTask extends AsyncTask<Object, Integer, String> {

        private boolean hasNetwork = false;

        /**
         * Carries a fetch failure from the background thread so that onPostExecute can show its
         * message.
         */
        private Exception mException;

        public GetMySiteTask() {
        }

        @Override
        protected String doInBackground(Object... params) {
            String jsonStr = null;
            try {
                if (DeviceUtil.getNetworkState(mContext) == DeviceUtil.NETWORK_STATE_NONE) {
                    hasNetwork = false;
                } else {
                    hasNetwork = true;
                    jsonStr = logic.getMySiteInfo();
                    
                    }
            } catch (Exception e) {
                mException = e;
            }
        
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            // A missing network is reported before any exception, and either case skips parsing.
            if (!hasNetwork) {
                showToast("没有网络连接......");
                return;
            } else if (mException != null) {
                showToast(mException.getMessage());
                return;
            }

            // An empty reply leaves mySiteBean at its previous value.
            if(TextUtils.isEmpty(jsonStr)){
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // On success, the "data" object (null if absent) builds the bean; otherwise the
                // error_code string is shown, and parse errors leave mySiteBean unchanged.
                if(jsonObj.getBoolean("success")){
                    JSONObject jsonDetail = jsonObj.optJSONObject("data");
                    mySiteBean = new SiteStreetSiteBean(jsonDetail);
                } else {
                    showToast(jsonObj.getString("error_code"));
                }
            } catch (Exception e) {
                // 无操作
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of Back is consumed and sent to exitBy2Click; every other key event
        // goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            exitBy2Click();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void initViews() {
        iv_userinfo = (CircleImageView) findViewById(R.id.iv_userinfo);
        iv_ulable = (TextView) findViewById(R.id.iv_ulable);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        rl_cache = (RelativeLayout) findViewById(R.id.rl_cache);
        rl_my_site = (RelativeLayout) findViewById(R.id.rl_my_site);
        rl_site_manager = (RelativeLayout) findViewById(R.id.rl_site_manager);
        rl_recommend = (RelativeLayout) findViewById(R.id.rl_recommend);
        rl_bbs = (RelativeLayout) findViewById(R.id.rl_bbs);
        app_header_right = (RelativeLayout) findViewById(R.id.app_header_right);
    }

    /**
     * All ten clickable views share one listener, which tells them apart by view id.
     */
    private void initListeners() {
        app_header_right.setOnClickListener(onClickListener);
        iv_userinfo.setOnClickListener(onClickListener);
        rl_address.setOnClickListener(onClickListener);
        rl_collection.setOnClickListener(onClickListener);
        rl_message.setOnClickListener(onClickListener);
        rl_cache.setOnClickListener(onClickListener);
        rl_my_site.setOnClickListener(onClickListener);
        rl_site_manager.setOnClickListener(onClickListener);
        rl_recommend.setOnClickListener(onClickListener);
        rl_bbs.setOnClickListener(onClickListener);
    }

    /**
     * 检查用户是否已经登录
     */
    private boolean checkLogin() {
        // Besides returning false, a logged-out call shows a toast and starts
        // LoginRegisterActivity, so callers only need to stop.
        if (UserUtil.hasLogin()) {
            return true;
        } else {
            showToast(R.string.msg_no_login);
            startActivity(new Intent(mContext, LoginRegisterActivity.class));
            return false;
        }
    }
}
