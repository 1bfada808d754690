package stubs.device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

/**
 * Stand-in for the device under Dasland's native library dasl-android: a Robolectric shadow of
 * SafetyNetAttestResult's native methods. Whether the device is CTS compatible is the state that
 * {@link ShadowDasland#setDeviceState} sets.
 */
@Implements(className = "com.obmelia.dasland.SafetyNetAttestResult")
public class ShadowSafetyNetAttestResult {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Implementation
    protected static byte[] nativeGenerateNonce() {
        byte[] nonce = new byte[32];
        RANDOM.nextBytes(nonce);
        return nonce;
    }

    @Implementation
    protected boolean nativeIsDeviceCompatible(byte[] jws) {
        return ShadowDasland.ctsCompatible;
    }
}
