package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The picture of a marker's popup. */
data class GeoMapIPopUpBildEntity(
    @SerializedName("url") @Expose val url: String
) : Serializable
