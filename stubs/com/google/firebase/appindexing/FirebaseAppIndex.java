// Stand-in for Firebase App Indexing's FirebaseAppIndex: the index is kept in memory, by url.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAppIndex {
    private static FirebaseAppIndex instance;

    private final Map<String, Indexable> index = new LinkedHashMap<>();

    public static synchronized FirebaseAppIndex getInstance(Context context) {
        if (instance == null) instance = new FirebaseAppIndex();
        return instance;
    }

    /** Adds or replaces the indexables (a later one with the same url replaces the earlier). */
    public Task<Void> update(Indexable... indexables) {
        for (Indexable it : indexables) {
            index.put(it.getUrl(), it);
        }
        return Tasks.forResult(null);
    }

    /** What the index holds now, in the order first added. */
    public List<Indexable> getIndexables() {
        return new ArrayList<>(index.values());
    }
}
