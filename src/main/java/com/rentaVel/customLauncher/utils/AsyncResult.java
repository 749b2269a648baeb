/*
 * A result that is either Success carrying data or Error carrying an exception. The private
 * constructor limits subclasses to the two nested ones, and each getter returns null for the other
 * variant.
 */
package com.rentaVel.customLauncher.utils;

public abstract class AsyncResult<T> {
    private AsyncResult() {
    }

    public T getSuccessData() {
        return (this instanceof Success) ? ((Success<T>) this).data : null;
    }

    public Exception getError() {
        return (this instanceof Error) ? ((Error<T>) this).exception : null;
    }
    public static final class Success<T> extends AsyncResult<T> {
        public T data;

        public Success(T data) {
            this.data = data;
        }
    }

    public static final class Error<T> extends AsyncResult<T> {
        public Exception exception;

        public Error(Exception exception) {
            this.exception = exception;
        }
    }
}
