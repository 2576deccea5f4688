package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A file of a place: its name and the URL a tap opens. */
data class GeoMapIIDateienEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("url") @Expose val url: String
) : Serializable
