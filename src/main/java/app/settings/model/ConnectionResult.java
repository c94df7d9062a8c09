package app.settings.model;

/** The PC link that the config server hands out for a region (ConfigClient.requestPcLink). */
public class ConnectionResult {

    /**
     * There is no setter, so this stays null until a parser fills it by field name.
     */
    String link;

    public String getLink() {
        return link;
    }
}
