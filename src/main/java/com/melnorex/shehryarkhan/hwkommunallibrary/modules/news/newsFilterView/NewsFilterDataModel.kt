/*
 * Gson target for a filter list response: the "items" array becomes a list of NewsFilterItems,
 * next to a "status" string, and the class is Serializable so it can be put in a Bundle.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NewsFilterDataModel(

        @SerializedName("items")
        @Expose
        var items: List<NewsFilterItems>,

        @SerializedName("status")
        @Expose
        var status: String
) : Serializable
