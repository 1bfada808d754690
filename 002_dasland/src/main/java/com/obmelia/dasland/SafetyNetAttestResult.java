package com.obmelia.dasland;

/**
 * Native checks on the result of the Google SafetyNet attestation.
 */
class SafetyNetAttestResult {

    /**
     * Makes sure the native library is loaded.
     */
    SafetyNetAttestResult() throws RuntimeException {
        // Loads the native library if needed, so the native methods below can be called.
        NativeLoader.load();
    }

    /**
     * The nonce is sent with the attestation request and later compared byte for byte with the
     * nonce in the JWS payload.
     */
    static byte[] generateNonce() {
        return nativeGenerateNonce();
    }

    /**
     * Call the native implementation to verify the device is
     * Android CTS compatible.
     */
    final boolean isDeviceCompatible(String jws) {
        // Uses the platform default charset. A null jws throws NullPointerException.
        return nativeIsDeviceCompatible(jws.getBytes());
    }

    /**
     * Native method to generate a nonce.
     *
     * @return the nonce
     */

    private static native byte[] nativeGenerateNonce();

    /**
     * Native method to verify compliance with Android CTS compatibility
     *
     * @param jws the JWS result bytes
     * @return true if the device is Android CTS compatible
     */
    private native boolean nativeIsDeviceCompatible(byte[] jws);

}
