/*
 * Connects a BackStack to the window and the location model. Callers push locations and
 * landscapes, and popBack undoes them. A pop that exposes a location entry, or that empties the
 * stack, selects that location (or rootLocationId) and refreshes the window. The window's onClear
 * signal empties the stack. dispose detaches both listeners and nulls host and backStack, so no
 * other method may be called after it.
 */
package app.landscape;

import threading.ThreadChecks;

import ui.Window;

import window.AndroidWindow;

import checks.Checks;

import rs.lib.mp.event.EventListener;

import host.App;

import core.Logger;

import yo.lib.mp.model.location.LocationManager;

public class BackStackController {
    private BackStack backStack = new BackStack();
    private AndroidWindow host;
    private String rootLocationId = "#home";
    private EventListener popListener = new EventListener() {
        @Override
        public void onEvent(Object value) {
            BackStack.PopEvent e = (BackStack.PopEvent) value;
            BackStack.Item item = e.item;
            // Pops that expose a LandscapeItem are ignored here. A null item means the stack
            // emptied, so the root location is selected.
            if (item instanceof BackStack.LocationItem || item == null) {
                String locationId = BackStackController.this.rootLocationId;
                if (e.item != null) {
                    locationId = ((BackStack.LocationItem) e.item).locationId;
                    if (locationId == null) {
                        locationId = BackStackController.this.rootLocationId;
                    }
                }
                Logger.debug("YoBackStackController", "onBackStackPop: switching location to " + locationId);
                LocationManager locationManager = App.get().getModel().getLocationManager();
                // The selection is applied before the window refresh, so the refresh sees the new
                // location.
                locationManager.selectLocation(locationId, true);
                locationManager.apply();
                BackStackController.this.host.refresh(true);
            }
        }
    };
    private final EventListener clearListener = new EventListener() {
        @Override
        public void onEvent(Object value) {
            backStack.clear();
        }
    };

    public BackStackController(AndroidWindow host) {
        this.host = host;
        this.backStack.popDispatcher.add(this.popListener);
        host.onClear.add(clearListener);
    }

    /**
     * Stores the new root. When the top entry is a location item for that same id, it then removes
     * the bottom entry. For example, a stack [A, B] with new root B becomes [B].
     */
    public void changeRootLocation(String locationId) {
        Logger.debug("YoBackStackController", "changeRootLocation: " + locationId);
        ThreadChecks.assertMain();
        Checks.checkNotNull(locationId, "location id can not be null");
        rootLocationId = locationId;
        if (backStack.isEmpty()) return;
        BackStack.Item item = backStack.peek();
        if (item instanceof BackStack.LocationItem) {
            BackStack.LocationItem locationItem = (BackStack.LocationItem) item;
            if (locationId.equals(locationItem.locationId)) {
                backStack.removeBottom();
            }
        }
    }

    public void dispose() {
        this.backStack.popDispatcher.remove(this.popListener);
        Window host = this.host;
        if (host != null) {
            host.onClear.remove(this.clearListener);
        }

        this.host = null;
        this.backStack = null;
    }

    /**
     * With skipIfEmpty true, an empty stack stays empty. "#home" is rejected, and a location equal
     * to the top is not pushed again.
     */
    public void pushLocation(String locationId, boolean skipIfEmpty) {
        Logger.debug("YoBackStackController", "onLocationSelect: " + locationId);
        ThreadChecks.assertMain();
        Checks.checkNotNull(locationId, "locationId can't be null");
        Checks.checkArgument(!"#home".equals(locationId), "Home not allowed here");
        BackStack.Item top = backStack.peek();
        if (skipIfEmpty && top == null) {
            Logger.debug("YoBackStackController", "onLocationSelect: skipping");
        } else {
            BackStack.Item item = new BackStack.LocationItem(locationId);
            if (item.equals(top)) {
                Logger.debug("YoBackStackController", "onLocationSelect: skipping");
            } else {
                backStack.push(item);
            }
        }

    }

    /**
     * Pushes a landscape opened from an intent. Popping it selects the location below it, or the
     * root location, which also brings back that location's landscape.
     */
    public void push(String landscapeId) {
        Logger.debug("YoBackStackController", "push: " + landscapeId);
        ThreadChecks.assertMain();
        backStack.push(new BackStack.LandscapeItem(landscapeId));
    }

    /**
     * Returns false when the stack was empty, in which case no pop event is sent.
     */
    public boolean popBack() {
        ThreadChecks.assertMain();
        return backStack.pop();
    }
}
