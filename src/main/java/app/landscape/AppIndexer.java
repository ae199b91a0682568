/*
 * Keeps Firebase App Indexing in step with the selected location. Each time the resolved location
 * changes, it indexes a weather document for it and starts a view action, ending the previous one.
 * onStart subscribes to location changes and indexes at once, and onStop unsubscribes and ends the
 * action. currentAction holds the open view action, and lastLocationId suppresses repeat work for
 * the same location.
 */
package app.landscape;

import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;

import platform.BuildInfo;

import checks.Checks;

import locale.Localizer;

import rs.lib.mp.event.EventListener;

import rs.lib.mp.event.MpEvent;

import host.App;

import core.Engine;

import core.Logger;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;

class AppIndexer {
    private final MainFragment host;
    private Action currentAction;
    private String lastLocationId;

    public AppIndexer(MainFragment host) {
        this.host = host;
    }

    /**
     * Called only from onStop, which checks for null first, so the warning branch is a guard.
     */
    private void endAction() {
        if (currentAction == null) {
            Logger.warn("myAppIndexAction is null");
        } else {
            FirebaseUserActions.getInstance(host.getContext()).end(currentAction);
            currentAction = null;
        }
    }

    /**
     * Kept in a field so that the same listener instance can be removed in onStop.
     */
    private EventListener locationListener = (e) -> {
        onLocationChange((MpEvent) e);
    };

    public void onPause() {

   }

    private void onLocationChange(MpEvent e) {
        updateAppIndex();
    }

    private static void onIndexSuccess(Void aVoid) {
    }

    private static void onIndexFailure(Exception e) {
        // Failures are logged only in non-debug builds.
        if (!BuildInfo.isDebug()) Logger.error("App Indexing API: Failed to add note to index. " + e.getMessage());
    }

    private void updateAppIndex() {
        // The engine queue is flushed first, so pending queued work has run before the selected
        // location is read.
        Engine.getInstance().getQueue().flush();

        LocationManager locationManager = App.get().getModel().getLocationManager();
        String locationId = locationManager.getSelectedId();
        String resolvedLocationId = locationManager.resolveId(locationId);

        // Returns early when the resolved id equals the last indexed one, so repeated change
        // events for one location neither end nor restart the action.
        if (Checks.equal(lastLocationId, resolvedLocationId)) return;
        if (currentAction != null) {
            FirebaseUserActions.getInstance(host.getContext()).end(currentAction);
            currentAction = null;
        }

        lastLocationId = resolvedLocationId;

        String title = Localizer.translate("Weather");
        String url = "http://" + YoModel.getRootDomain() + "/weather.php";
        // Home, and any id that resolves to null, get the generic title and URL. Other locations
        // append their formatted title and a location_id query, for example
        // ".../weather.php?location_id=X". The home test uses the unresolved id.
        if (resolvedLocationId != null && !"#home".equals(locationId)) {
            LocationInfo locationInfo = LocationInfoCollection.get(resolvedLocationId);
            // lastLocationId is already updated at this point, so a location without info is not
            // retried until the id changes or onStop clears it. No action is open after this
            // return.
            if (locationInfo == null) {
                Logger.error("info missing for locationId=" + resolvedLocationId + ", skipped");
                return;
            }
            title += " " + locationInfo.formatTitle();
            url += "?location_id=" + resolvedLocationId;
        }

        host.getActivity().getPackageName();

        Indexable indexable = Indexables.digitalDocumentBuilder()
                .setName(title)
                .setUrl(url)
                .build();

        // Call the App Indexing API update method with the Indexable defined above.
        Task<Void> task = FirebaseAppIndex.getInstance(host.getContext()).update(indexable);

        task.addOnSuccessListener((Void aVoid) -> onIndexSuccess(aVoid));

        task.addOnFailureListener((Exception e) -> onIndexFailure(e));

        // The view action carries the same title and URL as the indexed document and stays open
        // until the location changes or onStop ends it.
        currentAction = Actions.newView(title, url);
        FirebaseUserActions.getInstance(host.getContext()).start(currentAction);

    }

    public void onStart() {
        // Registers before the first update, so changes arriving after it are picked up.
        App.get().getModel().getLocationManager().onChange.add(locationListener);
        updateAppIndex();
   }

    /**
     * lastLocationId is cleared, so a later onStart() starts a new action for the same id.
     */
    public void onStop() {
        App.get().getModel().getLocationManager().onChange.remove(locationListener);
        if (currentAction != null) {
            endAction();
        }
        lastLocationId = null;
    }

    /** Ends the open action when the host goes away. */
    public void dispose() {
        onStop();
    }
}
