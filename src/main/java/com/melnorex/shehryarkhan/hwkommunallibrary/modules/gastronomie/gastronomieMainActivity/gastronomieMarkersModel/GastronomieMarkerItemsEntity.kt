package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A place's marker: lat and lng as numeric strings, urlPopUp the address of its popup. */
data class GastronomieMarkerItemsEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("lat") @Expose val lat: String,
    @SerializedName("lng") @Expose val lng: String,
    @SerializedName("urlPopUp") @Expose val urlPopUp: String
) : Serializable
