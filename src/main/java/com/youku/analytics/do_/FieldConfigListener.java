/*
 * Refills HitFieldFilter's four field lists whenever the Orange namespace it is registered on
 * changes. Each id's config value is split on commas, and every piece is trimmed, with blank
 * pieces dropped, replacing the list's old contents.
 */
package com.youku.analytics.do_;

import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListener;

import java.util.List;

/**
 * 监听 youku_analytics_vv_config：每个id（"12002"、"12003"、"12008"、"12009"）的值是逗号分隔的要去掉的字段
 */
class FieldConfigListener implements OrangeConfigListener {
    private final HitFieldFilter filter;

    FieldConfigListener(HitFieldFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onConfigUpdate(String namespace) {
        // Writes straight into the lists that removeFields reads, so hits sent after this returns
        // use the new keys.
        readKeys(namespace, "12002", filter.fields12002);
        readKeys(namespace, "12003", filter.fields12003);
        readKeys(namespace, "12008", filter.fields12008);
        readKeys(namespace, "12009", filter.fields12009);
    }

    private static void readKeys(String namespace, String id, List<String> keys) {
        // A missing id gives the default "", so that list ends empty and nothing is stripped; " a,
        // ,b" gives [a, b].
        String value = OrangeConfig.getInstance().getConfig(namespace, id, "");
        keys.clear();
        for (String key : value.split(",")) {
            if (key.trim().length() > 0) {
                keys.add(key.trim());
            }
        }
    }
}
