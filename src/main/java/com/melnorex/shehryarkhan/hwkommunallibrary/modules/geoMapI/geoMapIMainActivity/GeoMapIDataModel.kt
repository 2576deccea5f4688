package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The marker response: the places ("items") and a status. */
data class GeoMapIDataModel(
    @SerializedName("items") @Expose val itemsEntity: List<GeoMapIItemsEntity>,
    @SerializedName("status") @Expose val status: String
) : Serializable
