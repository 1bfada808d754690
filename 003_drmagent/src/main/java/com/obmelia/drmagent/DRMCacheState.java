package com.obmelia.drmagent;

/**
 * Enumeration type for download cache states.
 * 
 */
public enum DRMCacheState
{
    /**
     * No cached data.
     */
    NONE,

    /**
     * Partial downloaded content.
     */
    PARTIAL,

    /**
     * Indicates a complete download /cached lifecycle.
     */
    COMPLETE
}
