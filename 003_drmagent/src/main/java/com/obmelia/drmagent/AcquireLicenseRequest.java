package com.obmelia.drmagent;

/**
 * A request to acquire a license for content, as passed to
 * {@link DRMCallbackListener#silentEntitlementAcquisitionInitiated(AcquireLicenseRequest)}.
 *
 */
public class AcquireLicenseRequest
{
}
