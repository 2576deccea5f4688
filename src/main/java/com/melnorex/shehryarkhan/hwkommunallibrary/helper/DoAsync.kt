package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import java.util.concurrent.Executors

/**
 * Runs the handler once on a background thread, starting when the object is created.
 */
class DoAsync(val handler: () -> Unit) {
    init {
        executor.execute { handler() }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()
    }
}
