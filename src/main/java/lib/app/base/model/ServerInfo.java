package lib.app.base.model;

/** A server group as the config server lists it (ConfigClient.fetchServerGroups): whether it is on, and its place. */
public class ServerInfo {

    String name;
    boolean enabled;
    /**
     * A missing order reads as 0, and a missing enabled as false.
     */
    int order;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getOrder() {
        return order;
    }
}
