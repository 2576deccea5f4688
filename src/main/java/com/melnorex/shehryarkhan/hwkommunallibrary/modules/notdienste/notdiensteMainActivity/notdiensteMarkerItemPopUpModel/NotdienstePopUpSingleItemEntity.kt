package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** What a marker's info window shows; urlDetails leads to the full duty. */
data class NotdienstePopUpSingleItemEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("strasse") @Expose val strasse: String,
    @SerializedName("plz") @Expose val plz: String,
    @SerializedName("ort") @Expose val ort: String,
    @SerializedName("urlDetails") @Expose val urlDetails: String
) : Serializable
