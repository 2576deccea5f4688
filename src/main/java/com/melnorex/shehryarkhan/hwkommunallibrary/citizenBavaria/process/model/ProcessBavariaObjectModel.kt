/*
 * Flat model carrying text, regional-supplement fields, a detail URL and an integer viewType, with
 * no JSON annotations.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model

import java.io.Serializable

data class ProcessBavariaObjectModel(
    var titleText: String,
    var detailsHtmlText: String,
    var regionalAdditionTitle: String,
    var regionalAdditionBool: Boolean,
    var detailsUrl: String,
    var viewType: Int
) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and copy() starts
     * it at false.
     */
    var isExpanded = false
}
