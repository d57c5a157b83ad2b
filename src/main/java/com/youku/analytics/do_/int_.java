package com.youku.analytics.do_;

import com.taobao.orange.OrangeConfig;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class int_ {
    List<String> if__3 = new ArrayList<String>(30);
    List<String> do__3 = new ArrayList<String>(30);
    List<String> for__3 = new ArrayList<String>(30);
    List<String> int__3 = new ArrayList<String>(30);

    int_() {
    }

    public final static int_ if__3() {
        return try_.if__3;
    }

    public void if__4() {
    	OrangeConfig.getInstance().registerListener(new String[]{"youku_analytics_vv_config"}, new new_(this), false);
    }

    /**
     * 根据配置项和id，去掉本次无用的字段
     */
    public void if__5(int id, Map<String, String> map) {
        switch (id) {
            case 12002:
                if__6(map, if__3);
                break;
            case 12003:
                if__6(map, do__3);
                break;
            case 12008:
                if__6(map, for__3);
                break;
            case 12009:
                if__6(map, int__3);
                break;
            default:
                break;

        }
    }

    private void if__6(Map<String, String> map, List<String> keys) {
        for (String key : keys) {
            map.remove(key);
        }
    }

    /**
     * 针对id判断是否需要做字段去除
     */
    public boolean if__7(int id) {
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
    public void if__8(String pagename, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        // "playtrigger" 为 "-1" 的报点不发送
        if (args.containsKey("playtrigger") && "-1".equalsIgnoreCase(args.get("playtrigger"))) {
            return;
        }

        int_.if__3().if__5(eventId, args);
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(pagename,
                eventId, arg1, arg2, arg3, args);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

}
