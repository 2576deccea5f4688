package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

/**
 * Told by AppLifecycleHandler when the whole app goes to the background or comes back.
 */
interface LifeCycleDelegate {
    fun onAppBackgrounded()
    fun onAppForegrounded()
}
