package com.obmelia.drmagent;

import java.net.URI;

/**
 * An interface for listening for DRMAgent events. 
 *
 */
public interface DRMCallbackListener
{

    /**
     * Notifies that an attempt to acquire a silent license for the content
     * specified in <code>acquireLicenseRequest</code> is in progress.
     * 
     * @param acquireLicenseRequest
     *          The request to acquire the license
     */
    void silentEntitlementAcquisitionInitiated(AcquireLicenseRequest acquireLicenseRequest);

    /**
     * Notifies the MediaDescriptor was received for in response to an attempt
     * to commission a client or to acquire a license for the content.
     *
     * @param mediaDescriptor
     *          The MediaDescriptor received from the license server
     * @param contentURI
     *          The URI of content for which the MediaDescriptor was received;
     *          may be <code>null</code>.
     * @return Returns the response the server wants the DRMAgent to send.
     */
    String mediaDescriptorReceived(String mediaDescriptor, URI contentURI);

}
