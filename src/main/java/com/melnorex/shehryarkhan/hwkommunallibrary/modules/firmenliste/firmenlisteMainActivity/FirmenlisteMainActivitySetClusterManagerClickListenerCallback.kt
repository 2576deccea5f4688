/*
 * When a map camera animation it was passed to finishes, this logs and then zooms the map in one
 * more level. A cancelled animation does nothing, and mMap must be non-null by then because of the
 * !! call.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class FirmenlisteMainActivitySetClusterManagerClickListenerCallback(private val mainActivity: FirmenlisteMainActivity) : GoogleMap.CancelableCallback {
    override fun onFinish() {
        Timber.logMessage("TimberOut", "setClusterManagerClickListener finished")


        mainActivity.mMap!!.animateCamera(CameraUpdateFactory.zoomIn())
    }

    override fun onCancel() {}
}
