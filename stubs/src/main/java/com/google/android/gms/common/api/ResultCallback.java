package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' SafetyNet attestation, which no registry here serves and which
 * can't be reached: see {@link com.google.android.gms.safetynet.SafetyNet}.
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
