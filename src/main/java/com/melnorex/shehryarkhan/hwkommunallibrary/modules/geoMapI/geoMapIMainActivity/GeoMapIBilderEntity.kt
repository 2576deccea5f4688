package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One slider image of a place and its caption. */
data class GeoMapIBilderEntity(
    @SerializedName("url") @Expose val url: String,
    @SerializedName("bezeichnung") @Expose val bezeichnung: String
) : Serializable
