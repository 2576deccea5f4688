package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

/**
 * Element type of the dashboard's content size list; the list is kept but never filled.
 */
class DashboardContentSizeObjectModel
