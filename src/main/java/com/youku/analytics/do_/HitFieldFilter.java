/*
 * Strips configured fields from custom hits and sends what is left through the UT default tracker.
 * One instance, reached through getInstance, owns a key list for each of the event ids 12002,
 * 12003, 12008 and 12009. registerConfigListener hooks a FieldConfigListener onto Orange so those
 * lists follow the remote config; until it fires, they stay empty and nothing is stripped.
 * sendCustomHit drops hits whose playtrigger is "-1", removes the listed keys from args, and then
 * builds and sends the hit.
 */
package com.youku.analytics.do_;

import com.taobao.orange.OrangeConfig;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HitFieldFilter {
    /**
     * Package-private so FieldConfigListener can clear and refill the lists in place; 30 is only
     * the initial capacity.
     */
    List<String> fields12002 = new ArrayList<String>(30);
    List<String> fields12003 = new ArrayList<String>(30);
    List<String> fields12008 = new ArrayList<String>(30);
    List<String> fields12009 = new ArrayList<String>(30);

    HitFieldFilter() {
    }

    public final static HitFieldFilter getInstance() {
        return HitFieldFilterHolder.instance;
    }

    public void registerConfigListener() {
    	OrangeConfig.getInstance().registerListener(new String[]{"youku_analytics_vv_config"}, new FieldConfigListener(this), false);
    }

    /**
     * 根据配置项和id，去掉本次无用的字段
     */
    public void removeFields(int id, Map<String, String> map) {
        switch (id) {
            case 12002:
                removeKeys(map, fields12002);
                break;
            case 12003:
                removeKeys(map, fields12003);
                break;
            case 12008:
                removeKeys(map, fields12008);
                break;
            case 12009:
                removeKeys(map, fields12009);
                break;
            default:
                // Any other id keeps every field.
                break;

        }
    }

    private void removeKeys(Map<String, String> map, List<String> keys) {
        for (String key : keys) {
            map.remove(key);
        }
    }

    /**
     * 针对id判断是否需要做字段去除
     */
    public boolean hasFieldRules(int id) {
        // Lists the same four ids as removeFields. A new id needs a case in both methods and a
        // list filled in FieldConfigListener.
        switch (id) {
            case 12002:
            case 12003:
            case 12008:
            case 12009:
                return true;
        }
        return false;
    }

    /**
     * 根据原有的mini库，做一层字段去除的包装，使用UTOriginalCustomHitBuilder
     */
    public void sendCustomHit(String pagename, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        // "playtrigger" 为 "-1" 的报点不发送
        if (args.containsKey("playtrigger") && "-1".equalsIgnoreCase(args.get("playtrigger"))) {
            return;
        }

        // Removes keys from the caller's own map, so the caller sees args changed after the call.
        HitFieldFilter.getInstance().removeFields(eventId, args);
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(pagename,
                eventId, arg1, arg2, arg3, args);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

}
