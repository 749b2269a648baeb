/*
 * Wraps a connection failure and its cause for the UI, using the "error_communicating_server"
 * title id unless a caller supplies another.
 */
package com.rentaVel.customLauncher.utils.exceptions;

public class HTTPConnectionThrowable extends CustomBaseThrowable {
    public HTTPConnectionThrowable(String message, Throwable throwable) {
        super("error_communicating_server", message, throwable);
    }

    public HTTPConnectionThrowable(String titleId, String message, Throwable throwable) {
        super(titleId, message, throwable);
    }
}
