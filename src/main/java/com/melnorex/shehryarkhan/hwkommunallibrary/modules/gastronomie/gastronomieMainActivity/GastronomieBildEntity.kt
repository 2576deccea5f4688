package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One slider image and its caption. */
data class GastronomieBildEntity(
    @SerializedName("url") @Expose val url: String,
    @SerializedName("bezeichnung") @Expose val bezeichnung: String
) : Serializable
