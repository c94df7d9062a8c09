package lib.core.base.model;

/** A server that the main screen pings, by its id, with the city it is in and its host. */
public class VpnServer {

    String id;
    String city;
    String host;

    /**
     * There are no setters: id, city and host stay as given here.
     */
    public VpnServer(String id, String city, String host) {
        this.id = id;
        this.city = city;
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getHost() {
        return host;
    }
}
