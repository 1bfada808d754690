/*
 * Checked base exception for this library's failures, with a message and optional cause.
 */
package com.obmelia.dasland;

public class DaslandException extends Exception {

    public DaslandException(String message) {
        super(message);
    }

    public DaslandException(String message, Throwable t) {
        super(message, t);
    }

}
