package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of form sections, as the server sends it under "items".
 */
data class FormulaDataModel(@Expose @SerializedName("items") var itemsEntity: List<FormulaItemsEntity>) : Serializable
