package com.melnorex.shehryarkhan.hwkommunallibrary.helper

/**
 * Counts running tasks: enter() before each, leave() when it ends. A notify block runs once the
 * count is zero: at once if it already is, else on the thread of the last leave().
 */
class DispatchGroup {
    private var count = 0
    private val waiting = ArrayList<() -> Unit>()

    @Synchronized
    fun enter() {
        count++
    }

    fun leave() {
        val ready: List<() -> Unit>
        synchronized(this) {
            if (count > 0) count--
            if (count > 0) return
            ready = ArrayList(waiting)
            waiting.clear()
        }
        ready.forEach { it() }
    }

    fun notify(runnable: () -> Unit) {
        synchronized(this) {
            if (count > 0) {
                waiting.add(runnable)
                return
            }
        }
        runnable()
    }
}
