package com.obmelia.dasland;

/**
 * Result object from Dasland device security checks.
 */
@SuppressWarnings("UnusedDeclaration, unused")
public final class SecureDeviceResult {

    /**
     * Indicates whether the device passed the Safety Net attestation test.
     */
    public enum CheckStatus {
        /**
         * The Safety Net check was not performed.  Usually happens if
         * the requirements for calling Safety Net were not met.
         */
        UNKNOWN,
        /**
         * The device has passed the Google Safety Net attestation test.
         */
        SECURE,
        /**
         * The device has failed the Google Safety Net attestation test.  This
         * usually indicates an insecure device that does not pass Android compatibility checks.
         */
        INSECURE,
        /**
         * The Google Safety Net check did not complete because an error occurred.
         */
        ERROR
    }

    // Individual results of each step of the device security check
    public boolean propertyCheckFailed;
    /**
     * Each flag mirrors one bit of the native status word. False means the check passed or did not
     * report a failure.
     */
    public boolean fileSystemCheckFailed;
    public boolean executableCheckFailed;
    public boolean directoryPermissionCheckFailed;
    public boolean packagesAndApksCheckFailed;
    public boolean memoryCheckFailed;
    // Attestation result status from Google Safety Net service
    public CheckStatus safetyNetCheckStatus = CheckStatus.UNKNOWN;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SecureDeviceResult)) {
            return false;
        }

        SecureDeviceResult that = (SecureDeviceResult) o;

        if (propertyCheckFailed != that.propertyCheckFailed) {
            return false;
        }

        if (fileSystemCheckFailed != that.fileSystemCheckFailed) {
            return false;
        }
        if (executableCheckFailed != that.executableCheckFailed) {
            return false;
        }
        if (directoryPermissionCheckFailed != that.directoryPermissionCheckFailed) {
            return false;
        }
        if (memoryCheckFailed != that.memoryCheckFailed) {
            return false;
        }
        if (packagesAndApksCheckFailed != that.packagesAndApksCheckFailed) {
            return false;
        }
        // Two results are equal only when all six flags and the SafetyNet status match.
        if (safetyNetCheckStatus == that.safetyNetCheckStatus) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, so equal results always hash the same. The order of
        // fields differs from equals, but that does not change the result.
        int result = (propertyCheckFailed ? 1 : 0);
        result = 31 * result + (fileSystemCheckFailed ? 1 : 0);
        result = 31 * result + (executableCheckFailed ? 1 : 0);
        result = 31 * result + (directoryPermissionCheckFailed ? 1 : 0);
        result = 31 * result + (packagesAndApksCheckFailed ? 1 : 0);
        // The null guard is needed because the field is public and can be set to null.
        result = 31 * result + (safetyNetCheckStatus != null ? safetyNetCheckStatus.hashCode() : 0);
        result = 31 * result + (memoryCheckFailed ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("SecureDeviceResult{");
        // The labels carry an "m" prefix that the field names do not, so anything that parses this
        // output depends on these exact labels.
        sb.append("mPropertyCheckFailed=").append(propertyCheckFailed);
        sb.append(", mFileSystemCheckFailed=").append(fileSystemCheckFailed);
        sb.append(", mExecutableCheckFailed=").append(executableCheckFailed);
        sb.append(", mDirectoryPermissionCheckFailed=").append(directoryPermissionCheckFailed);
        sb.append(", mPackagesAndApksCheckFailed=").append(packagesAndApksCheckFailed);
        sb.append(", mMemoryCheckFailed=").append(memoryCheckFailed);
        sb.append(", mSafetyNetCheckStatus=").append(safetyNetCheckStatus);
        sb.append('}');
        return sb.toString();
    }

}
