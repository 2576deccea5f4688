package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks

/**
 * One cell of the dashboard grid, index-aligned with the module (or submodule) it shows. A content
 * block carries the links of its tile as childItems and opens or closes them through isExpanded.
 */
class DashboardCollapseBlockObjectModel(var titleText: String, var block: String, var uniqueIDFetch: Int) {
    var dashboardImageName: String = ""
    var tintColorContent: String = ""
    var descriptionHtml: String = ""
    var dividerLine: Boolean = true
    var childItems: MutableList<ContentLinks> = ArrayList()
    var isExpanded: Boolean = false
    var topImageUrl: String = ""
}
