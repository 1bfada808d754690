package stubs.device;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Part of the device stand-in: Robolectric calls this provider between tests, so that each test
 * starts with a clean, compatible device. The shadows themselves are registered in the tests'
 * robolectric.properties.
 */
public class DeviceResetProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowDasland.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
