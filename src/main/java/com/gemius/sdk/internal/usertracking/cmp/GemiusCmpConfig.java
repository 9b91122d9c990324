package com.gemius.sdk.internal.usertracking.cmp;

import com.gemius.sdk.internal.log.SDKLog;
import com.gemius.sdk.usertracking.cmp.CmpPurposes;
import com.gemius.sdk.utils.Duration;

import java.util.concurrent.TimeUnit;

/**
 * CMP Configuration of the Gemius SDK.
 */
public class GemiusCmpConfig {


    private static final String TAG = "GemiusCmpConfig";
    public static final int GEMIUS_VENDOR_ID = 328;
    private static final CmpPurposes DEFAULT_AUDIENCE_PURPOSES = new CmpPurposes(new Integer[]{1, 7, 8, 9, 10});
    private static final CmpPurposes DEFAULT_AD_OCEAN_PURPOSES = new CmpPurposes(new Integer[]{1, 2, 3, 4, 7, 9, 10});
    /**
     * Each new config starts with a ten-second timeout.
     */
    private Duration cmpTimeout = Duration.of(10L, TimeUnit.SECONDS);
    /**
     * Every config starts with, and restore methods reset to, this one shared static instance
     * rather than a copy, so all configs hold the same object until a setter replaces it.
     */
    private CmpPurposes audiencePurposes = DEFAULT_AUDIENCE_PURPOSES;
    private CmpPurposes adOceanPurposes = DEFAULT_AD_OCEAN_PURPOSES;





    /**
     * Returns the CMP consent timeout.
     *
     * @return consent timeout duration
     */
    public Duration getCmpTimeout() {
        return cmpTimeout;
    }

    /**
     * The value is stored as given, with no null check or range check.
     */
    public void setCmpTimeout(Duration timeout) {
        SDKLog.v(TAG, "setCmpTimeout: " + timeout);
        this.cmpTimeout =  timeout;
    }


    /**
     * Sets CMP purpose configuration for the Audience soultion.
     * Default configuration sets required purpose consents to `1, 7, 8, 9, 10`.
     *
     * @param purposes CMP Purpose IDs
     */
    public void setAudiencePurposes(CmpPurposes purposes) {
        SDKLog.v(TAG, "setAudiencePurposes: " + purposes);
        this.audiencePurposes =  purposes;
    }
    public CmpPurposes getAudiencePurposes() {
        return this.audiencePurposes;
    }

    /**
     * Routed through the setter so that restoring defaults is logged like any other change.
     */
    public void restoreDefaultAudiencePurposes() {
        setAudiencePurposes(DEFAULT_AUDIENCE_PURPOSES);
    }


    /**
     * Sets CMP purpose configuration for the Ad Ocean soultion.
     * Default configuration sets required purpose consents to `1, 2, 3, 4, 7, 9, 10`.
     *
     * @param purposes CMP Purpose IDs
     */
    public void setAdOceanPurposes(CmpPurposes purposes) {
        SDKLog.v(TAG, "setAdOceanPurposes: " + purposes);
        this.adOceanPurposes = purposes;
    }
    public CmpPurposes getAdOceanPurposes() {
        return this.adOceanPurposes;
    }

    public void restoreDefaultAdOceanPurposes() {
        setAdOceanPurposes(DEFAULT_AD_OCEAN_PURPOSES);
    }

}
