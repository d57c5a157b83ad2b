/*
 * Shows a pushed message page in a WebView and titles the header by the type extra. Each resume
 * loads the URL with the stored user token appended, or sends a user who is not logged in to the
 * login screen. The first back press swaps the page for the matching list page, and the second
 * opens the main tabs and closes this screen. The header close button leaves at once.
 */
package com.telderex.sgztcm.qigong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.mod.commonality.util.UserUtil;
import com.telderex.sgztcm.qigong.mod.mine.activity.LoginRegisterActivity;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

/**
 * 推送消息详情公共页面
 */
public class PushMessageActivity extends BaseActivity {

    private Button app_header_left;
    private WebView wv_content;

    public static final String PARAM_IN_STR_TYPE = "paramInStrType";
    public static final String PARAM_IN_STR_URL = "paramInStrUrl";
    /**
     * These type values choose both the header title and the list page loaded on the first back
     * press; other types get neither.
     */
    private static final String TYPE_CLASSROOM = "1";//教室
    private static final String TYPE_INFORMATION = "2";//资讯
    private String type;//从intent中获取
    private String url;//从intent中获取
    /**
     * Set by the first back press; while false, back reloads the list page, and once true it
     * leaves for the main tabs.
     */
    private boolean initListFlag = false;//是否已按返回键重新加载过列表页
    /**
     * Read on every resume and reused by backHandler, so the list page gets the same token as the
     * message page.
     */
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_message);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra(PARAM_IN_STR_TYPE);
            url = intent.getStringExtra(PARAM_IN_STR_URL);
            Log.i(TAG, "onCreate:url --------------------=" + url);
        }
        initViews();
        initListeners();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The result of backHandler decides whether the back key counts as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { // 按下的如果是BACK
            return backHandler();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        token = SharedManager.userConfig.getString("user_token", "");
        if (UserUtil.hasLogin()) {
            // url comes from the intent and may have been replaced by backHandler, so a resume
            // after the first back press reloads the list page. The token is added as a query
            // string: url "x" with token "t" loads "x?token=t".
            wv_content.loadUrl(url +"?token="+token);
        } else {
            showToast(R.string.msg_no_login);
            Intent intent = new Intent(mContext,LoginRegisterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {
        if (TYPE_CLASSROOM.equals(type)) {
            setHeaderTitle("健身气功大讲堂");
        } else if (TYPE_INFORMATION.equals(type)) {
            setHeaderTitle("健身气功资讯");
        }
        app_header_left = (Button) findViewById(R.id.app_header_left);
        app_header_left.setVisibility(View.VISIBLE);
        app_header_left.setBackgroundResource(R.drawable.app_header_close_sel);
        wv_content = (WebView) findViewById(R.id.wv_content);
        wv_content.setBackgroundColor(0); // 设置背景色
        wv_content.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        // Links open inside this WebView instead of leaving the app.
        wv_content.setWebViewClient(new WebViewClient(){
            /**
             * 在webview中打开新的网页
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    private void initListeners() {
        app_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHandler();
            }
        });
    }

    /**
     * 退出页面
     */
    private boolean closeHandler() {
        super.onBackPressed();
        return true;
    }
    /**
     * 操作后，响应返回操作
     */
    private boolean backHandler() {
        // On the second back press it reports result 99 and starts MainTabsActivity in a new task
        // before finishing.
        if (initListFlag) {
            setResult(99);
            Intent intent = new Intent(mContext,MainTabsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return false;
        }

        initListFlag = true;
        // Clears the message page's history before the list page loads. For a type other than 1 or
        // 2, url is unchanged and the same page reloads.
        wv_content.clearHistory();
        if (TYPE_CLASSROOM.equals(type)) {
            url = BaseNetApi.DOMAIN_URL + "/h5/event";
        } else if (TYPE_INFORMATION.equals(type)) {
            url = BaseNetApi.DOMAIN_URL + "/h5/article";
        }
        wv_content.loadUrl(url +"?token="+token);
        return true;
    }
}
