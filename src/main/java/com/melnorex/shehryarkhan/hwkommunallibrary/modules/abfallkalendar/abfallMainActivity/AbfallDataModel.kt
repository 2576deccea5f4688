/*
 * Gson model holding a list of items and a status string; it is Serializable so it can be passed
 * as one object.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AbfallDataModel(
    @field:Expose
    @field:SerializedName("items")
    var itemsEntity: List<AbfallItemsEntity>,
    @field:Expose
    @field:SerializedName("status")
    val status: String
) : Serializable
