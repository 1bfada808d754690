package com.obmelia.dasland;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Dasland class provides methods to perform device attestation checks on android devices.
 */
public class Dasland {

    private Context context;
    private SafetyNetClient safetyNetClient;
    private Handler handler;
    /**
     * Devices whose Build.MODEL exactly equals an entry here skip SafetyNet setup, so their
     * SafetyNet status stays UNKNOWN.
     */
    private static final List<String> skippedModels = Arrays.asList("SHIELD Android TV");

    /**
     * Construct Dasland
     *
     * @param context The application context
     */
    public Dasland(final Context context)
            throws RuntimeException {
        // Fail fast, so the SafetyNet client is never built later without a context.
        if (context == null) {
            throw new NullPointerException("Dasland: Context is null!");
        }

        // This runs before load(), so load() finds the flag already set.
        NativeLoader.markLoaded();
        NativeLoader.load();

        // The context is kept for building the SafetyNet client later.
        this.context = context;
    }

    /**
     * Perform a check to see if the device passes the Google Safety Net attestation test.
     *
     * @return A CheckStatus value indicating the result of the attestation test
     * @throws WrappedException Thrown if there is an error performing the attestation check
     */
    private SecureDeviceResult.CheckStatus performSafetyNetCheck()
            throws WrappedException {
        // Only devices not on the skip list try to build a SafetyNet client.
        if (!skippedModels.contains(Build.MODEL)) {
            try {
                // The client is built once and reused. If setup fails the field stays null, so the
                // next check tries again.
                if (safetyNetClient == null) {
                    try {
                        // These lookups make a build without the Play Services SafetyNet classes
                        // fail here, where the error is turned into ClassesMissingException, and
                        // not later inside SafetyNetClient.
                        Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                        Class.forName("com.google.android.gms.safetynet.SafetyNet");

                        try {
                            final Handler handlerToUse;

                            // A handler set on this instance is used as is. Otherwise a dedicated
                            // background thread supplies one.
                            if (handler != null) {
                                handlerToUse = handler;
                            } else {
                                // Create background thread if a handler wasn't provided
                                final CountDownLatch countDownLatch = new CountDownLatch(1);
                                HandlerThread thread = new HandlerThread("NonMainThread") {
                                    @Override
                                    protected void onLooperPrepared() {
                                        super.onLooperPrepared();
                                        countDownLatch.countDown();
                                    }
                                };
                                // The thread is started and never quit here, so it lives as long
                                // as the process.
                                thread.start();
                                countDownLatch.await();

                                handlerToUse = new Handler(thread.getLooper());
                            }

                            // This throws PlayServicesException when Play Services reports
                            // anything other than SUCCESS.
                            safetyNetClient = new SafetyNetClient(context, handlerToUse);
                        } catch (SafetyNetClient.PlayServicesException e) {
                            throw new InitFailedException(e.getErrorCode());
                        }
                    } catch (java.lang.NoClassDefFoundError e) {
                        throw new ClassesMissingException();
                    } catch (java.lang.ClassNotFoundException e) {
                        throw new ClassesMissingException();
                    } catch (java.lang.Exception e) {
                        throw new ClassesMissingException();
                    } catch (java.lang.Error e) {
                        throw new ClassesMissingException();
                    }
                }
            } catch (DaslandException e) {
                // Safety Net could not be set up; the status stays UNKNOWN
            }
        }

        // UNKNOWN is returned when the model is skipped or no client could be built.
        SecureDeviceResult.CheckStatus checkStatus = SecureDeviceResult.CheckStatus.UNKNOWN;

        if (safetyNetClient != null) {
            try {
                // This blocks for up to about 60 seconds: 30 to connect and 30 to wait for the
                // result.
                checkStatus = safetyNetClient.attest();
            } catch (Exception e) {
                // Any failure from the attestation call, Errors included, is wrapped so that
                // checkDevice can report ERROR.
                throw new WrappedException("Exception while checking device compatability", e);
            } catch (java.lang.Error e) {
                throw new WrappedException("Error while checking device compatability", e);
            }
        }
        return checkStatus;
    }

    /**
     * Performs a number of checks to see if the device platform is compromised or modified.
     *
     * @return A SecureDeviceResult object containing results objects describing the
     * device security test results.
     */
    public final SecureDeviceResult checkDevice() {
        // Perform native checks
        int status = nativeIsSecureDevice();

        // Parse native device security status results
        SecureDeviceResult secureDeviceResult = new SecureDeviceResult();

        // Each bit of the native status maps to one failed check: 0x1 property, 0x02 file system,
        // 0x04 executable, 0x08 directory permission, 0x10 packages/APKs, 0x20 memory. For
        // example, 0x05 sets the property and executable flags.
        if ((status & 0x1) != 0) {
            secureDeviceResult.propertyCheckFailed = true;
        }
        if ((status & 0x02) != 0) {
            secureDeviceResult.fileSystemCheckFailed = true;
        }
        if ((status & 0x04) != 0) {
            secureDeviceResult.executableCheckFailed = true;
        }
        if ((status & 0x08) != 0) {
            secureDeviceResult.directoryPermissionCheckFailed = true;
        }
        if ((status & 0x10) != 0) {
            secureDeviceResult.packagesAndApksCheckFailed = true;
        }
        if ((status & 0x20) != 0) {
            secureDeviceResult.memoryCheckFailed = true;
        }

        // The native checks are recorded first, so a SafetyNet failure affects only
        // safetyNetCheckStatus.
        try {
            secureDeviceResult.safetyNetCheckStatus = performSafetyNetCheck();
        } catch (DaslandException daslandException) {
            secureDeviceResult.safetyNetCheckStatus = SecureDeviceResult.CheckStatus.ERROR;
        }

        return secureDeviceResult;
    }

    /**
     * Get the report of the device security check results
     *
     * @return the report data in bytes.
     */
    public final byte[] report() {
        // The layout of the returned bytes is defined by the native library.
        return nativeReport();
    }

    //----------------------------------------------------
    // Native methods
    //----------------------------------------------------

    /**
     * Native device security check method.
     */
    private native int nativeIsSecureDevice();

    /**
     * Get the report of the device security check results in bytes
     * in native code.
     */
    private native byte[] nativeReport();

    //----------------------------------------------------
    // Dasland Exceptions
    //----------------------------------------------------

    /**
     * Exception that is thrown if classes required to perform the Google Safety Net check
     * are not present in the package.
     */
    public final class ClassesMissingException extends DaslandException {
        /**
         * Also used for any other setup failure, not only missing classes.
         */
        ClassesMissingException() {
            super("Google Safety Net classes missing");
        }
    }

    /**
     * Exception thrown if Google Play Services is not available.
     */
    public final class InitFailedException extends DaslandException {
        private int errorCode;

        /**
         * Keeps the availability code reported by Play Services, or -1 if the availability query
         * itself threw.
         */
        InitFailedException(int errorCode) {
            super("Google Safety Net initialization failed: " + errorCode);
            this.errorCode = errorCode;
        }
    }

    /**
     * Exception that wraps another exception.
     */
    public final class WrappedException extends DaslandException {
        public WrappedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
