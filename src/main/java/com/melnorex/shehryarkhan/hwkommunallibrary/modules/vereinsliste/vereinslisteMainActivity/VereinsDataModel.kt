/*
 * Gson maps the JSON keys items and status onto these two fields; Serializable lets an instance
 * travel as an Intent or Bundle extra.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VereinsDataModel(

    @Expose
    @SerializedName("items")
    var itemsEntity: List<VereinsItemsEntity>,
    @Expose
    @SerializedName("status")
    val status: String
) : Serializable
