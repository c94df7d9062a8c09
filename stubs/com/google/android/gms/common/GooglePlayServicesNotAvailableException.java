package com.google.android.gms.common;

/** Stand-in for Play services' exception (outside code): Play services are missing on the device. */
public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Play services not available: " + errorCode);
    }
}
