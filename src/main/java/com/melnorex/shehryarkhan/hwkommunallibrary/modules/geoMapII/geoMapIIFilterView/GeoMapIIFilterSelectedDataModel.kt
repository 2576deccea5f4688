package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import java.io.Serializable

/** A category on the filter screen; equal by title and id, whether it is selected or not. */
data class GeoMapIIFilterSelectedDataModel(val title: String, val id: String) : Serializable {
    var isSelected: Boolean = false
}
