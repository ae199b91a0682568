/*
 * Reports analytics events for the main screen. trackIntent classifies where an incoming intent
 * came from, using parseReferrer to read the referrer from the intent extras. onAppReady logs a
 * one-off snapshot of location, weather provider, landscape, sound and alarm settings. Both public
 * methods read global state through App, YoModel and option singletons, and dispose has nothing to
 * release.
 */
package app.landscape;

import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;

import com.google.android.gms.appindexing.AndroidAppUri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import alarm.AlarmRegistry;

import checks.Checks;

import host.App;

import analytics.Analytics;
import analytics.ErrorReporter;

import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.landscape.NativeLandscapeIds;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.options.GeneralOptions;
import yo.lib.mp.model.options.GeneralSettings;
import yo.lib.mp.model.options.SoundOptions;

public class AnalyticsTracker {
    private final MainFragment host;

    public AnalyticsTracker(MainFragment host) {
        this.host = host;
    }

    /**
     * Prefers the Uri extra. Only when it is absent does it fall back to the string referrer name.
     * It returns null when neither is present or when the string fails to parse.
     */
    private Uri parseReferrer(Intent intent) {
        Uri result = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (result != null) return result;
        String referer = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
        if (referer != null) {
            try {
                result = Uri.parse(referer);
            } catch (ParseException e) {
                return null;
            }
        }
        return result;
    }

    public void dispose() {

    }

    /**
     * Only web (http or https) referrers and app referrers from the
     * com.google.android.googlequicksearchbox package produce an external_link_visit event, tagged
     * by source. Referrers with no scheme, another scheme or another package log nothing.
     */
    public void trackIntent(Intent intent) {
        Uri referrer = this.parseReferrer(intent);
        if (referrer != null) {
            String scheme = referrer.getScheme();
            if (scheme == null) {
                return;
            }

            if (scheme.equals("http") || scheme.equals("https")) {
                Map properties = new HashMap();
                properties.put("source", "web");
                Analytics.logEvent("external_link_visit", properties);
            } else if (scheme.equals("android-app")) {
                // The caught exceptions are reported with the referrer URL attached as the "url"
                // parameter, so a malformed android-app referrer does not abort intent handling.
                try {
                    AndroidAppUri uri = AndroidAppUri.newAndroidAppUri(referrer);
                    String packageName = uri.getPackageName();
                    if ("com.google.android.googlequicksearchbox".equals(packageName)) {
                        Map properties = new HashMap();
                        properties.put("source", "Google app");
                        Analytics.logEvent("external_link_visit", properties);
                    } else if ("com.google.appcrawler".equals(packageName)) {

                    }
                } catch (IllegalArgumentException | IllegalStateException e) {
                    ErrorReporter.setParam("url", referrer.toString());
                    ErrorReporter.report(e);
                }
            }

        }
    }

    /**
     * Logs a startup snapshot. The provider, weather station and was_landscape_selected events are
     * sent only when the home id has an entry in LocationInfoCollection. The landscape, sound and
     * alarm events are sent on every call.
     */
    public void onAppReady() {
        LocationManager locationManager = App.get().getModel().getLocationManager();
        boolean geoLocationEnabled = locationManager.isGeoLocationEnabled();
        Map properties = new HashMap();
        properties.put("value", Boolean.toString(geoLocationEnabled));
        Analytics.logEvent("geo_location", properties);


        String locationId = locationManager.resolveHomeId();
        LocationInfo info = LocationInfoCollection.get(locationId);
        if (info != null) {
            // Provider ids are looked up per request kind, "current" then "forecast", and whatever
            // each lookup returns is sent as the providerId property.
            String providerId = locationManager.findSelectedProviderId(locationId, "current");
            properties = new HashMap();
            properties.put("providerId", providerId);
            Analytics.logEvent("current_provider", properties);

            providerId = locationManager.findSelectedProviderId(locationId, "forecast");
            properties = new HashMap();
            properties.put("providerId", providerId);
            Analytics.logEvent("forecast_provider", properties);

            if (info.getStationInfo() != null) {
                Analytics.logEvent("weather_station_selected", null);
            }

            properties = new HashMap();
            properties.put("value", Boolean.toString(GeneralOptions.getWasAnyLandscapeSelected()));
            Analytics.logEvent("was_landscape_selected", properties);
        }

        // The landscape key groups ids. Native ids, "#random" and the empty id are reported as
        // themselves. Any other id becomes one of two picture keys, the first when the id contains
        // "landscape." followed by the root domain. For example, "#random" gives key "#random".
        String landscapeId = YoModel.INSTANCE.getLandscapeManager().findLandscapeIdForLocationId("#home");
        // contains is called on the looked-up id, so this step needs a non-null landscape id.
        boolean isRemoteDefault = landscapeId.contains("landscape." + YoModel.getRootDomain());
        boolean isNativeLandscape = Arrays.asList(NativeLandscapeIds.IDS).indexOf(landscapeId) != -1 || "#random".equals(landscapeId) || Checks.equal(landscapeId, "");
        String key;
        if (!isNativeLandscape) {
            key = isRemoteDefault ? "picture_repkasoft" : "picture";
        } else {
            key = landscapeId;
        }

        // Launch-count events fire only after more than 30 sessions, that is from 31 on. n is also
        // embedded in the event names, giving "landscapes_30_launches".
        int n = 30;
        long activityLaunchCount = GeneralSettings.getActivitySessionCount();
        if (activityLaunchCount > (long) n) {
            properties = new HashMap();
            properties.put("id", key);
            Analytics.logEvent("landscapes_" + n + "_launches", properties);
            // Remote-default picture landscapes also report their location and landscape ids in a
            // separate event.
            if (!isNativeLandscape && isRemoteDefault) {
                properties = new HashMap();
                properties.put("locationId", locationId);
                properties.put("landscapeId", landscapeId);
                Analytics.logEvent("repkasoft_landscapes_" + n + "_launches", properties);
            }
        }

        Analytics.setUserProperty("landscape", key);
        // Sound counts as on for any volume above zero.
        boolean value = SoundOptions.INSTANCE.getVolume() > 0.0F;
        properties = new HashMap();
        properties.put("on", Boolean.toString(value));
        Analytics.logEvent("sound_on", properties);
        // Scans for the first enabled alarm and stops there, so an empty registry reports
        // enabled=false.
        Map alarms = AlarmRegistry.instance.getAlarms();
        value = false;
        Iterator it = alarms.keySet().iterator();

        while (it.hasNext()) {
            Object id = it.next();
            AlarmRegistry.Alarm alarm = (AlarmRegistry.Alarm) alarms.get(id);
            // A key mapped to a null alarm fails fast with NullPointerException instead of being
            // skipped.
            Objects.requireNonNull(alarm);
            if (alarm.isEnabled()) {
                value = true;
                break;
            }
        }

        properties = new HashMap();
        properties.put("enabled", Boolean.toString(value));
        Analytics.logEvent("alarm_clock_enabled", properties);
    }
}
