package app.settings.model;

import java.util.List;

/** The regions that the config server offers PC links in (ConfigClient.getRegionInfo), and a tip to show with them. */
public class RegionInfo {

    /**
     * Null when the response has no regions field; nothing here substitutes an empty list.
     */
    List<Region> regions;
    String tip;

    public List<Region> getRegions() {
        return regions;
    }

    public String getTip() {
        return tip;
    }

    public static class Region {

        String id;
        String imageUrl;
        /**
         * Color.parseColor throws IllegalArgumentException on a string it cannot read, so a bad
         * server value fails where it is parsed.
         */
        String color;

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        // The region's colour, as Color.parseColor reads it ("#RRGGBB")
        public String getColor() {
            return color;
        }
    }
}
