/*
 * Fixed set of block kinds that the dashboard grid knows. getBlockCode gives the string that
 * DashboardParentAdapter compares against each block's code to choose its row type.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo;

/**
 * blockCode is the exact string of DashboardEntity.block / SubmodulesEntity.block in the dashboard JSON.
 */
public enum DashboardBlockCode {
    RECTANGLETHEMEN("rectangleThemen"),
    RECTANGLETHEMENHEADER("rectangleThemenHeader"),
    RECTANGLETHEMENFOOTER("rectangleThemenFooter"),
    RECTANGLECONTENT("rectangleContent"),
    RECTANGLECONTENTHEADER("rectangleContentHeader"),
    RECTANGLECONTENTFOOTER("rectangleContentFooter");

    private final String blockCode;

    DashboardBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public String getBlockCode() {
        return blockCode;
    }
}
