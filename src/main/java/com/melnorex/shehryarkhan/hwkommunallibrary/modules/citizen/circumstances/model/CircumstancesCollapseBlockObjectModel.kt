package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model

/**
 * One row of the circumstance details list. viewType picks the row layout; for link rows
 * descriptionHtml holds the URL.
 */
data class CircumstancesCollapseBlockObjectModel(var titleText: String,
                                                 var descriptionHtml: String,
                                                 var viewType: Int) {
    var isExpanded: Boolean = false
    var servicesOnlineProcess: Boolean = false
}
