package com.google.android.gms.safetynet;

import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Stand-in for Google Play services' SafetyNet attestation, which no registry here serves and which
 * can't be reached. attest answers with a success status and a JWS built from the nonce it was
 * given. It can't sign with a certificate chain that a device trusts, since no such key can be had:
 * it signs with a fresh key and names no chain, and its payload claims no CTS profile match. So it
 * never makes a device pass; the caller's verification of the JWS decides the result.
 */
public final class SafetyNet {

    public static final Object API = new Object();

    public static final SafetyNetApi SafetyNetApi = new SafetyNetApi() {
        @Override
        public PendingResult<AttestationResult> attest(final GoogleApiClient client, byte[] nonce) {
            // The key is generated and the JWS signed on the calling thread, before any callback
            // is set. Play services attests asynchronously.
            final AttestationResult result = attestation(client, nonce);
            return new PendingResult<AttestationResult>() {
                @Override
                public void setResultCallback(final ResultCallback<? super AttestationResult> callback) {
                    // Every call posts the result again, whereas Play services throws once a
                    // result has been consumed.
                    client.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            };
        }
    };

    private SafetyNet() {
    }

    private static SafetyNetApi.AttestationResult attestation(GoogleApiClient client, byte[] nonce) {
        final String jws;
        try {
            JSONObject header = new JSONObject().put("alg", "RS256").put("x5c", new JSONArray());
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", client.getContext().getPackageName())
                    .put("ctsProfileMatch", false)
                    .put("basicIntegrity", false);
            String signedData = encode(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signature.initSign(generator.generateKeyPair().getPrivate());
            signature.update(signedData.getBytes(StandardCharsets.UTF_8));
            jws = signedData + "." + encode(signature.sign());
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return new SafetyNetApi.AttestationResult() {
            @Override
            public Status getStatus() {
                return new Status(0);
            }

            @Override
            public String getJwsResult() {
                return jws;
            }
        };
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
