package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks

/**
 * Receives a tap on a link of a content tile, on the dashboard or a microsite page.
 */
interface IDashSubModuleContentItemClickListen {
    fun contentChildClickPass(itemChild: ContentLinks)
}
