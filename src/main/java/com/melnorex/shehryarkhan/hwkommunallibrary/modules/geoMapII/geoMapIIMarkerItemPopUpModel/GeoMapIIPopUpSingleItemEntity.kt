/*
 * Describes one map item shown in a pop-up: its id, bezeichnung, beschreibung, a nested bild
 * object and urlDetails. Gson fills each from the JSON key of the same name, and the item is
 * carried as Serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIIPopUpSingleItemEntity(
        @Expose
        @field:SerializedName("bezeichnung")
        val bezeichnung: String,
        @Expose
        @field:SerializedName("id")
        var id: Int,
        @Expose
        @field:SerializedName("beschreibung")
        val beschreibung: String,
        @Expose
        @field:SerializedName("bild")
        var bild: GeoMapIIPopUpBildEntity,
        @Expose
        @field:SerializedName("urlDetails")
        val urlDetails: String
) : Serializable
