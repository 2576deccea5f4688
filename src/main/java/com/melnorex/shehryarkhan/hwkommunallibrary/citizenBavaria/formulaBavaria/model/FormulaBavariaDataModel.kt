/*
 * Gson model of the whole reply: item groups under "items", the shared js and css used to build
 * each form's HTML, and a status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormulaBavariaDataModel (
    @Expose
    @SerializedName("items")
    var itemsEntity: List<FormulaBavariaItemsEntity>,
    @Expose
    @SerializedName("js")
    var js: String,
    @Expose
    @SerializedName("css")
    var css: String,
    @Expose
    @SerializedName("status")
    var status: String
): Serializable
