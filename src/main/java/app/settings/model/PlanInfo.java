package app.settings.model;

import java.util.List;

/** The plans that the splash screen offers: each with its picture and the code that it copies for the user. */
public class PlanInfo {

    /**
     * Null when the server's data has no items field; nothing here substitutes an empty list.
     */
    List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {

        String imageUrl;
        String code;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getCode() {
            return code;
        }
    }
}
