/*
 * Holds one dashboard submodule entry as Gson maps it from JSON: labels, colours, an image name, a
 * URL, a push key and optional app store data. It is Serializable so Java serialization can write
 * it as a whole, which also needs a set AppStoreDataEntity to be serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each property binds to the JSON key named in its SerializedName. Only block and imagename carry
 * Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation reads and writes just those
 * two, while a default Gson ignores Expose and maps every key.
 */
data class SubmodulesEntity(@Expose @SerializedName("block") val block: String,
                            @SerializedName("title") var title: String? = null,
                            @SerializedName("navTitle") var navTitle: String,
                            @SerializedName("moduleType") var moduleType: String? = null,
                            @SerializedName("subTintcolor") var subTintcolor: String? = null,
                            @SerializedName("id") var id: Int? = null,
                            @Expose @SerializedName("imagename") var imagename: String? = null,
                            @SerializedName("secondaryTintcolor") var secondaryTintcolor: String? = null,
                            @SerializedName("mainTextcolor") var mainTextcolor: String? = null,
                            @SerializedName("secondaryTextcolor") var secondaryTextcolor: String? = null,
                            @SerializedName("url") var url: String? = null,
                            @SerializedName("pushInternalKey") var pushInternalKey: String? = null,
                            @SerializedName("appStoreData") var appStoreData: AppStoreDataEntity? = null,
                            @SerializedName("dividerLine") var dividerLine: Boolean? = null) : Serializable
