package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' SafetyNet attestation, which no registry here serves and which
 * can't be reached: see {@link com.google.android.gms.safetynet.SafetyNet}.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
