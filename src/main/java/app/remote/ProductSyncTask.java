/*
 * Wraps one ConfigClient.runConfigCall invocation as a Runnable so it can be handed to a thread or
 * executor; run forwards the stored arguments unchanged.
 */
package app.remote;

import lib.app.base.model.Profile;
import com.google.gson.JsonObject;

import okhttp3.Call;

public final class ProductSyncTask implements Runnable {
    public final boolean devMode;
    /**
     * The arrays are stored by reference, not copied, so the creator and the call share their
     * elements.
     */
    public final boolean[] enabled;
    public final JsonObject json;
    public final Call[] call;
    public final Profile[] inputProfiles;

    public ProductSyncTask(boolean devMode, boolean[] enabled, JsonObject json, Profile[] inputProfiles, Call[] call) {
        this.devMode = devMode;
        this.enabled = enabled;
        this.json = json;
        this.inputProfiles = inputProfiles;
        this.call = call;
    }

    @Override
    public final void run() {
        ConfigClient.runConfigCall(devMode, enabled, json, inputProfiles, call);
    }
}
