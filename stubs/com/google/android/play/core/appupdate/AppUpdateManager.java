// Stand-in for Play Core's in-app update manager (no store here): it reports no update unless a
// test's own call offers a version. A started flow opens the app's store page for the request
// code (the flow's screen) and is kept in memory for a run to read.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private static int offeredVersionCode = 0;
    private static final List<Integer> startedFlows = new ArrayList<>();

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** For tests only: the version code the store offers (0: none). */
    public static void offerVersionForTest(int versionCode) {
        offeredVersionCode = versionCode;
    }

    /** The update types of the flows started so far. */
    public static List<Integer> getStartedFlows() {
        return new ArrayList<>(startedFlows);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        int availability = offeredVersionCode > installedVersionCode()
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return Tasks.forResult(new AppUpdateInfo(availability));
    }

    /** Returns false when the info offers no update. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(type)) return false;
        startedFlows.add(type);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    private int installedVersionCode() {
        try {
            return (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
