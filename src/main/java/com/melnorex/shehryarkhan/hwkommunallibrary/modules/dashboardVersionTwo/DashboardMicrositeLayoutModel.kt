package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.google.gson.annotations.SerializedName

/**
 * The bundled microsite layout JSON (res/raw/dashboard_modules_layout): {"micrositelayout": [layout, ...]}.
 */
data class DashboardMicrositeLayoutModel(
    @SerializedName("micrositelayout") var micrositelayoutEntity: List<MicrositelayoutPreEntity>
)
