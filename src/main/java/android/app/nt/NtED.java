package android.app.nt;

/** Holds the node key and secret that the config hands over, for the node requests that are signed with them. */
public final class NtED {
    private static String nodeKey;
    private static String nodeSecret;

    private NtED() {
    }

    public static void init(String key, String secret) {
        nodeKey = key;
        nodeSecret = secret;
    }
}
