package app.main.core.model;

/** A captcha that the config server issued (ConfigClient.fetchRoute): its image, as Base64 text. */
public class Captcha {

    /**
     * Gson fills this from the server's JSON key of the same name.
     */
    String imageData;

    public String getImageData() {
        return imageData;
    }
}
