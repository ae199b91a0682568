// Stand-in for Firebase App Indexing's Action (the service is not served here).
package com.google.firebase.appindexing;

/** A user action on a page: its type ("ViewAction"), name and url. */
public class Action {
    private final String type;
    private final String name;
    private final String url;

    public Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return type + "(" + name + ", " + url + ")";
    }
}
