package stubs.device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device under Dasland's native library dasl-android, which can't run off a
 * device: a Robolectric shadow of Dasland's native methods. The device's state, its status word
 * (a bit for each failed check, as Dasland.checkDevice reads them) and whether it is CTS
 * compatible, is set by the host before a check; it is a clean, compatible device until then, and
 * again at the start of each test.
 */
@Implements(className = "com.obmelia.dasland.Dasland")
public class ShadowDasland {

    private static int status;
    static boolean ctsCompatible = true;

    public static void setDeviceState(int status, boolean ctsCompatible) {
        ShadowDasland.status = status;
        ShadowDasland.ctsCompatible = ctsCompatible;
    }

    static void reset() {
        setDeviceState(0, true);
    }

    @Implementation
    protected int nativeIsSecureDevice() {
        return status;
    }

    /**
     * The report is a short readable form of the device's state.
     */
    @Implementation
    protected byte[] nativeReport() {
        return String.format("status=0x%02x ctsCompatible=%b", status, ctsCompatible).getBytes(StandardCharsets.UTF_8);
    }
}
