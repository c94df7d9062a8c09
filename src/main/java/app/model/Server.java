package app.model;

/** A server of the config server's speed-test list (ConfigClient.fetchList). */
public class Server {

    /**
     * Gson fills these by field name, so each name is a key of the server's JSON.
     */
    String name;
    String address;
    String testUrl;
    String host;
    String protocol;

    public String getName() {
        return name;
    }

    // "host:port" to ping
    public String getAddress() {
        return address;
    }

    // A file to download through it
    public String getTestUrl() {
        return testUrl;
    }

    public String getHost() {
        return host;
    }

    public String getProtocol() {
        return protocol;
    }
}
