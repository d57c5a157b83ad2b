// Stands in for the UT analytics SDK's app-info interface, which the app hands to UTAnalytics.
package com.ut.mini;

public interface IUTApplication {
    String getUTAppVersion();

    boolean isUTLogEnable();
}
