/*
 * Shows the server article page "/h5/article/4" in a transparent WebView, passing the stored user
 * token as a query parameter and keeping link navigation in the WebView. The back key steps
 * through page history and, at the first page, finishes with result code 99. The header close
 * button leaves through the superclass back handling instead.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.telderex.sgztcm.qigong.net.BaseNetApi;

public class SiteQigongInformationActivity extends BaseActivity {

	private Button app_header_left;
	private WebView wv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_qigong_information);

		// Assigns the inherited context field before the views are built.
		mContext = this;
		initViews();
		initListeners();
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the back key is handled; other keys return false without reaching the superclass.
		return keyCoder == KeyEvent.KEYCODE_BACK ? backHandler() : false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		setHeaderTitle(R.string.site_title_information);

		app_header_left = (Button) findViewById(R.id.app_header_left);
		app_header_left.setVisibility(View.VISIBLE);
		app_header_left.setBackgroundResource(R.drawable.app_header_close_sel);
		
		wv_content = (WebView) findViewById(R.id.wv_content);
		wv_content.setBackgroundColor(0);
		wv_content.getBackground().setAlpha(0);
		wv_content.setWebViewClient(new WebViewClient() {
			// Loads every followed link in this WebView and returns true so no other app takes it.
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
		String token = SharedManager.userConfig.getString("user_token", "");
		// An empty token is sent as "token=" when none is stored.
		String url = BaseNetApi.DOMAIN_URL + "/h5/article/4?token=" + token;
		wv_content.loadUrl(url);
	}

	private void initListeners() {

		app_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeHandler();
			}
		});
	}

	private boolean backHandler() {
		// The key is consumed only while there is history to go back to; otherwise the screen
		// finishes with code 99.
		if (wv_content.canGoBack()) {
			wv_content.goBack();
			return true;
		} else {
			setResult(99);//返回码
			finish();
		}
		return false;
	}

	private boolean closeHandler() {
		// Skips WebView history and does not set result code 99.
		super.onBackPressed();
		return true;
	}
}
