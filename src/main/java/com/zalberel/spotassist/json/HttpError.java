package com.zalberel.spotassist.json;

/**
 * A failed request: its message and the HTTP status code, or 0 when no response arrived.
 */
public class HttpError {
    private final String message;
    private final int statusCode;

    public HttpError(String message) {
        this(message, 0);
    }

    public HttpError(String message, int statusCode) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
