/*
 * Same shape as the single-news model, except that status is read-only. Gson fills "singleItem"
 * and "status", and Serializable lets it travel in an Intent.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NewsSinglePushItemDataModel(

        @SerializedName("singleItem")
        @Expose
        var singleItem: NewsItems,

        @SerializedName("status")
        @Expose
        val status: String
) : Serializable
