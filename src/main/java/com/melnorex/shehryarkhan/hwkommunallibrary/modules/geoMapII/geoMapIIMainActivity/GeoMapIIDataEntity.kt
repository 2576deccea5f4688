package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Where a place lies: its coordinates, the first of which carries its marker. */
data class GeoMapIIDataEntity(
    @SerializedName("coords") @Expose val coordsEntity: List<GeoMapIICoordsEntity>
) : Serializable
