// Stand-in for Firebase App Indexing's FirebaseUserActions: started actions are kept in memory
// until they are ended.
package com.google.firebase.appindexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static FirebaseUserActions instance;

    private final List<Action> started = new ArrayList<>();
    private final List<Action> ended = new ArrayList<>();

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) instance = new FirebaseUserActions();
        return instance;
    }

    public Task<Void> start(Action action) {
        started.add(action);
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        started.remove(action);
        ended.add(action);
        return Tasks.forResult(null);
    }

    /** Actions started and not yet ended. */
    public List<Action> getStartedActions() {
        return new ArrayList<>(started);
    }

    /** Actions ended, oldest first. */
    public List<Action> getEndedActions() {
        return new ArrayList<>(ended);
    }
}
