// Stand-in of the Gemius SDK (a measurement service not rebuilt here).
package com.gemius.sdk.usertracking.cmp;

import java.util.Arrays;

public class CmpPurposes {
    private final Integer[] purposes;

    public CmpPurposes(Integer[] purposes) { this.purposes = purposes; }

    public Integer[] getPurposes() { return purposes; }

    @Override
    public String toString() { return Arrays.toString(purposes); }
}
