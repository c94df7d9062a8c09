package android.app.nt;

import android.content.Context;

import com.lanratix.ss.lite.R;

/** Holds the node key and secret that the config hands over, for the node requests that are signed with them; gives
 * the reCAPTCHA site key. */
public final class NtED {
    private static String nodeKey;
    private static String nodeSecret;

    private NtED() {
    }

    /**
     * Takes the node key and secret from the config and replaces any earlier pair. Both stay null
     * until this is called.
     */
    public static void init(String key, String secret) {
        nodeKey = key;
        nodeSecret = secret;
    }

    /** The app's reCAPTCHA site key (a resource). */
    public static String getReCaptchaKey(Context context) {
        return context.getString(R.string.recaptcha_site_key);
    }
}
