/*
 * Carries error details for display: a title id, a message, an HTTP status code and a server
 * response. Every constructor first sets the defaults ("" message, -1 status, "" response, a
 * fallback title id) and then overrides them from its arguments. toString joins only the parts
 * that hold information.
 */
package com.rentaVel.customLauncher.data.model;

import com.rentaVel.customLauncher.utils.exceptions.CustomBaseThrowable;
import com.rentaVel.customLauncher.utils.exceptions.HTTPResponseThrowable;

public class ErrorMessageDetail {
    private String message;
    private int statusCode;
    private String serverResponse;
    private String titleId;

    /**
     * A null or empty title id or message keeps the default. For example, (null, "x") gives the
     * title "alert_no_info_available" and the message "x".
     */
    public ErrorMessageDetail(String titleId, String message) {
        this.message = "";
        this.statusCode = -1;
        this.serverResponse = "";
        this.titleId = "alert_no_info_available";
        this.titleId = (titleId == null || titleId.isEmpty()) ? this.titleId : titleId;
        this.message = (message == null || message.isEmpty()) ? this.message : message;
    }

    public ErrorMessageDetail(String titleId) {
        this.message = "";
        this.statusCode = -1;
        this.serverResponse = "";
        this.titleId = "alert_no_info_available";
        // Unlike the two-argument constructor, this assignment has no fallback, so a null or empty
        // title id is stored as given.
        this.titleId = titleId;
    }

    /**
     * The title id and message come straight from the throwable; the status code is filled only
     * for an HTTPResponseThrowable and otherwise stays -1.
     */
    public ErrorMessageDetail(CustomBaseThrowable callbackException) {
        this.message = "";
        this.statusCode = -1;
        this.serverResponse = "";
        this.titleId = "alert_no_info_available";
        this.titleId = callbackException.getTranslationTitleId();
        this.message = callbackException.getMessage();
        if (callbackException instanceof HTTPResponseThrowable) {
            this.statusCode = ((HTTPResponseThrowable) callbackException).getStatusCode();
        }
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getServerResponse() {
        return this.serverResponse;
    }

    public void setServerResponse(String serverResponse) {
        this.serverResponse = serverResponse;
    }

    public String getTitleId() {
        return this.titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    @Override
    public String toString() {
        // Each section is added only when it carries information, and the default status -1 is
        // left out. A message "Timeout" with status 504 and no response yields
        // "Message:\nTimeout\nStatus Code: 504\n". The message and server response must be
        // non-null here, because isEmpty is called on them.
        StringBuilder description = new StringBuilder();
        if (!this.message.isEmpty()) {
            description.append("Message:\n");
            description.append(this.message);
            description.append("\n");
        }
        if (this.statusCode > 0) {
            description.append("Status Code: ");
            description.append(this.statusCode);
            description.append("\n");
        }
        if (!this.serverResponse.isEmpty()) {
            description.append("Server Response:\n");
            description.append(this.serverResponse);
        }
        return description.toString();
    }
}
