/*
 * Shows the recommend page in a WebView and lets the user share the app through WeChat. onCreate
 * registers the WeChat API with the app id before any share can be sent. The share button opens a
 * dialog anchored to the bottom of the screen with two options, chat and Moments. Both build the
 * same webpage message with the download link, title, description and a small launcher-icon
 * thumbnail, and differ only in the target scene. onResume closes the dialog when the user returns
 * to this screen.
 */
package com.telderex.sgztcm.qigong.mod.mine.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseActivity;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.io.ByteArrayOutputStream;

/**
 * 推荐给朋友
 * 
 */
public class MineRecommendActivity extends BaseActivity {

	private Button mine_recommend_share;

	private WebView wv_content;
	private AlertDialog dialog;
	private Window window;
	
	private Bitmap thumb ;
	// IWXAPI
    private IWXAPI api;
    /**
     * The same id is used to create the API object and to register the app, and the two must
     * match.
     */
    private static final String APPID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_recommend);
		
		api = WXAPIFactory.createWXAPI(this, APPID, true);
        api.registerApp(APPID);
		mContext = this;
		initViews();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the share screen lands here, so the dialog left open is dismissed.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}
	
	/**
	 * 初始化视图控件
	 */
	private void initViews() {
		setHeaderTitle("推荐给朋友");
		setHeaderBack();
		mine_recommend_share = (Button)findViewById(R.id.mine_recommend_share);
		
		wv_content = (WebView) findViewById(R.id.wv_content);
		wv_content.setBackgroundColor(0);// 设置背景颜色 透明
		wv_content.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

		wv_content.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL in the same view keeps followed links inside
			// this WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// The stored user token, or an empty string when none is saved, is appended as a query
		// parameter so the share page can tell which user it is for.
		String token = SharedManager.userConfig.getString("user_token", "");
		String url = BaseNetApi.DOMAIN_URL + "/share.html?token="+ token;
		wv_content.loadUrl(url);
	}

	private void initListeners() {
		// 分享
		mine_recommend_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWXDialog();
			}
		});
	}
	
	private void showWXDialog(){
		dialog = new AlertDialog.Builder(mContext).create();
		// show() comes before setContentView, so the AlertDialog has already built its own layout,
		// which the custom layout then replaces.
		dialog.show();
		window = dialog.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.wxdialog);
		// Full width, content height and bottom gravity make the dialog a bottom sheet, and
		// AnimBottom sets how it appears and disappears.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		window.setWindowAnimations(R.style.AnimBottom);
		
		//微信朋友
		LinearLayout ll_wxfriend = (LinearLayout) window.findViewById(R.id.ll_wxfriend);
		ll_wxfriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = BaseNetApi.BASE_DOWNLOAD_URL;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "北京健身气功";
            msg.description = mContext.getString(R.string.qigong_description);
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            // JPEG quality 10 keeps the thumbnail bytes small, because the message carries the
            // thumbnail data inline.
            thumb.compress(Bitmap.CompressFormat.JPEG, 10, baos);  //设置压缩率    在压缩,这样压缩后的 byte数组就不会太大
            msg.thumbData = baos.toByteArray(); 
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("web");
            req.message = msg;
            // WXSceneSession sends to a chat; this is the only line that differs from the Moments
            // handler.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
			}
		});
		//朋友圈
		LinearLayout ll_wxmoment = (LinearLayout) window.findViewById(R.id.ll_wxmoment);
		ll_wxmoment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = BaseNetApi.BASE_DOWNLOAD_URL;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "北京健身气功";
            msg.description = mContext.getString(R.string.qigong_description);
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            thumb.compress(Bitmap.CompressFormat.JPEG, 10, baos);  //设置压缩率    在压缩,这样压缩后的 byte数组就不会太大
            msg.thumbData = baos.toByteArray(); 
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("web");
            req.message = msg;
            // WXSceneTimeline posts to Moments instead of a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
			}
		});
		//取消
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and sends nothing.
				dialog.cancel();
			}
		});
		
	}
	
	public String buildTransaction(String type) {
	    // The current time in milliseconds followed by the type, so a call at 123456789 ms with
	    // "web" gives "123456789web". The result tags one send request.
	    return System.currentTimeMillis() + type;
	}
}
