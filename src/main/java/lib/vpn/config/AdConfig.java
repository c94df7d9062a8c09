package lib.vpn.config;

/** The server chooser's banner unit, set from the remote ad config (AdRemoteConfig). */
public class AdConfig {
    /**
     * Empty until AdRemoteConfig sets it; static, so there is one value for the process.
     */
    public static String bannerAdUnitId = "";

    private AdConfig() {
    }
}
