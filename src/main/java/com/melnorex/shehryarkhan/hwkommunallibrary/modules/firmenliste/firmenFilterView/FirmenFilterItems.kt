package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A category the companies can be filtered by. */
data class FirmenFilterItems(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("id") @Expose val id: String
) : Serializable
