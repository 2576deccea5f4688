package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One emergency duty as the list, the marker details and the details screen get it. lat and lng
 * are numeric strings (an empty lat means no place on the map); von and bis are epoch seconds.
 */
data class NotdiensteItemsEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("strasse") @Expose val strasse: String,
    @SerializedName("plz") @Expose val plz: String,
    @SerializedName("ort") @Expose val ort: String,
    @SerializedName("lat") @Expose val lat: String,
    @SerializedName("lng") @Expose val lng: String,
    @SerializedName("telefon") @Expose val telefon: String,
    @SerializedName("von") @Expose val von: Long,
    @SerializedName("bis") @Expose val bis: Long
) : Serializable
