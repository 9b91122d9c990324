// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.audience;

import android.content.Context;

public class AudienceEvent extends BaseEvent {
    private final Context context;

    public AudienceEvent(Context context) { this.context = context; }

    public Context getContext() { return context; }
}
