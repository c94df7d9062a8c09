package app.core.base.model;

/** The config server's view of this client's connection (ConfigClient.fetchConnectionInfo). */
public class Status {

    /**
     * Gson fills these by field name, so each name is a key of the server's JSON.
     */
    String ip;
    String profile;
    boolean signedIn;
}
