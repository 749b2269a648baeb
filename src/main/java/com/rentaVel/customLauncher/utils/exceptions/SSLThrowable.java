/*
 * A connection throwable fixed to the "error_untrusted_server_certificate" title id; its toString
 * adds nothing to the base format.
 */
package com.rentaVel.customLauncher.utils.exceptions;

public class SSLThrowable extends HTTPConnectionThrowable {
    public SSLThrowable(String message, Throwable throwable) {
        super("error_untrusted_server_certificate", message, throwable);

    }

    @Override
    public String toString() {
        return super.toString();
    }
}
