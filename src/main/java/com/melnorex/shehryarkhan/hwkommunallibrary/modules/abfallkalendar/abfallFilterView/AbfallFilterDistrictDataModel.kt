/*
 * Gson model for a district filter response that holds an "items" list of
 * AbfallFilterDistrictItems and a "status" string. It is Serializable for Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As with the other filter model, a key missing from the JSON leaves its field null even though
 * the type is non-null.
 */
data class AbfallFilterDistrictDataModel(
    @SerializedName("items")
    @Expose
    var items: List<AbfallFilterDistrictItems>,
    @SerializedName("status")
    @Expose
    var status: String
): Serializable
