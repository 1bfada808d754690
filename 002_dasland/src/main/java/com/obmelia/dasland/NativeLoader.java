/*
 * Loads the native library dasl-android at most once, tracking this with a static flag under the
 * class lock. Once markLoaded sets the flag, load does nothing.
 */
package com.obmelia.dasland;

final class NativeLoader {

    private static boolean loaded = false;

    static synchronized void load()
            throws RuntimeException {
        if (!loaded) {
            try {
                System.loadLibrary("dasl-android");
                loaded = true;
            } catch (Error err) {
                // The flag stays false on failure, so a later call tries again.
                throw new RuntimeException("Could not load dasland native library");
            }
        }
    }

    static synchronized void markLoaded() {
        loaded = true;
    }
}
