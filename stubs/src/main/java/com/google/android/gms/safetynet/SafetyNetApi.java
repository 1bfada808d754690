package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' SafetyNet attestation, which no registry here serves and which
 * can't be reached: see {@link com.google.android.gms.safetynet.SafetyNet}.
 */
public interface SafetyNetApi {

    interface AttestationResult {

        Status getStatus();

        /**
         * @return the attestation as a compact JWS, header.payload.signature
         */
        String getJwsResult();
    }

    PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce);
}
