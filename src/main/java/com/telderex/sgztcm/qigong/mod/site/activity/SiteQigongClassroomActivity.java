/*
 * Hosts the classroom page "/h5/event" in a WebView, passing the stored user token and keeping all
 * link navigation inside the WebView. The WeChat API is created and registered on creation. The
 * hardware back key walks the page history before closing with result code 99, while the header
 * close button leaves directly.
 */
package com.telderex.sgztcm.qigong.mod.site.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

public class SiteQigongClassroomActivity extends BaseActivity {

	private Button app_header_left;
	private WebView wv_content;

	private static final String APPID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private AlertDialog dialog;
	private Bitmap thumb;
	private Window window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_qigong_classroom);

		api = WXAPIFactory.createWXAPI(this, APPID, true);
		api.registerApp(APPID);
		mContext = this;
		initViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes a dialog still showing when the activity returns to the foreground.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Other keys are reported unhandled without calling the superclass.
		return keyCoder == KeyEvent.KEYCODE_BACK ? backHandler() : false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		setHeaderTitle(R.string.site_title_classroom);

		app_header_left = (Button) findViewById(R.id.app_header_left);
		app_header_left.setVisibility(View.VISIBLE);
		app_header_left.setBackgroundResource(R.drawable.app_header_close_sel);

		wv_content = (WebView) findViewById(R.id.wv_content);
		// Color 0 plus alpha 0 make the WebView transparent so the layout background shows
		// through.
		wv_content.setBackgroundColor(0);
		wv_content.getBackground().setAlpha(0);
		wv_content.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps followed links in this WebView instead
			// of an external browser.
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
		// With no stored token the query ends in "token=" with an empty value.
		String token = SharedManager.userConfig.getString("user_token", "");
		String url = BaseNetApi.DOMAIN_URL + "/h5/event?token=" + token;
		wv_content.loadUrl(url);
	}

	/**
	 * 微信朋友圈分享
	 */
	protected void setWechat() {
		Button app_header_right = (Button) findViewById(R.id.app_header_right);
		if (app_header_right != null) {
			app_header_right.setVisibility(View.VISIBLE);
			app_header_right.setBackgroundResource(R.mipmap.head_wxshare);
			app_header_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}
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
		// Back goes one page back in the WebView history when possible and consumes the key. At
		// the first page it sets result code 99, finishes, and returns false.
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
		// Calls the superclass back handling directly, so WebView history is skipped and result
		// code 99 is not set here.
		super.onBackPressed();
		return true;
	}
}
