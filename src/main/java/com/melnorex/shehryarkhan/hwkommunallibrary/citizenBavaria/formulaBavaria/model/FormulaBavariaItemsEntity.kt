/*
 * Gson model of one group: bezeichnung becomes a header row, and each entry under "formulare"
 * becomes a child row beneath it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormulaBavariaItemsEntity (
    @Expose
    @SerializedName("bezeichnung")
    var bezeichnung: String,
    @Expose
    @SerializedName("formulare")
    var formulareEntity: List<FormulareBavariaEntity>
) : Serializable
