package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

/**
 * Receives a tap on the top row of a content tile, with the block's uniqueIDFetch.
 */
interface IDashContentChildToParentListen {
    fun dashContentPassData(uniqueIDFetch: Int, isExpand: Boolean)
}
