package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models

import com.google.gson.annotations.SerializedName

data class ContentItems(@SerializedName("tiles") var tiles: List<ContentTiles>)
