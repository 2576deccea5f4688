/*
 * Carries an app's store URLs, Android bundle id and iOS scheme, mapped from JSON keys by Gson and
 * Serializable for Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable with a null default, so keys missing from the JSON stay null.
 */
data class AppStoreDataEntity(

    @SerializedName("androidURL")
    var androidURL: String? = null,

    @SerializedName("androidBundleId")
    var androidBundleId: String? = null,

    @SerializedName("iosURL")
    var iosURL: String? = null,

    @SerializedName("iosAppScheme")
    var iosAppScheme: String? = null,

    ) : Serializable
