/*
 * Describes one dashboard entry read from JSON through Gson, with each property bound to its JSON
 * key by @SerializedName. It is Serializable so the whole entry, with nested appStoreData and
 * submodules, can travel through Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DashboardEntity(
    @SerializedName("title") var title: String? = null,
    @SerializedName("navTitle") var navTitle: String,
    @Expose @SerializedName("block") var block: String,
    @SerializedName("moduleType") var moduleType: String? = null,
    @Expose @SerializedName("microsite") var microsite: Boolean = false,
    @SerializedName("pushInternalKey") var pushInternalKey: String? = null,
    @SerializedName("id") var id: Int? = null,
    @SerializedName("tintcolor") var tintcolor: String? = null,
    @SerializedName("secondaryTintcolor") var secondaryTintcolor: String? = null,
    @SerializedName("mainTextcolor") var mainTextcolor: String? = null,
    @SerializedName("secondaryTextcolor") var secondaryTextcolor: String? = null,
    @Expose @SerializedName("cellBackgroundColor")
    val cellBackgroundColor: String = "",
    @SerializedName("url") var url: String? = null,
    @SerializedName("imagename") var imagename: String? = null,
    @SerializedName("isWebsite") var isWebsite: Boolean? = null,
    @SerializedName("appStoreData") var appStoreData: AppStoreDataEntity? = null,
    @SerializedName("submodules") var submodules: MutableList<SubmodulesEntity>,
    @SerializedName("dividerLine") var dividerLine: Boolean? = null
) : Serializable
