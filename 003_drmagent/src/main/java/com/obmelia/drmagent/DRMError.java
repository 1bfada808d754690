package com.obmelia.drmagent;

/**
 * The errors that a {@link DRMAgentException} carries.
 *
 */
public enum DRMError
{
    /**
     * An error with no more specific type.
     */
    GENERAL_ERROR,

    /**
     * Reading or writing content or licenses failed.
     */
    IO_ERROR,

    /**
     * No license allows the requested use of the content.
     */
    NOT_ENTITLED
}
