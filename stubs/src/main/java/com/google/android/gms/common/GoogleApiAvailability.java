package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' SafetyNet attestation, which no registry here serves and which
 * can't be reached: see {@link com.google.android.gms.safetynet.SafetyNet}.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The stand-in is always there.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored, unlike the real check of the device.
        return ConnectionResult.SUCCESS;
    }
}
