package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One company as the list, the marker details and the details screen get it. lat and lng are
 * numeric strings; an empty lat means the company has no place on the map.
 */
data class FirmenItemsEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("strasse") @Expose val strasse: String,
    @SerializedName("plz") @Expose val plz: String,
    @SerializedName("ort") @Expose val ort: String,
    @SerializedName("lat") @Expose val lat: String,
    @SerializedName("lng") @Expose val lng: String,
    @SerializedName("telefon") @Expose val telefon: String,
    @SerializedName("fax") @Expose val fax: String,
    @SerializedName("email") @Expose val email: String,
    @SerializedName("homepage") @Expose val homepage: String,
    @SerializedName("beschreibung") @Expose val beschreibung: String,
    @SerializedName("kategorien") @Expose val kategorienEntity: List<String>
) : Serializable
