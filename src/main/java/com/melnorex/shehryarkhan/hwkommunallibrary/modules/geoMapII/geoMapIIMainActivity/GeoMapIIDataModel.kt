package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The marker response: the places ("items") and a status. */
data class GeoMapIIDataModel(
    @SerializedName("items") @Expose val itemsEntity: List<GeoMapIIItemsEntity>,
    @SerializedName("status") @Expose val status: String
) : Serializable
