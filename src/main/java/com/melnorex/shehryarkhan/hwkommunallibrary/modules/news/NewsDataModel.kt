package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of news as the server sends it.
 */
data class NewsDataModel(
    @SerializedName("items") @Expose var items: List<NewsItems>,
    @SerializedName("status") @Expose var status: String
) : Serializable
