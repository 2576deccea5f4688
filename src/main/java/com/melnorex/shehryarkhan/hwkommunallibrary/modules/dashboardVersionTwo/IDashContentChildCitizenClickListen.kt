package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks

/**
 * Receives a tap on a link row of a content tile's child list.
 */
interface IDashContentChildCitizenClickListen {
    fun contentCitizenClickPass(itemChild: ContentLinks)
}
