package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

/**
 * blockCode is the exact string of DashboardEntity.block / SubmodulesEntity.block in the dashboard JSON.
 */
enum class DashboardBlockCode(val blockCode: String) {
    RECTANGLETHEMEN("rectangleThemen"),
    RECTANGLETHEMENHEADER("rectangleThemenHeader"),
    RECTANGLETHEMENFOOTER("rectangleThemenFooter"),
    RECTANGLECONTENT("rectangleContent"),
    RECTANGLECONTENTHEADER("rectangleContentHeader"),
    RECTANGLECONTENTFOOTER("rectangleContentFooter")
}
