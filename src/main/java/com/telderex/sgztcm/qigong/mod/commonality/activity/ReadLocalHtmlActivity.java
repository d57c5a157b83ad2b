/*
 * Shows a file from the app's assets in a WebView. Subclasses choose the file by overriding
 * getPage, and callers set the header title by passing a string resource id as an extra.
 */
package com.telderex.sgztcm.qigong.mod.commonality.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;

/**
 * 显示本地（assets）页面，标题为 extra_title_id 所指的字符串
 */
public class ReadLocalHtmlActivity extends BaseActivity {

    public static final String EXTRA_TITLE_ID = "extra_title_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_local_html);
        // Without the extra, the title falls back to the app name.
        setHeaderTitle(getIntent().getIntExtra(EXTRA_TITLE_ID, R.string.app_name));
        setHeaderBack();
        ((WebView) findViewById(R.id.wv_content)).loadUrl("file:///android_asset/" + getPage());
    }

    /**
     * 要显示的 assets 文件
     */
    protected String getPage() {
        return "about.html";
    }
}
