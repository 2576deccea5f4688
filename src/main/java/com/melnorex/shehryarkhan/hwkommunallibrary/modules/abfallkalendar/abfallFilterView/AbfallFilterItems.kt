package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One waste type the pick-up dates can be filtered by.
 */
data class AbfallFilterItems(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("id") @Expose val id: Int
) : Serializable
