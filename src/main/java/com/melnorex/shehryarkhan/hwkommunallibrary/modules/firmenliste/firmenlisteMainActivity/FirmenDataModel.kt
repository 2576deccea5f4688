/*
 * Gson maps the JSON keys items and status into this model, and Serializable lets instances be
 * passed between Android components.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FirmenDataModel(
    @SerializedName("items")
    @Expose
    var itemsEntity: List<FirmenItemsEntity>,
    @SerializedName("status")
    @Expose
    val status: String
): Serializable
