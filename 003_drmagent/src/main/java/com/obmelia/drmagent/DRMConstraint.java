package com.obmelia.drmagent;

/**
 * Types of DRM rights or rights restrictions.
 *
 */
public enum DRMConstraint
{

    /**
     * Limits the number of times that downloaded content can be played or
     * viewed.
     */
    COUNT,

    /**
     * Specifies a time/date constraint for the start of the validity period.
     **/
    START_DATE,

    /**
     * Specifies a time/date constraint for the end of the validity period.
     **/
    END_DATE,

    /**
     * Limits the time from when downloaded content is first rendered
     **/
    INTERVAL,

    /**
     * Limits the accumulated rendering time for downloaded content.
     **/
    ACCUMULATED,

    /**
     * Timer based constraint
     **/
    TIMER,

    /**
     * Timer based constraint that limits by count
     **/
    TIMED_COUNT
}
