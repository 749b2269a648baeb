package com.rentaVel.customLauncher.utils;

/**
 * Wraps a value that LiveData delivers as an event: it is handed out once, so an observer that
 * attaches again (e.g. after a configuration change) does not handle the same event twice.
 */
public class EventWrapper<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public EventWrapper(T content) {
        this.content = content;
    }

    /**
     * Returns the content on the first call and null on every later one.
     */
    public synchronized T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }
}
