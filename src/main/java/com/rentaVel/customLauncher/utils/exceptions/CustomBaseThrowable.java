package com.rentaVel.customLauncher.utils.exceptions;

/**
 * Abstract throwable containing a localized title id which is meant to be displayed to the user.
 */
public abstract class CustomBaseThrowable extends Throwable {
    /**
     * Translation key the UI resolves to a title, not text shown as is.
     */
    private final String titleId;

    /**
     * Throwable which can be passed along to the UI.
     *
     * @param titleId translation id of the UI-facing exception
     * @param message exception message
     */
    public CustomBaseThrowable(String titleId, String message) {
        super(message);
        this.titleId = titleId;
    }

    /**
     * Throwable which can be passed along to the UI. Moreover, a exception message will be extracted.
     * If an input-message is provided it will be utilized instead.
     *
     * @param titleId   translation id of the UI-facing exception
     * @param message   Exception message to override the original one, @null for supress override
     * @param throwable Original exception for inspection and tracing
     */
    public CustomBaseThrowable(String titleId, String message, Throwable throwable) {
        // A null message here lets getMessage fall back to the cause's text.
        super(message, throwable);
        this.titleId = titleId;
    }

    public String getTranslationTitleId() {
        return titleId;
    }

    /**
     * Order is own message, then the cause's localized message, then its plain message, then a
     * fixed fallback, so the result is never null.
     */
    public String getMessage() {
        String message = null;

        if (super.getMessage() != null) {
            message = super.getMessage();
        } else if (this.getCause() != null) {
            final Throwable cause = this.getCause();
            if (cause.getLocalizedMessage() != null) {
                message = cause.getLocalizedMessage();
            } else if (cause.getMessage() != null) {
                message = cause.getMessage();
            }
        }
        if (message == null) {
            message = "No message available";
        }
        return message;
    }

    @Override
    public String toString() {
        // No separator between the fields, e.g. titleId='a'message='b'.
        return "CustomBaseThrowable{" +
                "titleId='" + titleId + '\'' +
                "message='" + getMessage() + '\'' +
                "}";
    }
}
