package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A duty's marker: lat and lng as numeric strings, urlPopUp its popup, von its start (epoch seconds). */
data class NotdiensteMarkerItemsEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("lat") @Expose val lat: String,
    @SerializedName("lng") @Expose val lng: String,
    @SerializedName("urlPopUp") @Expose val urlPopUp: String,
    @SerializedName("von") @Expose val von: Long
) : Serializable
