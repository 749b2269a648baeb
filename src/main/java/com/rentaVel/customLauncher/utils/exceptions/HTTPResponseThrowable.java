/*
 * Carries an HTTP status code alongside the UI title id and message; without a title id it uses
 * "error_communicating_server", and no cause is attached.
 */
package com.rentaVel.customLauncher.utils.exceptions;

public class HTTPResponseThrowable extends CustomBaseThrowable {
    final int statusCode;

    public HTTPResponseThrowable(int statusCode, String titleId, String message) {
        super(titleId, message);
        this.statusCode = statusCode;
    }

    public HTTPResponseThrowable(int statusCode, String message) {
        super("error_communicating_server", message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
