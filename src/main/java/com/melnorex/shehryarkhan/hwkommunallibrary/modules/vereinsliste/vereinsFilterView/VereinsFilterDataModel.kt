/*
 * The list of club filter categories and the status string, as Gson maps the server response.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VereinsFilterDataModel(
    @SerializedName("items") @Expose var items: List<VereinsFilterItems>,
    @SerializedName("status") @Expose var status: String
) : Serializable
