package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException (outside code; sign-in is a plain stand-in here): a failed call and its
 * status code.
 */
public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
