// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.utils;

import java.util.concurrent.TimeUnit;

public class Duration {
    private final long value;
    private final TimeUnit unit;

    private Duration(long value, TimeUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public static Duration of(long value, TimeUnit unit) { return new Duration(value, unit); }

    public long getValue() { return value; }

    public TimeUnit getUnit() { return unit; }

    @Override
    public String toString() { return value + " " + unit; }
}
