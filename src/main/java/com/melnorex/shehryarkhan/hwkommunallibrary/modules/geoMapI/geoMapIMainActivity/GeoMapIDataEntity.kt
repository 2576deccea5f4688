package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Where a place lies: its coordinates, the first of which carries its marker. */
data class GeoMapIDataEntity(
    @SerializedName("coords") @Expose val coordsEntity: List<GeoMapICoordsEntity>
) : Serializable
