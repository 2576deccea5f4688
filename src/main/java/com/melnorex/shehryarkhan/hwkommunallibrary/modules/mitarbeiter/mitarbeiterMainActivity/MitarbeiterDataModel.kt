/*
 * Gson-mapped response holding the "items" list and a "status" string, Serializable so it can go
 * through Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * `items` is a var so the list can be swapped after parsing; `status` stays fixed.
 */
data class MitarbeiterDataModel(
    @Expose @SerializedName("items") var items: List<MitarbeiterItemsEntity>,
    @Expose @SerializedName("status") val status: String
): Serializable
