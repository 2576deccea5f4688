// Stand-in for Play Core in-app updates (com.google.android.play:app-update; the Play Store is not
// on these machines). Not the real library: own code with only the members this project calls.
package com.google.android.play.core.appupdate;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public interface AppUpdateManager {

    Task<AppUpdateInfo> getAppUpdateInfo();

    void registerListener(InstallStateUpdatedListener listener);

    void unregisterListener(InstallStateUpdatedListener listener);

    /** Starts the store's update screen; false when the info allows no such update. */
    boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo,
                                     ActivityResultLauncher<IntentSenderRequest> activityResultLauncher,
                                     AppUpdateOptions options);

    /** Installs a downloaded flexible update. */
    Task<Void> completeUpdate();
}
