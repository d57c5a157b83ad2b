package com.youku.cloud.player.plugin;

import com.alibaba.fastjson.JSON;
import com.youku.cloud.base.ChooserHost;

/** Opens the page of the service the ad offers (its "url") in a picked app. */
class ServiceInfoCallback implements ChooserHost.RequestCallback {
    private final AdPreView view;

    ServiceInfoCallback(AdPreView view) {
        this.view = view;
    }

    @Override
    public void onResponse(String body) {
        String url = null;
        try {
            url = body == null ? null : JSON.parseObject(body).getString("url");
        } catch (RuntimeException e) {
            // not a service answer
        }
        if (url != null) {
            new ChooserHost(view.playerPlugin.getPlayerContext().getActivity()).openUrl(url, null);
        }
    }
}
