/*
 * Checks Dasland's device check and report against a device state set through ShadowDasland, and
 * checks that JwsVerifier rejects attestation tokens. setDeviceState takes a status bit mask and a
 * CTS-compatible flag. Each status bit maps to one failed-check flag of SecureDeviceResult, while
 * the CTS flag and the device model decide safetyNetCheckStatus. The JWS tests feed tokens that
 * fail at successive stages and compare the ParseException messages.
 */
package com.obmelia.dasland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.device.ShadowDasland;

@RunWith(RobolectricTestRunner.class)
public class DaslandTest {

    /** A self-signed certificate for attest.android.com, valid until 2126, that no store trusts. */
    private static final String SELF_SIGNED_CERTIFICATE = "MIIBcjCCARmgAwIBAgIJALBquhYhlumhMAoGCCqGSM49BAMCMB0xGzAZBgNVBAMTEmF0dGVzdC5hbmRyb2lkLmNvbTAgFw0yNjEyMTIwODE4MDhaGA8yMTI2MTExODA4MTgwOFowHTEbMBkGA1UEAxMSYXR0ZXN0LmFuZHJvaWQuY29tMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEuqNyklvl3+ajvpSmMR5NbUrNSwzqZVHBzrHWpOfAHUi4laUrYVObo/yIgojqJyqo4VweGLEYtU+RUC/qJD7XDaNAMD4wHQYDVR0OBBYEFO8Ck5T25pFZ2dbLRQuddnNP9N+lMB0GA1UdEQQWMBSCEmF0dGVzdC5hbmRyb2lkLmNvbTAKBggqhkjOPQQDAgNHADBEAiBlx4NQX/o13WP9kPLQE3aFmk5VWrGCreVRlvcKsFT59wIgZoRpp+ioQ73V+zxF8YF33JawY2tZLxrvW9pnkYrGjXs=";

    private static Dasland dasland() {
        return new Dasland(RuntimeEnvironment.getApplication());
    }

    @Test
    public void checkDeviceGivesTheDevicesChecksAndErrorForAnUnverifiedAttestation() {
        // 0x05 sets bits 0 and 2, which map to the property check and the executable check.
        ShadowDasland.setDeviceState(0x05, true);
        SecureDeviceResult expected = new SecureDeviceResult();
        expected.propertyCheckFailed = true;
        expected.executableCheckFailed = true;
        // The device is CTS compatible, yet the status is ERROR because the attestation isn't
        // verified.
        expected.safetyNetCheckStatus = SecureDeviceResult.CheckStatus.ERROR;

        assertEquals(expected, dasland().checkDevice());
    }

    @Test
    public void eachStatusBitSetsItsFlagAndASkippedModelLeavesSafetyNetUnknown() {
        // With this model the SafetyNet step is skipped, so its status stays UNKNOWN for every
        // bit.
        ShadowBuild.setModel("SHIELD Android TV");
        // Index i holds the flag for status bit 1 << i; for example, bit 2 (0x04) maps to
        // mExecutableCheckFailed.
        String[] flags = {"mPropertyCheckFailed", "mFileSystemCheckFailed", "mExecutableCheckFailed",
                "mDirectoryPermissionCheckFailed", "mPackagesAndApksCheckFailed", "mMemoryCheckFailed"};
        for (int bit = 0; bit < flags.length; bit++) {
            ShadowDasland.setDeviceState(1 << bit, true);
            String result = dasland().checkDevice().toString();
            for (int flag = 0; flag < flags.length; flag++) {
                // Exactly one flag, the one for the bit being set, must read true; the match is on
                // toString text.
                assertTrue(result, result.contains(flags[flag] + "=" + (flag == bit)));
            }
            assertTrue(result, result.contains("mSafetyNetCheckStatus=UNKNOWN"));
        }
    }

    @Test
    public void aDeviceThatIsNotCtsCompatibleIsInsecure() {
        // No failed checks but not CTS compatible still gives INSECURE.
        ShadowDasland.setDeviceState(0, false);
        assertEquals(SecureDeviceResult.CheckStatus.INSECURE, dasland().checkDevice().safetyNetCheckStatus);
    }

    @Test
    public void reportGivesTheDevicesReport() {
        ShadowDasland.setDeviceState(0x05, true);
        // The report holds the mask as two-digit hex and the CTS flag.
        assertEquals("status=0x05 ctsCompatible=true", new String(dasland().report(), StandardCharsets.UTF_8));
    }

    @Test
    public void aNullContextIsRefused() {
        assertThrows(NullPointerException.class, () -> new Dasland(null));
    }

    private static String rejection(String jws) {
        // Returns the ParseException message, which names the stage that rejected the token.
        return assertThrows(ParseException.class, () -> new JwsVerifier().verify(jws)).getMessage();
    }

    private static String encode(String json) {
        // Uses the URL-safe alphabet with no line breaks, as JWS segments need.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void jwsVerificationRejectsWhatItCantTrust() {
        // Stages in order: the segment count, header decoding and JSON parsing, an empty x5c
        // chain, then validation of a certificate no store trusts.
        assertEquals("Wrong number of jws segments", rejection("header.payload"));
        assertEquals("jws Header parsing failed", rejection("!!!.payload.signature"));
        assertEquals("jws Header parsing failed", rejection(encode("not json") + ".payload.signature"));
        assertEquals("No certificate chain found.", rejection(encode("{\"alg\":\"RS256\",\"x5c\":[]}") + ".payload.signature"));
        assertEquals("Certificate chain validation failed.",
                rejection(encode("{\"alg\":\"RS256\",\"x5c\":[\"" + SELF_SIGNED_CERTIFICATE + "\"]}") + ".payload.signature"));
    }
}
