package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The picture of a marker's popup. */
data class GeoMapIIPopUpBildEntity(
    @SerializedName("url") @Expose val url: String
) : Serializable
