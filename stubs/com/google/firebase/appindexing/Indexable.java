// Stand-in for Firebase App Indexing's Indexable (the service is not served here).
package com.google.firebase.appindexing;

/** A document put in the on-device index: its name and url. */
public class Indexable {
    private final String name;
    private final String url;

    public Indexable(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Indexable(" + name + ", " + url + ")";
    }
}
