/*
 * Shows the talent page "/h5/ren" in a transparent WebView with the stored user token. Three
 * buttons switch the WebView between that page and the "/h5/ren.add" application page, or open
 * UpdateCertificateActivity. initViews keeps the token and start URL in fields, so onBtClick
 * depends on it having run. Back walks page history and finishes with result code 99 at the first
 * page; the header close button leaves via superclass back handling.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

public class SiteQigongTalentActivity extends BaseActivity {

	private Button app_header_left;
	private WebView wv_content;
	private WebSettings webSettings;
	/**
	 * Filled once in initViews and reused by onBtClick.
	 */
	private String token, url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_qigong_talent);
		
		mContext = this;
		initViews();
		initListeners();
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Only the back key goes to backHandler; other keys return false.
		return keyCoder == KeyEvent.KEYCODE_BACK ? backHandler() : false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		setHeaderTitle(R.string.site_title_talent);
		app_header_left = (Button) findViewById(R.id.app_header_left);
		app_header_left.setVisibility(View.VISIBLE);
		app_header_left.setBackgroundResource(R.drawable.app_header_close_sel);

		wv_content = (WebView) findViewById(R.id.wv_content);
		wv_content.setBackgroundColor(0);
		wv_content.getBackground().setAlpha(0);
		wv_content.setWebViewClient(new WebViewClient() {
			// Followed links load in this WebView, which returns true to keep them there.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webSettings = wv_content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Empty when no token is stored, leaving "token=" with no value in both page URLs.
		token = SharedManager.userConfig.getString("user_token", "");
		url = BaseNetApi.DOMAIN_URL + "/h5/ren?token=" + token;//天赋详情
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

	public void onBtClick(View view) {
		// Dispatches on the clicked view's id; any other id does nothing.
		switch (view.getId()) {
		case R.id.site_talent_search:
			// Reloads the start page, bringing the WebView back after the user navigated away.
			wv_content.loadUrl(url);
			break;
		case R.id.site_talent_join:
			// Built fresh on each tap from the stored token.
			String join_url = BaseNetApi.DOMAIN_URL + "/h5/ren.add?token=" + token;//申请天赋认证
			wv_content.loadUrl(join_url);
			break;
		case R.id.site_talent_update:
			Intent intent = new Intent(mContext, UpdateCertificateActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private boolean backHandler() {
		// Going back in page history consumes the key; at the first page it finishes with code 99
		// and returns false.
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
		// Leaves without walking WebView history or setting code 99.
		super.onBackPressed();
		return true;
	}
}
