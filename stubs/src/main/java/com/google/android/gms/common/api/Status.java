package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' SafetyNet attestation, which no registry here serves and which
 * can't be reached: see {@link com.google.android.gms.safetynet.SafetyNet}.
 */
public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Negative codes fail here, but Play services counts them as success.
        return statusCode == 0;
    }
}
