package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import java.io.Serializable

/** A category on the filter screen; equal by title and id, whether it is selected or not. */
data class FirmenFilterSelectedDataModel(val title: String, val id: String) : Serializable {
    var isSelected: Boolean? = false
}
