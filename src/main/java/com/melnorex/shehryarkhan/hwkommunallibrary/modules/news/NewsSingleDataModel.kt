/*
 * Gson target that pairs one NewsItems from the JSON key "singleItem" with a "status" string, and
 * is Serializable so it can be put in a Bundle.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NewsSingleDataModel(

        @SerializedName("singleItem")
        @Expose
        var singleItem: NewsItems,

        @SerializedName("status")
        @Expose
        var status: String
) : Serializable
