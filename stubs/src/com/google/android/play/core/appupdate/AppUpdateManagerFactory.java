// Stand-in for Play Core in-app updates (com.google.android.play:app-update; the Play Store is not
// on these machines). Not the real library: own code with only the members this project calls.
// A run says which version the store offers with setAvailableVersionCode (none by default).
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new StandInAppUpdateManager(context);
    }

    /** The version code the store offers from now on; null: the store offers no update. */
    public static void setAvailableVersionCode(Integer versionCode) {
        StandInAppUpdateManager.offer(versionCode);
    }
}
