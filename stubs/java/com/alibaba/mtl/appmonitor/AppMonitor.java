// Stands in for the AppMonitor performance monitoring SDK: it keeps the application it was started with.
package com.alibaba.mtl.appmonitor;

import android.app.Application;

public class AppMonitor {

    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
