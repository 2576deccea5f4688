// Stand-in for a device's package manager in the test host (Robolectric), for the one member where
// Robolectric's differs from one: a device answers checkPermission for the app's runtime permissions
// with what the user allowed, where Robolectric's reports every permission the app requests as granted.
// INTERNET and ACCESS_NETWORK_STATE are granted at install. Registered in robolectric.properties.
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.Manifest
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class DevicePackageManager : ShadowApplicationPackageManager() {
    @Implementation
    override fun checkPermission(permName: String, pkgName: String): Int {
        val app = RuntimeEnvironment.getApplication()
        if (pkgName != app.packageName || permName == Manifest.permission.INTERNET || permName == Manifest.permission.ACCESS_NETWORK_STATE)
            return super.checkPermission(permName, pkgName)
        return app.checkSelfPermission(permName)
    }
}
