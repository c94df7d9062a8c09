package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' sign-in options (outside code; sign-in is a plain stand-in here), under the short names
 * its caller uses: {@code w} is DEFAULT_SIGN_IN, the builder's {@code d} is requestIdToken and {@code b} requestEmail.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions w = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean email;

    GoogleSignInOptions(String serverClientId, boolean email) {
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            email = options.email;
        }

        public Builder d(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder b() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, email);
        }
    }
}
