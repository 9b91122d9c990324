// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk;

import android.util.Log;

/**
 * Static fields keep the tracking flag, initially true, and app info; setters log.
 */
public class Config {
    private static boolean userTrackingEnabled = true;
    private static String appName;
    private static String appVersion;

    public static void setUserTrackingEnabled(boolean enabled) {
        Log.v("Gemius", "setUserTrackingEnabled: " + enabled);
        userTrackingEnabled = enabled;
    }

    public static boolean isUserTrackingEnabled() { return userTrackingEnabled; }

    public static void setAppInfo(String name, String version) {
        Log.v("Gemius", "setAppInfo: " + name + " " + version);
        appName = name;
        appVersion = version;
    }

    public static String getAppName() { return appName; }

    public static String getAppVersion() { return appVersion; }
}
