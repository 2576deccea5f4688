package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One place of the map. The marker list fills bezeichnung, urlPopUp, data and kategorien; the
 * details request fills every field. data holds the place's coordinates (none: no marker),
 * kategorien its categories (the first one's icon draws the marker), dateien its files and
 * bilder the slider's images.
 */
data class GeoMapIItemsEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("beschreibung") @Expose val beschreibung: String,
    @SerializedName("urlPopUp") @Expose val urlPopUp: String,
    @SerializedName("data") @Expose val data: GeoMapIDataEntity?,
    @SerializedName("kategorien") @Expose val kategorienEntity: List<GeoMapIKategorienEntity>,
    @SerializedName("dateien") @Expose val dateien: List<GeoMapIDateienEntity>?,
    @SerializedName("bilder") @Expose val bilderEntity: List<GeoMapIBilderEntity>?
) : Serializable
