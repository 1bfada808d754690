package com.obmelia.dasland;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Client that runs the Google SafetyNet attestation and verifies the returned
 * JSON Web Signature (JWS).
 */
final class SafetyNetClient {

    /**
     * Construct SafetyNet client
     *
     * @param context The Android context
     * @throws PlayServicesException Thrown if Google Play Services is not available.
     */
    SafetyNetClient(Context context, Handler handler)
            throws PlayServicesException {
        // The availability check runs first, so no client object exists unless Play Services
        // reports SUCCESS.
        int availableStatus;
        try {
            availableStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch (Exception e) {
            // -1 marks that the availability query threw, as opposed to returning a status code.
            throw new PlayServicesException(-1);
        }

        if (availableStatus != ConnectionResult.SUCCESS) {
            throw new PlayServicesException(availableStatus);
        }

        this.context = context;
        this.handler = handler;
    }

    /**
     * Perform the attestation test
     *
     * @return results of the Google Safety Net check.
     * @throws Exception a wrapper around an exception that the Google Safety Net
     *          services threw.
     */
    final SecureDeviceResult.CheckStatus attest()
            throws Exception {
        SecureDeviceResult.CheckStatus checkStatus = SecureDeviceResult.CheckStatus.UNKNOWN;

        // Create a Google API client with the SafetyNet API,
        // adding the handler if it is provided
        final GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(context).addApi(SafetyNet.API);
        // With a handler set, Google API callbacks run on its thread, which keeps them off the
        // thread that waits below.
        if (handler != null) {
            apiClientBuilder.setHandler(handler);
        }
        final GoogleApiClient apiClient = apiClientBuilder.build();

        // Connect to the API client and wait
        ConnectionResult connectionResult = apiClient.blockingConnect(30, TimeUnit.SECONDS);

        if (connectionResult.isSuccess()) {
            try {
                // Build the SafetyNet request
                final byte[] nonce = SafetyNetAttestResult.generateNonce();
                // The callback runs on another thread, so the result is passed back through an atomic
                // reference.
                final AtomicReference<SecureDeviceResult.CheckStatus> attestResult = new AtomicReference<>(SecureDeviceResult.CheckStatus.UNKNOWN);
                final CountDownLatch doneSignal = new CountDownLatch(1);
                final PendingResult<SafetyNetApi.AttestationResult> pendingResult = SafetyNet.SafetyNetApi.attest(apiClient, nonce);

                // Wait for the result and verify the response when it arrives
                pendingResult.setResultCallback(new ResultCallback<SafetyNetApi.AttestationResult>() {

                    @Override
                    public void onResult(SafetyNetApi.AttestationResult attestationResult) {
                        Status status = attestationResult.getStatus();
                        // When the status is not a success, the result is left at UNKNOWN but the
                        // latch is still released.
                        if (status.isSuccess()) {
                            try {
                                String jwsResult = attestationResult.getJwsResult();

                                SafetyNetAttestResult attester = new SafetyNetAttestResult();
                                JwsVerifier verifier = new JwsVerifier();

                                // Set the expected nonce
                                verifier.setExpectedNonce(nonce);

                                // Check if the device is compliant
                                boolean certsValid = attester.isDeviceCompatible(jwsResult);

                                // Verify the JWS and check its integrity and authenticity
                                boolean verified = certsValid && verifier.verify(jwsResult);
                                attestResult.set(verified ? SecureDeviceResult.CheckStatus.SECURE : SecureDeviceResult.CheckStatus.INSECURE);
                            } catch (Exception e) {
                                // Parse and verification errors give ERROR rather than INSECURE.
                                attestResult.set(SecureDeviceResult.CheckStatus.ERROR);
                            }
                        }
                        // Counting down in every path lets the waiting thread continue promptly.
                        doneSignal.countDown();
                    }
                });
                // The return value is ignored, so after a timeout the status stays UNKNOWN unless the
                // callback has already set it.
                doneSignal.await(30, TimeUnit.SECONDS);
                checkStatus = attestResult.get();
            } finally {
                // Disconnects whether the wait completed, timed out or threw.
                apiClient.disconnect();
            }
        } else {
            checkStatus = SecureDeviceResult.CheckStatus.ERROR;
        }

        return checkStatus;
    }

    /**
     * Exception thrown if Google Play Services is not available.
     */
    final class PlayServicesException extends Exception {

        /**
         * The error code returned from isGooglePlayServicesAvailable.
         */
        private final int errorCode;

        /**
         * Construct the exception
         */
        PlayServicesException(int errorCode) {
            super("Google Play Services not available: " + errorCode);
            this.errorCode = errorCode;
        }

        final int getErrorCode() {
            return this.errorCode;
        }
    }

    private Context context;
    private Handler handler;

}
