package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models

import com.google.gson.annotations.SerializedName

/**
 * The content tiles answer: {"items": [{"tiles": [...]}]}.
 */
data class DashboardContentModel(@SerializedName("items") var items: List<ContentItems>)
