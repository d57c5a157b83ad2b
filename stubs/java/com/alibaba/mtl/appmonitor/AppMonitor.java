// Stands in for the AppMonitor performance monitoring SDK: it keeps the application it was started with
// and the failures committed to its alarms.
package com.alibaba.mtl.appmonitor;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppMonitor {

    public static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static class Alarm {
        /** Each failure as {module, point, error code, error message}. */
        public static final List<String[]> failures = new CopyOnWriteArrayList<String[]>();

        public static void commitFail(String module, String point, String errorCode, String errorMsg) {
            failures.add(new String[]{module, point, errorCode, errorMsg});
        }
    }
}
