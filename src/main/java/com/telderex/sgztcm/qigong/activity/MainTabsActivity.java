/*
 * Hosts the app's four sections as tabs, each backed by an embedded activity and switched by a
 * radio-button footer. On creation it builds the tabs with video selected and logs in again with
 * the stored credentials when a login is recorded. It also shows the user agreement and privacy
 * policy dialog on first launch only, and starts a version check when a network is present. A new
 * intent clears and rebuilds all tabs, choosing the starting tab from an optional "tab" extra. The
 * asset-reading helpers load the dialog's text.
 */
package com.telderex.sgztcm.qigong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.bean.UserInfoBean;
import com.telderex.sgztcm.qigong.common.util.DeviceUtil;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.commonality.util.UserUtil;
import com.telderex.sgztcm.qigong.mod.mine.activity.MineIndexActivity;
import com.telderex.sgztcm.qigong.mod.news.activity.NewsIndexActivity;
import com.telderex.sgztcm.qigong.mod.site.activity.SiteIndexActivity;
import com.telderex.sgztcm.qigong.mod.video.activity.VideoIndexActivity;
import com.telderex.sgztcm.qigong.task.CheckNewVersionTask;
import com.telderex.sgztcm.qigong.task.LoginAsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class MainTabsActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Tags that link each footer radio button to its tab; setupIntent and onCheckedChanged must
     * use the same values.
     */
    private final String TAB_VIDEO = "tab_video";
    private final String TAB_SITE = "tab_site";
    private final String TAB_NEWS = "tab_news";
    private final String TAB_MINE = "tab_mine";

    private Activity mContext;
    public TabHost mTabHost;

    private Intent mVideoIntent;
    private Intent mSiteIntent;
    private Intent mNewsIntent;
    private Intent mMineIntent;

    private LoginAsyncTask loginTask;
    private CheckNewVersionTask mCheckNewVersionTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabs);
        mContext = this;

        mTabHost = getTabHost();

        RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.footer_tabs_rg);
        // The listener is attached before setupIntent, so checking the video button there also
        // runs onCheckedChanged.
        mRadioGroup.setOnCheckedChangeListener(this);
        setupIntent(R.id.footer_tab_rb_video, TAB_VIDEO);//默认选中视频

        // The stored user name and password are replayed through LoginAsyncTask, whose messages go
        // to mLoginHandler.
        if (UserUtil.hasLogin()) {//如果已经登录，则自动登录
            SharedPreferences userConfigs = SharedManager.userConfig;
            UserInfoBean mUserInfoBean = new UserInfoBean();
            mUserInfoBean.user_name = userConfigs.getString("user_name", null);
            mUserInfoBean.password = userConfigs.getString("user_password", null);
            mUserInfoBean.login_type = UserInfoBean.LOGIN_TYPE_USERNAME;
            loginTask = new LoginAsyncTask(mContext, mLoginHandler, mUserInfoBean);
            loginTask.execute();
        }

        isFirstStart(mContext);//首次启动时显示用户协议与隐私政策
        startCheckNewVersionTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling with interrupt stops a version check still running when the screen goes away,
        // and the field is cleared so no finished task is kept.
        if (mCheckNewVersionTask != null) {
            mCheckNewVersionTask.cancel(true);
            mCheckNewVersionTask = null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps a footer button id to a tab tag; ids not listed leave the current tab as it is.
        switch (checkedId) {
            case R.id.footer_tab_rb_video:
                mTabHost.setCurrentTabByTag(TAB_VIDEO);
                break;
            case R.id.footer_tab_rb_site:
                mTabHost.setCurrentTabByTag(TAB_SITE);
                break;
            case R.id.footer_tab_rb_news:
                mTabHost.setCurrentTabByTag(TAB_NEWS);
                break;
            case R.id.footer_tab_rb_mine:
                mTabHost.setCurrentTabByTag(TAB_MINE);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the four tabs in a fixed order, so the tab indexes are video 0, site 1, news 2 and mine
     * 3. checkedId must be the footer button that belongs to defaultSelectTab, or the checked
     * button and the shown tab disagree.
     */
    private void setupIntent(int checkedId, String defaultSelectTab) {
        String tab = TAB_VIDEO;
        TabHost.TabSpec mTabSpec = mTabHost.newTabSpec(tab);
        mTabSpec.setIndicator(getString(R.string.footer_tab_text_video));

        mVideoIntent = new Intent(this, VideoIndexActivity.class);
        mTabSpec.setContent(mVideoIntent);
        mTabHost.addTab(mTabSpec);

        tab = TAB_SITE;
        mTabSpec = mTabHost.newTabSpec(tab);
        mTabSpec.setIndicator(getString(R.string.footer_tab_text_site));

        mSiteIntent = new Intent(this, SiteIndexActivity.class);
        mTabSpec.setContent(mSiteIntent);
        mTabHost.addTab(mTabSpec);

        tab = TAB_NEWS;
        mTabSpec = mTabHost.newTabSpec(tab);
        mTabSpec.setIndicator(getString(R.string.footer_tab_text_news));

        mNewsIntent = new Intent(this, NewsIndexActivity.class);
        mTabSpec.setContent(mNewsIntent);
        mTabHost.addTab(mTabSpec);

        tab = TAB_MINE;
        mTabSpec = mTabHost.newTabSpec(tab);
        mTabSpec.setIndicator(getString(R.string.footer_tab_text_mine));

        mMineIntent = new Intent(this, MineIndexActivity.class);
        mTabSpec.setContent(mMineIntent);
        mTabHost.addTab(mTabSpec);

        ((RadioButton) findViewById(checkedId)).setChecked(true);
        // The tab is also set directly, so the given tag is shown even if the button was already
        // checked and no change event fired.
        mTabHost.setCurrentTabByTag(defaultSelectTab);

        TabWidget tabWidget = mTabHost.getTabWidget();
        if (tabWidget != null) {
            int count = tabWidget.getChildCount();
            for (int i = 0; i < count; i++) {
                tabWidget.getChildAt(i).setFocusable(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The host switches to tab 0 before the tabs are cleared, and removeAllActivities then
        // destroys the embedded activities. setupIntent below therefore creates fresh section
        // activities instead of reusing the old ones.
        mTabHost.setCurrentTab(0);
        mTabHost.clearAllTabs();
        getLocalActivityManager().removeAllActivities();

        int checkedId = R.id.footer_tab_rb_video;
        String defaultSelectTab = TAB_VIDEO;
        Bundle bundle = intent.getExtras();
        // The "tab" extra picks the start tab: 0 is video, 1 is site, 2 is mine. News has no index
        // here, and a missing extra or any other value, for example 3, keeps the video default.
        if (bundle != null && bundle.containsKey("tab")) {
            int tab_index = bundle.getInt("tab");
            switch (tab_index) {
                case 0:
                    checkedId = R.id.footer_tab_rb_video;
                    defaultSelectTab = TAB_VIDEO;
                    break;
                case 1:
                    checkedId = R.id.footer_tab_rb_site;
                    defaultSelectTab = TAB_SITE;
                    break;
                case 2:
                    checkedId = R.id.footer_tab_rb_mine;
                    defaultSelectTab = TAB_MINE;
                    break;
                default:
                    break;
            }
        }

        setupIntent(checkedId, defaultSelectTab);
    }
    /**
     * Runs only when DeviceUtil reports a network state other than none. Any earlier task is
     * cancelled before the new one is created, so a newer check replaces an older one.
     */
    private void startCheckNewVersionTask() {
        //若未启用网络，则不检测版本号
        int networkStatus = DeviceUtil.getNetworkState(mContext);
        if (networkStatus != DeviceUtil.NETWORK_STATE_NONE) {
            if (mCheckNewVersionTask != null) {
                mCheckNewVersionTask.cancel(true);
            }

            mCheckNewVersionTask = new CheckNewVersionTask(mContext, false, CheckNewVersionTask.COUNT_FLAG_YES);
            mCheckNewVersionTask.execute();
        }
    }

    /**
     * Receives the result messages of the auto-login task; no message code is acted on.
     */
    private Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    //读取assets中的文本文件
    public String initAssets(String url) {
        // str stays null only if opening the asset throws. getString handles its own read errors,
        // and an exception from close still returns the text already read.
        InputStream is;
        String str = null;
        try {
            is = this.getAssets().open(url);
            str = getString(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Reads the stream line by line and appends \n after each line, so line endings become \n and
     * the result ends with one; for example "a\r\nb" gives "a\nb\n". An empty stream gives "", and
     * a read error returns the lines read so far.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Returns true and shows the agreement dialog only when the FIRSTStart flag in SHARE_APP_TAG
     * is missing or true. The flag is written false before the dialog is built, so the dialog is
     * shown once even if the user never closes it.
     */
    public boolean isFirstStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SHARE_APP_TAG", MODE_PRIVATE);
        boolean isFirstStart = preferences.getBoolean("FIRSTStart", true);
        if (isFirstStart) {
            // 首次启动后将标志位置为false
            preferences.edit().putBoolean("FIRSTStart", false).apply();
            // yszc.txt from assets supplies the dialog text; if it cannot be opened, the content
            // view gets null and shows no text.
            String str = initAssets("yszc.txt");
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.dialog_xieyi_yinsi_style, null);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            tvTitle.setText("用户协议与隐私政策");
            TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
            tv_content.setText(str);
            final Button btn = (Button) layout.findViewById(R.id.tv_close_btn);
            //创建对话框
            final Dialog dialog = new AlertDialog.Builder(context).setView(layout).show();
            //设置对话框宽高
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Width and height are fixed pixel values and are not scaled to screen size or
            // density.
            params.width = 800;
            params.height = 1200;
            dialog.getWindow().setAttributes(params);
            //设置对话框内背景透明
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            //设置监听和逻辑处理
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hide() only makes the dialog invisible; the dialog object is kept.
                    dialog.hide();
                }
            });
            return true;
        } else {
            return false;
        }
    }
}
