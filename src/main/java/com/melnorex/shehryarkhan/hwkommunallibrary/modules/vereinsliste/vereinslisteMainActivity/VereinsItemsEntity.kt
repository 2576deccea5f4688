package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One club, as the list, the marker details and the details screen get it. lat and lng are
 * numeric strings; an empty lat means the club has no place on the map. anrede, vorname and
 * nachname name its board member; bild is its one image, or null.
 */
data class VereinsItemsEntity(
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
    @SerializedName("anrede") @Expose val anrede: String,
    @SerializedName("vorname") @Expose val vorname: String,
    @SerializedName("nachname") @Expose val nachname: String,
    @SerializedName("bild") @Expose val bild: String?,
    @SerializedName("beschreibung") @Expose val beschreibung: String,
    @SerializedName("kategorien") @Expose val kategorienEntity: List<String>
) : Serializable
