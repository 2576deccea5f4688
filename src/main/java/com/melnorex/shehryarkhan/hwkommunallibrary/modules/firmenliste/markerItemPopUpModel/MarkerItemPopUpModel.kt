/*
 * Gson target for a marker's popup answer: the short company entry under singleItem, plus a status
 * string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MarkerItemPopUpModel(
    @SerializedName("singleItem") @Expose var singleItem: FirmenPopUpSingleItemEntity,
    @SerializedName("status") @Expose val status: String
) : Serializable
