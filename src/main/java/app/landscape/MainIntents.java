/*
 * Builds intents that open MainActivity, optionally carrying a location id, date and time as
 * string extras under the keys "locationId", "date" and "time".
 */
package app.landscape;

import android.content.Context;
import android.content.Intent;

import yo.activity.MainActivity;

public abstract class MainIntents {
    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent createLocationIntent(Context context, String locationId, String date, String time) {
        Intent result = createIntent(context);
        result.putExtra("locationId", locationId);
        result.putExtra("date", date);
        result.putExtra("time", time);
        return result;
    }
}
