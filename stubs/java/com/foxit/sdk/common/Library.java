// Stand-in for the Foxit PDF SDK's com.foxit.sdk.common.Library, the licence check of the SDK.
// The stand-in has no licence to give: initialize refuses every serial number and key.
package com.foxit.sdk.common;

public class Library {
    /** What initialize returns: the serial number and key were not accepted. */
    public static final int ERR_INVALID_LICENSE = 7;

    private Library() {
    }

    /** Unlocks the SDK for a licensed serial number and key; returns 0 on success. */
    public static int initialize(String sn, String key) {
        return ERR_INVALID_LICENSE;
    }
}
