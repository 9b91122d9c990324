// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.stream;

public class EventProgramData {
}
