package lib.ui.common.manager;

import app.base.AppScope;
import app.core.ads.AdsSdk;

/** Starts the ad SDK when the profile turns ads on (the legacy connect screen). */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * The SDK gets the application context, so it holds no activity; the second argument is left
     * null.
     */
    public void initialize() {
        AdsSdk.init(AppScope.INSTANCE.appContext(), null);
    }
}
