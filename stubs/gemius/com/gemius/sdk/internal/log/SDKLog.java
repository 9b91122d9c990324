// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.internal.log;

import android.util.Log;

public class SDKLog {
    public static void v(String tag, String message) { Log.v(tag, message); }
}
