package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One place to eat or drink, as the list, the marker details and the details screen get it. lat
 * and lng are numeric strings; an empty lat means the place has no spot on the map. bild is the
 * title image, bilderEntity the slider's images.
 */
data class GastronomieItemsEntity(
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
    @SerializedName("bild") @Expose val bild: String,
    @SerializedName("beschreibung") @Expose val beschreibung: String,
    @SerializedName("kategorien") @Expose val kategorienEntity: List<String>,
    @SerializedName("bilder") @Expose val bilderEntity: List<GastronomieBildEntity>?
) : Serializable
