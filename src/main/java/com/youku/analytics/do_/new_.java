package com.youku.analytics.do_;

import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListener;

import java.util.List;

/**
 * 监听 youku_analytics_vv_config：每个id（"12002"、"12003"、"12008"、"12009"）的值是逗号分隔的要去掉的字段
 */
class new_ implements OrangeConfigListener {
    private final int_ if__3;

    new_(int_ config) {
        if__3 = config;
    }

    @Override
    public void onConfigUpdate(String namespace) {
        if__4(namespace, "12002", if__3.if__3);
        if__4(namespace, "12003", if__3.do__3);
        if__4(namespace, "12008", if__3.for__3);
        if__4(namespace, "12009", if__3.int__3);
    }

    private static void if__4(String namespace, String id, List<String> keys) {
        String value = OrangeConfig.getInstance().getConfig(namespace, id, "");
        keys.clear();
        for (String key : value.split(",")) {
            if (key.trim().length() > 0) {
                keys.add(key.trim());
            }
        }
    }
}
