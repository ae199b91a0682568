package yo.lib.mp.model.location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.YoModel;

/**
 * The known locations by id: the shipped ones, then those a location search added (kept by
 * LocationManager.addLocation). Java, so that Kotlin callers get get() as a platform type.
 * onChange carries a DeltaEvent whose type is the location id and whose delta is a
 * LocationInfoDelta.
 */
public final class LocationInfoCollection {
    public static final Signal<DeltaEvent> onChange = new Signal<>();

    private static Map<String, LocationInfo> infos;

    private LocationInfoCollection() {
    }

    public static LocationInfo get(String id) {
        return getInfos().get(id);
    }

    public static void put(LocationInfo info) {
        info.load();
        getInfos().put(info.getId(), info);
    }

    public static void reset() {
        infos = null;
        onChange.removeAll();
    }

    /** Reads the stored landscape choices again. */
    static void reload() {
        for (LocationInfo info : getInfos().values()) {
            info.load();
        }
    }

    private static Map<String, LocationInfo> getInfos() {
        if (infos == null) {
            infos = new HashMap<>();
            for (List<?> row : KnownLocations.ROWS) {
                LocationInfo info = new LocationInfo((String) row.get(0), (String) row.get(1), (String) row.get(2),
                        (Double) row.get(3), (Double) row.get(4), (Float) row.get(5));
                info.load();
                infos.put(info.getId(), info);
            }
            for (LocationInfo info : YoModel.INSTANCE.getLocationManager().readAddedLocations()) {
                put(info);
            }
        }
        return infos;
    }
}
