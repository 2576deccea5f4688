package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.FormulareEntity
import java.io.Serializable

/**
 * One section (a service name) and the forms listed under it.
 */
data class FormulaItemsEntity(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                              @SerializedName("formulare") var formulareEntity: List<FormulareEntity>) : Serializable
