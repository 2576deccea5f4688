/*
 * Maps one pop-up item's JSON object onto five fields by their serialized names, with the "bild"
 * object nested as a GeoMapIPopUpBildEntity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GeoMapIPopUpSingleItemEntity(
    @SerializedName("bezeichnung")
    @Expose
    val bezeichnung: String,
    @SerializedName("id")
    @Expose
    var id: Int,
    @SerializedName("beschreibung")
    @Expose
    val beschreibung: String,
    @SerializedName("bild")
    @Expose
    var bild: GeoMapIPopUpBildEntity,
    @SerializedName("urlDetails")
    @Expose
    val urlDetails: String
) : Serializable {
    /**
     * Prints all five fields in data-class format; bild is printed through its own toString.
     */
    override fun toString(): String {
        return "GeoMapIPopUpSingleItemEntity(bezeichnung=$bezeichnung, id=$id, beschreibung=$beschreibung, bild=$bild, urlDetails=$urlDetails)"
    }
}
