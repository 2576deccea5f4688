// Stand-in for Play Core in-app updates (com.google.android.play:app-update; the Play Store is not
// on these machines). Not the real library: own code with only the members this project calls.
// The store's side: the offered version (set by a run), the installed version, and one update at
// a time that downloads and installs in steps reported to the registered listeners.
package com.google.android.play.core.appupdate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class StandInAppUpdateManager implements AppUpdateManager {

    private static final long DOWNLOAD_STEPS = 4;
    private static final long BYTES_PER_STEP = 1L << 20;

    // The store's state, shared by every manager of the process.
    private static Integer offeredVersion;
    private static long offeredAtMillis;
    private static Integer installedVersion;
    private static int installStatus = InstallStatus.UNKNOWN;
    private static long bytesDownloaded;
    private static boolean immediateRunning;
    private static final List<InstallStateUpdatedListener> LISTENERS = new ArrayList<>();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    StandInAppUpdateManager(Context context) {
        this.context = context;
    }

    static synchronized void offer(Integer versionCode) {
        offeredVersion = versionCode;
        offeredAtMillis = System.currentTimeMillis();
        installedVersion = null;
        installStatus = InstallStatus.UNKNOWN;
        bytesDownloaded = 0;
        immediateRunning = false;
    }

    /**
     * After a faked install this reports the offered version, since the package itself never
     * changes.
     */
    private int installedVersionCode() {
        if (installedVersion != null) return installedVersion;
        try {
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        synchronized (StandInAppUpdateManager.class) {
            int availability;
            if (immediateRunning) availability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
            else if (offeredVersion != null && offeredVersion > installedVersionCode()) availability = UpdateAvailability.UPDATE_AVAILABLE;
            else availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
            Integer staleness = availability == UpdateAvailability.UPDATE_NOT_AVAILABLE ? null
                    : (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - offeredAtMillis);
            int available = offeredVersion == null ? 0 : offeredVersion;
            return Tasks.forResult(new AppUpdateInfo(available, availability, installStatus, staleness));
        }
    }

    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
        synchronized (LISTENERS) {
            if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
        }
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    /**
     * Opens the store page of the app through the launcher (the user's answer comes back to the
     * launcher's callback) and runs the update: download, then for IMMEDIATE also the install.
     */
    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo info, ActivityResultLauncher<IntentSenderRequest> launcher,
                                            AppUpdateOptions options) {
        int type = options.appUpdateType();
        if (!info.isUpdateTypeAllowed(type) || launcher == null) return false;
        // Opens the store's details page, not the in-app update screen the real Play Core shows,
        // and the download below starts whatever the user answers; the real flow downloads only
        // after the user accepts.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        PendingIntent pending = PendingIntent.getActivity(context, 0, store, PendingIntent.FLAG_IMMUTABLE);
        launcher.launch(new IntentSenderRequest.Builder(pending).build());
        synchronized (StandInAppUpdateManager.class) {
            if (type == AppUpdateType.IMMEDIATE) immediateRunning = true;
            if (installStatus == InstallStatus.DOWNLOADING || installStatus == InstallStatus.PENDING) return true;
            if (installStatus == InstallStatus.DOWNLOADED) {
                if (type == AppUpdateType.IMMEDIATE) install();
                return true;
            }
            bytesDownloaded = 0;
            step(InstallStatus.PENDING);
        }
        // Fakes the download as four 1 MiB progress steps posted to the main looper, where the
        // real library lets the Play Store download and report actual byte counts.
        for (long i = 1; i <= DOWNLOAD_STEPS; i++) {
            final long done = i * BYTES_PER_STEP;
            main.post(() -> {
                synchronized (StandInAppUpdateManager.class) {
                    bytesDownloaded = done;
                    step(InstallStatus.DOWNLOADING);
                }
            });
        }
        main.post(() -> {
            synchronized (StandInAppUpdateManager.class) {
                step(InstallStatus.DOWNLOADED);
                if (type == AppUpdateType.IMMEDIATE) install();
            }
        });
        return true;
    }

    @Override
    public Task<Void> completeUpdate() {
        synchronized (StandInAppUpdateManager.class) {
            if (installStatus != InstallStatus.DOWNLOADED) {
                return Tasks.forException(new IllegalStateException("no downloaded update to install"));
            }
            install();
        }
        return Tasks.forResult(null);
    }

    /**
     * Only records the offered version as installed; the real completeUpdate has the Play Store
     * install the update and restart the app.
     */
    private void install() {
        step(InstallStatus.INSTALLING);
        installedVersion = offeredVersion;
        immediateRunning = false;
        step(InstallStatus.INSTALLED);
    }

    private void step(int status) {
        installStatus = status;
        InstallState state = new InstallState(status, bytesDownloaded, DOWNLOAD_STEPS * BYTES_PER_STEP);
        List<InstallStateUpdatedListener> listeners;
        synchronized (LISTENERS) {
            listeners = new ArrayList<>(LISTENERS);
        }
        for (InstallStateUpdatedListener listener : listeners) listener.onStateUpdate(state);
    }
}
