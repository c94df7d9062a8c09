package e.g.a.d.h;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' reCAPTCHA client (SafetyNet, under its short name; outside code). There are no Play
 * services here: a verification fails with an ApiException, as on a device without them.
 */
public final class c_2 {

    private c_2() {
    }

    /** The client for this activity. */
    public static c_2 a(Activity activity) {
        return new c_2();
    }

    /** Asks for a reCAPTCHA token for the site key. */
    public Task<Response> u(String siteKey) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }

    /** A reCAPTCHA answer. */
    public static final class Response {

        private final String token;

        Response(String token) {
            this.token = token;
        }

        /** The token. */
        public String c() {
            return token;
        }
    }
}
