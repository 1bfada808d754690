/*
 * Checks a compact JWS string and fills this object's fields from its payload. verify splits the
 * string into header, payload and signature, then calls validateCertChain on the header's x5c
 * list. That chain must validate against the platform CA store, and its leaf must name
 * attest.android.com. The leaf's key then checks an RS256 signature over the header and payload,
 * after which the payload fields are decoded and validatePayload compares the nonce.
 * setExpectedNonce must be called before verify, because validatePayload reads expectedNonce. Any
 * malformed or untrusted input surfaces as a ParseException at offset 0, while a well-formed
 * payload that does not match returns false.
 */
package com.obmelia.dasland;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JWS verification class. Parses a JWS value and validates the included certificate
 * chain and signature.  Also validates the payload of the JWS.
 */
@SuppressWarnings("UnusedDeclaration")
class JwsVerifier {

    private final static String TAG = JwsVerifier.class.getSimpleName();

    private String jws;
    /**
     * Nonce the caller sent with the request; it is compared byte for byte with the nonce decoded
     * from the payload.
     */
    private byte[] expectedNonce;
    /**
     * This and the fields below are overwritten on each verify call; validatePayload reads only
     * nonce and ctsProfileMatch.
     */
    private byte[] nonce;
    private boolean ctsProfileMatch;
    private String timestampMs;
    private String apkPackageName;
    private byte[] apkCertificateDigestSha256;
    private byte[] apkDigestSha256;

    /**
     * Set the nonce that we expect to see from the server.
     *
     * @param nonce the nonce bytes
     */
    final void setExpectedNonce(final byte[] nonce) {
        this.expectedNonce = nonce;
    }

