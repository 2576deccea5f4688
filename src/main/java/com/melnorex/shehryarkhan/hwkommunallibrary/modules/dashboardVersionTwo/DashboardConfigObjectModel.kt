package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.google.gson.annotations.SerializedName

/**
 * The bundled dashboard JSON (res/raw/dashboard_modules): {"dashboard": [module, ...]}.
 */
data class DashboardConfigObjectModel(
    @SerializedName("dashboard") var dashboardEntity: List<DashboardEntity>
)
