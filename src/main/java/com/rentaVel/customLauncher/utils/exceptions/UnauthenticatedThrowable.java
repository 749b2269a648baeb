package com.rentaVel.customLauncher.utils.exceptions;

/**
 * Occurs when the supplied authentication is invalid.
 */
public class UnauthenticatedThrowable extends HTTPResponseThrowable {

    /**
     * Only the status code varies; the title and message are always fixed.
     */
    public UnauthenticatedThrowable(int statusCode) {
        super(statusCode, "error_invalid_credentials", "The supplied authentication is invalid.");
    }
}
