package lib.app.base.model;

/** The config server's answer that a restriction is one it checks (ConfigClient.checkRestriction). */
public class ServerCheck {

    /**
     * Filled by Gson under this name, and null when absent.
     */
    String restriction;
}
