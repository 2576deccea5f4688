package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One circumstance row. The list screen also builds section headers from it, with the id
 * -178456663.
 */
data class CircumstancesItemsEntity(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                                    @Expose @SerializedName("id") var id: Int,
                                    @Expose @SerializedName("url") var url: String,
                                    @Expose @SerializedName("urlType") var urlType: String) : Serializable
