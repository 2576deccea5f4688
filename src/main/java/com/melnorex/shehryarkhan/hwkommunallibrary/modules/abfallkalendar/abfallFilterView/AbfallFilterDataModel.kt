/*
 * Gson model for a filter response that holds an "items" list of AbfallFilterItems and a "status"
 * string. It is Serializable, so it can pass through Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills the fields by reflection, so a missing key leaves them null despite their non-null
 * types.
 */
data class AbfallFilterDataModel(
    @SerializedName("items")
    @Expose
    var items: List<AbfallFilterItems>,
    @SerializedName("status")
    @Expose
    var status: String
): Serializable
