/*
 * Keeps a stack of navigation items (locations and landscapes) and announces each pop through
 * popDispatcher, passing the item that becomes the new top. push ignores an item equal to the
 * current top, so the equals methods of the Item subclasses decide what counts as a duplicate.
 * clear, push and pop assert the main thread, while peek, isEmpty and removeBottom do not.
 */
package app.landscape;

import java.util.LinkedList;
import java.util.List;

import threading.ThreadChecks;

import rs.lib.mp.event.Signal;

import checks.Checks;

import rs.lib.mp.event.MpEvent;

import core.Logger;

public class BackStack {
    /**
     * Holds Item objects, and the last element is the top of the stack.
     */
    private List items = new LinkedList();
    public Signal<PopEvent> popDispatcher = new Signal<>();

    public void clear() {
        ThreadChecks.assertMain();
        Logger.debug("YoBackStack", "clear");
        items.clear();
    }

    public Item peek() {
        return items.isEmpty() ? null : (Item) items.get(items.size() - 1);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns false on an empty stack without dispatching. Otherwise it removes the top and
     * dispatches the new top, which is null when the stack is now empty.
     */
    public boolean pop() {
        ThreadChecks.assertMain();
        Logger.logTag("YoBackStack", "popItem: count=%d", items.size());
        if (items.isEmpty()) return false;
        items.remove(items.size() - 1);
        Item item = items.isEmpty() ? null : (Item) items.get(items.size() - 1);
        PopEvent e = new PopEvent(item);
        this.popDispatcher.dispatch(e);
        return true;
    }

    public void push(Item item) {
        ThreadChecks.assertMain();
        int size = items.size();
        Logger.logTag("YoBackStack", "putItem: %s", item);
        // Pushing an item equal to the top does nothing. For example, two LocationItem("a") pushed
        // in a row leave a single entry.
        if (!items.isEmpty() && ((Item) items.get(items.size() - 1)).equals(item)) return;
        items.add(item);
        Logger.logTag("YoBackStack", "putItem: items before %d, after %d", size, items.size());
    }

    public void removeBottom() {
        Logger.debug("YoBackStack", "removeBottomItem");
        // Removes the oldest entry. LinkedList throws IndexOutOfBoundsException if the list is
        // empty.
        items.remove(0);
    }

    public static class PopEvent extends MpEvent {
        /**
         * Null when the pop emptied the stack.
         */
        public Item item;

        public PopEvent(Item item) {
            super(MpEvent.Companion.getDefaultType());
            this.item = item;
        }
    }

    public static class LocationItem extends Item {
        public String locationId;

        public LocationItem(String locationId) {
            super("location");
            Checks.checkNotNull(locationId, "locationId can't be null");
            this.locationId = locationId;
        }

        /**
         * Requires matching keys first, then a LocationItem with an equal locationId. The
         * constructor rejects a null locationId, so this equals call has a non-null receiver.
         */
        public boolean equals(Object o) {
            if (!super.equals(o)) {
                return false;
            } else if (!(o instanceof LocationItem)) {
                return false;
            } else {
                LocationItem anotherItem = (LocationItem) o;
                return this.locationId.equals(anotherItem.locationId);
            }
        }

        @Override
       public String toString() {
            return super.toString() + String.format(", location=%s", locationId);
        }
    }

    /**
     * A landscape shown on top of the current location. Base equality applies, so consecutive
     * landscape items count as one.
     */
    public static class LandscapeItem extends Item {
        public String landscapeId;

        public LandscapeItem(String landscapeId) {
            super("landscape");
            this.landscapeId = landscapeId;
        }
    }

    public static abstract class Item {
        public String key;

        public Item(String key) {
            this.key = key;
        }

        /**
         * Equality rests on key alone, so any two items with the same key string are equal at this
         * level.
         */
        public boolean equals(Object a) {
            if (a == null) {
                return false;
            } else if (this == a) {
                return true;
            } else {
                Item anotherItem = (Item) a;
                return this.key.equals(anotherItem.key);
            }
        }

        @Override
       public String toString() {
            return this.key;
        }
    }
}
