// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.audience;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseEvent {
    public enum EventType { FULL_PAGEVIEW }

    /** Events passed to sendEvent, oldest first. */
    private static final List<BaseEvent> SENT = new ArrayList<>();

    private EventType eventType;
    private final Map<String, String> extraParameters = new LinkedHashMap<>();

    public static List<BaseEvent> getSentEvents() { return SENT; }

    public void setEventType(EventType type) { eventType = type; }

    public EventType getEventType() { return eventType; }

    public void addExtraParameter(String key, String value) { extraParameters.put(key, value); }

    public Map<String, String> getExtraParameters() { return extraParameters; }

    /**
     * Only logs and keeps the event in SENT, whereas the Gemius SDK sends it to its hit collector.
     */
    public void sendEvent() {
        Log.v("Gemius", "sendEvent: " + eventType + " " + extraParameters);
        SENT.add(this);
    }
}
