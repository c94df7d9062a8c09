package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Scope (outside code; sign-in is a plain stand-in here): one OAuth scope, by its URI.
 */
public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
