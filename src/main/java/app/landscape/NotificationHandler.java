/*
 * Acts on an intent opened from a notification. It logs the action id, then chooses one outcome in
 * order of priority: an update prompt when the intent names a newer version code than the
 * installed one, a location landscape guide when a landscape id is present, or a dialog or URL
 * chosen by the action id. Guide screens and dialogs go through the host window's guide
 * controller.
 */
package app.landscape;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.guide.AndroidGuideController;

import platform.BuildInfo;

import dialogs.EasterEggDialog;
import dialogs.PhotoLandscapeDialog;
import dialogs.SaleDialog;

import java.util.HashMap;
import java.util.Map;

import checks.Checks;

import locale.Localizer;

import core.Logger;

import analytics.Analytics;

import yo.lib.mp.model.LicenseManager;
import yo.lib.mp.model.YoModel;

public class NotificationHandler {
    /**
     * Action ids recognised in the action-id extra. urlKey also names the extra that holds the
     * URL.
     */
    private static String urlKey = "url";
    private static String saleKey = "sale";
    private static String landscapeKey = "photoLandscape";
    private static String easterEggKey = "easterEggHunt";
    private MainFragment host;

    public NotificationHandler(MainFragment host) {
        this.host = host;
    }

    /**
     * handle dereferences host, so it must not run after dispose.
     */
    public void dispose() {
        this.host = null;
    }

    public void handle(Intent intent) {
        String locationId = intent.getStringExtra(NotificationExtras.EXTRA_LOCATION_ID);
        String landscapeId = intent.getStringExtra("landscape");
        String actionId = intent.getStringExtra(NotificationExtras.EXTRA_ACTION_ID);
        String day = intent.getStringExtra(NotificationExtras.EXTRA_DAY);
        boolean isUpdate = false;
        Map properties = new HashMap();
        properties.put("id", actionId);
        Analytics.logEvent("notifications", properties);
        String versionCodeString = intent.getStringExtra("versionCode");

        int appVersion;
        // A missing or non-numeric version code is logged and becomes -1, which turns off the
        // update check.
        try {
            appVersion = Integer.parseInt(versionCodeString);
        } catch (NumberFormatException e) {
            Logger.error(e);
            appVersion = -1;
        }

        if (appVersion != -1) {
            int versionCode = BuildInfo.getVersionCode(host.getActivity());
            // An update is shown only when the intent's version code is greater than the installed
            // one, for example 500 against an installed 480.
            if (versionCode < appVersion) {
                isUpdate = true;
            }
        }

        AndroidGuideController guide = host.getWin().getGuideController();
        if (isUpdate) {
            guide.showUpdate(locationId);
        } else if (landscapeId != null) {
            guide.showLocationLandscape(locationId, day, landscapeId);
        } else if (actionId != null) {
            // Action ids that match none of the keys produce no UI.
            if (Checks.equal(actionId, landscapeKey)) {
                PhotoLandscapeDialog dialog = new PhotoLandscapeDialog(guide);
                dialog.cancelable = true;
                dialog.show();
            } else {
                LicenseManager licenseManager = YoModel.INSTANCE.getLicenseManager();
                if (Checks.equal(actionId, saleKey)) {
                    // The sale dialog appears only for free users who have not tried the
                    // introductory subscription and for whom getCanUnlockForPeople is false.
                    // Otherwise nothing is shown.
                    if (licenseManager.isFree() && !YoModel.billingModel.getHasUserTriedIntroductorySubscription() && !licenseManager.getCanUnlockForPeople()) {
                        SaleDialog dialog = new SaleDialog(guide);
                        dialog.cancelable = true;
                        dialog.show();
                    }
                } else if (Checks.equal(actionId, easterEggKey)) {
                    EasterEggDialog dialog = new EasterEggDialog(guide);
                    dialog.cancelable = true;
                    dialog.show();
                } else if (Checks.equal(actionId, urlKey)) {
                    String url = intent.getStringExtra(urlKey);
                    // Without a url extra nothing is opened.
                    if (url == null) return;
                    Activity activity = this.host.getActivity();
                    Intent action = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // When no app can handle the URL, a translated error toast is shown. Any other
                    // failure is only logged.
                    try {
                        activity.startActivity(action);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, Localizer.translate("Error"), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        }
    }
}
