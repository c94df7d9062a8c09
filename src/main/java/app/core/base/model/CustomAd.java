package app.core.base.model;

/** One of the app's own ads that the config server hands out (ConfigClient.fetchAds). */
public class CustomAd {

    /**
     * Gson fills these by field name, so each name is a key of the server's JSON.
     */
    String title;
    String imageUrl;
    String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
