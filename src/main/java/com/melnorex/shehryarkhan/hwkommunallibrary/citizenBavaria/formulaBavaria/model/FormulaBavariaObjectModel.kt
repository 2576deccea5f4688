/*
 * Serializable data class that carries one form entry's display texts, flags, link and view type.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model

import java.io.Serializable

data class FormulaBavariaObjectModel(
    var titleText: String,
    var twoHtmlContent: String,
    var longDetailsHtmlText: String,
    var writtenFormRequirementHtmlText: String,
    var prefillableBool: Boolean,
    var regionalAdditionTitle: String,
    var regionalAdditionBool: Boolean,
    var detailsUrl: String,
    var viewType: Int
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var isExpanded = false
}
