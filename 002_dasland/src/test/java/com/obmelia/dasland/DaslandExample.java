package com.obmelia.dasland;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.device.ShadowDasland;

/**
 * Checks a device as an app would, on a stand-in device whose property and executable checks
 * fail, and prints the result and the report.
 */
@RunWith(RobolectricTestRunner.class)
public class DaslandExample {

    @Test
    public void run() {
        // 0x05 sets bits 0 and 2, failing the property and executable checks; true marks the
        // device CTS compatible.
        ShadowDasland.setDeviceState(0x05, true);

        Dasland dasland = new Dasland(RuntimeEnvironment.getApplication());
        System.out.println(dasland.checkDevice());
        System.out.println("Report: " + new String(dasland.report(), StandardCharsets.UTF_8));
    }
}
