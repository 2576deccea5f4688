package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A category of a place: its name (a chip on the details screen) and its icon's URL. */
data class GeoMapIKategorienEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("icon") @Expose val icon: String
) : Serializable
