package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import java.io.Serializable

/**
 * A district and whether it is checked. Equality is by title and id, so a selection restored
 * from the stored JSON matches the entry it was saved from.
 */
data class AbfallDistrictFilterSelectedDataModel(val title: String, val id: Int) : Serializable {
    var isSelected: Boolean = false
}
