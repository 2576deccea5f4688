/*
 * Gson target: one full company under singleItem, plus a status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenItemsEntity
import java.io.Serializable

/**
 * singleItem is a var and can be replaced after parsing; status cannot.
 */
data class FirmenMarkerItemPopUpDetailsModel(
    @SerializedName("singleItem") @Expose var singleItem: FirmenItemsEntity,
    @SerializedName("status") @Expose val status: String
) : Serializable