    /**
     * Validate the JWS payload.
     */
    private boolean validatePayload() {
        boolean success = false;

        // Comparing lengths first stops a shorter nonce from passing as a prefix. The loop stops
        // at the first differing byte: with {1,2,3} against {1,2,4} it ends at ii=2, which is not
        // 3, so the check fails.
        if (nonce.length == expectedNonce.length) {
            int ii = 0;
            for (ii = 0; ii < nonce.length && nonce[ii] == expectedNonce[ii] ; ii++) {
                ;
            }
            if (ii == nonce.length) {
                success = true;
            }
        }

        // A matching nonce alone is not enough; the payload's ctsProfileMatch must also be true.
        if (success && ctsProfileMatch) {
            success = true;
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Verify and parse the JWS
     */
    final boolean verify(String jws)
            throws ParseException {
        boolean verified = false;
        this.jws = jws;

        // The dot is escaped because split takes a regex; a compact JWS has exactly three
        // dot-separated parts.
        final String[] components = jws.split("\\.");
        if (components.length == 3) {

            // Parse the JWS header
            final String signatureAlgorithm;
            final X509Certificate attestationCert;
            try {
                // JWS segments use URL-safe base64, so the URL_SAFE flag is needed to decode the
                // characters '-' and '_'.
                final String headerJson = new String(Base64.decode(components[0], Base64.URL_SAFE), "UTF-8");
                final JSONObject headerObj = new JSONObject(headerJson);
                signatureAlgorithm = headerObj.getString("alg");
                final JSONArray certChainArray = headerObj.getJSONArray("x5c");
                attestationCert = validateCertChain(certChainArray);
            } catch (ParseException parseException) {
                throw parseException;
            } catch (Exception e) {
                // Other failures, such as bad base64, invalid JSON or a missing alg or x5c key,
                // are rethrown as ParseException, so callers handle only that type.
                throw new ParseException("jws Header parsing failed", 0);
            }

            // Validate the signature using the leaf certificate from the chain
            try {
                final byte[] signature = Base64.decode(components[2], Base64.URL_SAFE);
                try {
                    // Only RS256 is accepted, which is the algorithm the SHA256withRSA instance
                    // below checks.
                    if (signatureAlgorithm == null || signatureAlgorithm.compareTo("RS256") != 0) {
                        throw new ParseException("jws header parsing failed: Invalid signature algorithm.", 0);
                    }


                    // The signature covers the still-encoded header and payload text joined by a
                    // dot, not the decoded JSON.
                    final String signedData = components[0] + "." + components[1];

                    final Signature signatureObj = Signature.getInstance("SHA256withRSA");
                    signatureObj.initVerify(attestationCert);
                    signatureObj.update(signedData.getBytes("UTF-8"));

                    if (!signatureObj.verify(signature)) {
                        throw new ParseException("Signature verification failed.", 0);
                    }
                } catch (Exception e) {
                    // This also catches the ParseExceptions thrown just above, so every failure
                    // here reaches the caller with the same message.
                    throw new ParseException("Signature verification failed.", 0);
                }
            } catch (ParseException parseException) {
                throw parseException;
            } catch (Exception e) {
                throw new ParseException("jws signature parsing failed", 0);
            }

            // Decode the payload data
            try {
                final String payloadJson = new String(Base64.decode(components[1], Base64.URL_SAFE), "UTF-8");
                JSONObject json = new JSONObject(payloadJson);

                // Payload values are decoded with DEFAULT base64, unlike the URL-safe JWS
                // segments. Any missing key throws and becomes a ParseException.
                this.nonce = Base64.decode(json.getString("nonce"), Base64.DEFAULT);
                this.timestampMs = json.getString("timestampMs");
                this.apkPackageName = json.getString("apkPackageName");
                this.apkCertificateDigestSha256 = Base64.decode(json.getString("apkCertificateDigestSha256"), Base64.DEFAULT);
                this.apkDigestSha256 = Base64.decode(json.getString("apkDigestSha256"), Base64.DEFAULT);
                this.ctsProfileMatch = json.getBoolean("ctsProfileMatch");

            } catch (Exception e) {
                throw new ParseException("jws payload parsing failed", 0);
            }

            // A nonce mismatch or a false ctsProfileMatch returns false rather than throwing.
            verified = validatePayload();

        } else {
            throw new ParseException("Wrong number of jws segments", 0);
        }

        return verified;
    }

    /**
     * Decodes each x5c entry into a certificate and rejects any that is expired or not yet valid.
     * It then validates the chain in list order with PKIX against the platform CA store and
     * requires a DNS subject alternative name of attest.android.com on the first certificate. It
     * returns that first certificate, which is never null on a normal return.
     */
    private static X509Certificate validateCertChain(JSONArray certChainArray)
            throws ParseException {
        X509Certificate leafCertificate = null;
        if (certChainArray != null && certChainArray.length() > 0) {
            // List order is kept, with index 0 as the leaf, because generateCertPath and the leaf
            // lookups below depend on it.
            LinkedList<X509Certificate> certificateList = new LinkedList<>();
            Collection<List<?>> sans;
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // Convert the list of base64 encoded certificates into a list of X509Certificate objects
                for (int i = 0; i < certChainArray.length(); i++) {
                    String currentEncodedCert = certChainArray.getString(i);
                    byte[] decodedCert = Base64.decode(currentEncodedCert, Base64.DEFAULT);
                    X509Certificate tmpCert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(decodedCert));
                    // checkValidity compares against the current clock and throws if the
                    // certificate is outside its validity window.
                    tmpCert.checkValidity();
                    certificateList.add(tmpCert);
                }

                // Build the certificate path from the ordered list
                CertPath certificatePath = cf.generateCertPath(certificateList);

                // Initialize the key store with system trusted certificates and build the validation context
                KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
                // Loads the platform CA keystore, which takes no input stream or password; its
                // trusted certificates become the PKIX trust anchors.
                keyStore.load(null);
                PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(keyStore, new X509CertSelector());
                // Revocation checking is off, so no CRL or OCSP lookup takes place during
                // validation.
                pkixParams.setRevocationEnabled(false);

                CertPathValidator validator = CertPathValidator.getInstance("PKIX");

                // Use the validator to validate the chain
                validator.validate(certificatePath, pkixParams);

                // Save a reference to the leaf certificate
                leafCertificate = certificateList.getFirst();

                sans = certificateList.getFirst().getSubjectAlternativeNames();
            } catch (Exception e) {
                throw new ParseException("Certificate chain validation failed." , 0);
            }

            boolean certNameValid = false;
            if (sans != null) {
                for (List<?> current : sans) {
                    if (current.size() == 2) {
                        // Each entry is a [type, value] pair, and type 2 is dNSName in X.509.
                        if (((Integer)current.get(0)).intValue() == 2) {
                            // Type 2 is a DNS name
                            if ("attest.android.com".equals(current.get(1))) {
                                certNameValid = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (!certNameValid) {
                throw new ParseException("Unable to validate sender certificate DNS name." , 0);
            }
        } else {
            // Reached when the x5c array is null or empty.
            throw new ParseException("No certificate chain found.", 0);
        }
        return leafCertificate;
    }
}
