package lib.core.base.model;

/** A server that the main screen pings, by its id, with the city it is in. */
public class VpnServer {

    String id;
    String city;

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }
}
