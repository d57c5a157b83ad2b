/*
 * Shows a web article page in a WebView and lets embedded video play fullscreen inside the
 * fragment. initViews configures the WebView and loads a URL built from BaseNetApi.DOMAIN_URL and
 * the user_token stored in SharedManager. FullscreenChromeClient moves the page's fullscreen view
 * into the video_view frame, hides the WebView and requests landscape; its onHideCustomView undoes
 * this and requests portrait, with customView and customViewCallback holding that state. The
 * hosting activity forwards key presses to onKeyDown, and onConfigurationChanged sets window
 * fullscreen flags to follow the orientation.
 */
package com.telderex.sgztcm.qigong.mod.news.activity.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.base.BaseFragment;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

import java.util.Objects;

public class NewsFragement extends BaseFragment {

    private WebView wv_content;
    private Context mContext;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout videoview;
    private Button app_header_left;
    private FullscreenChromeClient chromeClient;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.news, container, false);
        this.mContext = getActivity();
        initViews(mView);
        return mView;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private View initViews(View view) {
        setHeaderTitle(view,R.string.news_tab_news);
        initHeaderBack(view);

        // The flag is set on the whole activity window, so it holds for every tab page sharing it;
        // requireNonNull throws NullPointerException if the fragment is not attached.
        Objects.requireNonNull(getActivity()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        videoview = (FrameLayout) view.findViewById(R.id.video_view);
        wv_content = (WebView) view.findViewById(R.id.wv_content);

        WebSettings webSettings = wv_content.getSettings();
        // Wide viewport with overview mode lays the page out at the width its viewport asks for
        // and starts zoomed out to fit the screen; built-in zoom then allows pinch zoom.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);//H5本地存储的功能能不能生效
        webSettings.setJavaScriptEnabled(true);//H5页面支持JS配置
        webSettings.setAllowFileAccess(true);//在WebView中设置是否可访问文件 true可以访问文件
        // These two setters exist from API 16, hence the guard; with both false, script in a page
        // opened from a file URL cannot read other files or other origins.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists from API 21; compatibility mode lets a secure page load some
        // insecure content, such as images and media.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setDomStorageEnabled(true);


        wv_content.setBackgroundColor(0); // 设置背影色
        wv_content.getBackground().setAlpha(0); // 设置背景透明
        wv_content.setLayerType(View.LAYER_TYPE_HARDWARE, null); //硬件加速
        // When no token is stored, the empty default is used and the URL is still loaded with an
        // empty token value.
        String token = SharedManager.userConfig.getString("user_token", "");
        String urlWenZhang = BaseNetApi.DOMAIN_URL + "/h5/article/4?token=" + token;
        // Kept in a field so hideCustomView can close fullscreen through the same client that
        // holds the video state.
        chromeClient = new FullscreenChromeClient();
        wv_content.setWebChromeClient(chromeClient);
        wv_content.setWebViewClient(new InPageWebViewClient());

        wv_content.loadUrl(urlWenZhang);


        return view;
    }

    /**
     * Reached only when the activity is not recreated on rotation. Landscape, as requested by
     * onShowCustomView, hides the status bar and portrait shows it again; any other orientation
     * value leaves the flags unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    
    /**
     * A fullscreen video is closed only when the WebView also has history. With no history, back
     * does nothing here. Returns whether the key was taken.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key other than back returns false, so the activity falls back to its default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv_content.canGoBack()) {
                if (inCustomView()) {
                    hideCustomView();
                } else {
                    wv_content.goBack();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 处理全屏视频播放
     */
    public class FullscreenChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            wv_content.setVisibility(View.GONE);
            // A second show request while one video is fullscreen is declined through its own
            // callback and the first view stays; by then the WebView has already been hidden and
            // landscape requested.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoview.addView(view);
            customView = view;
            customViewCallback = callback;
            videoview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Without this guard, customViewCallback would be used when no video is in
            // fullscreen.
            if (customView == null)//不是全屏播放状态
                return;
            // Teardown mirrors onShowCustomView: portrait is requested, the view leaves the frame,
            // customView is cleared so inCustomView turns false, and the callback tells the
            // WebView that fullscreen has ended before the page is shown again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            videoview.removeView(customView);
            customView = null;
            videoview.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            wv_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 记录页面跳转，由WebView自行加载
     */
    public class InPageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Returning false lets this WebView load the URL itself instead of handing it to
            // another app; each URL is only logged.
            Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
            return false;

        }
    }

    public boolean inCustomView() {
        return (customView != null);
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

}
