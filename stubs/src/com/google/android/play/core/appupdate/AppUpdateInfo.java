// Stand-in for Play Core in-app updates (com.google.android.play:app-update; the Play Store is not
// on these machines). Not the real library: own code with only the members this project calls.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

/** What the store says about updates for this app at the moment it was asked. */
public final class AppUpdateInfo {
    private final int availableVersionCode;
    private final int updateAvailability;
    private final int installStatus;
    private final Integer clientVersionStalenessDays;

    AppUpdateInfo(int availableVersionCode, int updateAvailability, int installStatus, Integer clientVersionStalenessDays) {
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    /** Days since the store has had the update; null when there is none. */
    public Integer clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }

    /** Both flows are allowed while an update is available or one is in progress. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return updateAvailability == UpdateAvailability.UPDATE_AVAILABLE
                || updateAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
    }
}
