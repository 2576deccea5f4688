package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A place's marker: the Font Awesome name of its glyph (e.g. "fa-tree") and its colour's name (e.g. "green"). */
data class GeoMapIIIconEntity(
    @SerializedName("icon") @Expose val icon: String,
    @SerializedName("farbe") @Expose val farbe: String
) : Serializable
