package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One place of the map. The marker list fills bezeichnung, urlPopUp, data and icon; the details
 * request fills every field. icon names the Font Awesome glyph and the colour of the marker.
 */
data class GeoMapIIItemsEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("beschreibung") @Expose val beschreibung: String,
    @SerializedName("urlPopUp") @Expose val urlPopUp: String,
    @SerializedName("data") @Expose val data: GeoMapIIDataEntity,
    @SerializedName("icon") @Expose val icon: GeoMapIIIconEntity,
    @SerializedName("kategorien") @Expose val kategorienEntity: List<GeoMapIIKategorienEntity>,
    @SerializedName("dateien") @Expose val dateien: List<GeoMapIIDateienEntity>,
    @SerializedName("bilder") @Expose val bilderEntity: List<GeoMapIIBilderEntity>?
) : Serializable
