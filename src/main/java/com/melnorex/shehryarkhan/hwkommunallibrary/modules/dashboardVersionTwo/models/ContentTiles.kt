package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models

import com.google.gson.annotations.SerializedName

/**
 * One content tile: its title, its top image url and its links.
 */
data class ContentTiles(
    @SerializedName("bezeichnung") var bezeichnung: String,
    @SerializedName("image") var image: String,
    @SerializedName("links") var links: List<ContentLinks>
)
