package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A file of a place: its name and the URL a tap opens. */
data class GeoMapIDateienEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("url") @Expose val url: String
) : Serializable
