// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.audience;

import android.util.Log;

/**
 * One shared instance holds the collector host and script id, logging each set.
 */
public class AudienceConfig {
    private static final AudienceConfig SINGLETON = new AudienceConfig();
    private String hitCollectorHost;
    private String scriptIdentifier;

    public static AudienceConfig getSingleton() { return SINGLETON; }

    public void setHitCollectorHost(String host) {
        Log.v("Gemius", "setHitCollectorHost: " + host);
        hitCollectorHost = host;
    }

    public String getHitCollectorHost() { return hitCollectorHost; }

    public void setScriptIdentifier(String id) {
        Log.v("Gemius", "setScriptIdentifier: " + id);
        scriptIdentifier = id;
    }

    public String getScriptIdentifier() { return scriptIdentifier; }
}
