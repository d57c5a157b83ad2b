/*
 * Keeps one process-wide Application reference and uses it to set up image loading, the analytics
 * agent, UT analytics and AppMonitor. Either constructor or init(Application) must store the
 * application before the no-argument init runs. Otherwise every service is initialised with null.
 */
package com.youku.cloud.player;

import android.app.Application;
import android.content.Context;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.youku.analytics.AnalyticsAgent;
import com.youku.cloud.base.UtReporter;
import com.ut.mini.UTAnalytics;

public class PlayerApplication {

    /**
     * Static, so a later constructor call or init(Application) replaces the reference for all
     * callers of getApplication.
     */
    private static Application application;

    public PlayerApplication(Application appli) {
        application = appli;
    }

    public static void init(Application appli) {
        application = appli;
        init();
    }

    public static void init() {

        ImageLoader.getInstance().init(
                buildImageLoaderConfig(application));
        AnalyticsAgent.init(application, application,
                false, "YOUR_APP_KEY", "other", "other");

        UTAnalytics.getInstance().setAppApplicationInstance(application,
                new PlayerUtApplication());
        AppMonitor.init(application);
        // Runs after the UT application instance is set, so automatic page tracking is switched
        // off on the configured instance.
        UTAnalytics.getInstance().turnOffAutoPageTrack();
        UtReporter.initUt();
    }

    public static Application getApplication() {
        return application;
    }

    private static ImageLoaderConfiguration buildImageLoaderConfig(
            Context context) {

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                context);

        // NORM_PRIORITY (5) minus 2 gives priority 3, so image threads yield to normal-priority
        // work.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);

        builder.denyCacheImageMultipleSizesInMemory();

        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        // 52,428,800 bytes is 50 × 1024 × 1024, a 50 MiB disk cache. Files are named by MD5 hash.
        builder.diskCacheSize(52428800);

        // LIFO loads the most recently requested image first, which favours images that were just
        // put on screen.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);

        builder.writeDebugLogs();

        return builder.build();

    }
}
