/*
 * Uses the news fragment's layout but loads the server's article page 1 into its WebView, passing
 * the stored user token as a query parameter.
 */
package com.telderex.sgztcm.qigong.mod.news.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telderex.sgztcm.qigong.R;
import com.telderex.sgztcm.qigong.common.util.SharedManager;
import com.telderex.sgztcm.qigong.net.BaseNetApi;

/**
 * 资讯：技术文章，H5页面 /h5/article/1，其余同新闻
 */
public class TechFragement extends NewsFragement {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the parent builds the view because the WebView comes from that layout; with
        // no stored token the query ends in an empty token=.
        String token = SharedManager.userConfig.getString("user_token", "");
        ((WebView) view.findViewById(R.id.wv_content)).loadUrl(BaseNetApi.DOMAIN_URL + "/h5/article/1?token=" + token);
        return view;
    }
}
