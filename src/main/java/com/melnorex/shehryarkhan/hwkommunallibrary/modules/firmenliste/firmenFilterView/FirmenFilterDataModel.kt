/*
 * Gson payload for the filter list, holding the items to show and a status string, with both
 * fields exposed for reading and writing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FirmenFilterDataModel(
    @Expose
    @SerializedName("items")
    var items: List<FirmenFilterItems>,
    @Expose
    @SerializedName("status")
    var status: String
) : Serializable {}
