package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A link of a content tile; urlType says where a tap goes (DashboardCitizenModule.citizenType).
 */
data class ContentLinks(
    @SerializedName("bezeichnung") var bezeichnung: String,
    @SerializedName("url") var url: String,
    @SerializedName("urlType") var urlType: String
) : Serializable
