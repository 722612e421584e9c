/* Stand-in for the Google+ API client (not served for google-api-client 1.12.0-beta): the profile the
 * stand-in Plus answers. Only the members the app calls. */
package com.google.api.services.plus.model;

public class Person {
    private final String id;
    private final String displayName;
    private final Image image;

    public Person(String id, String displayName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Always null here, as is getBirthday; the real model returns the profile's gender and
     * birthday fields.
     */
    public String getGender() {
        return null;
    }

    public String getBirthday() {
        return null;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
