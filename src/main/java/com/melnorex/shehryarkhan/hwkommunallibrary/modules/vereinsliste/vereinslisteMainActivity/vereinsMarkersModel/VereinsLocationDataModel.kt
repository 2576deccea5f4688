/*
 * Gson shape of the markers answer: the club markers under items, plus the server's status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * itemsEntity is filled from the JSON key items, not from a key named itemsEntity.
 */
data class VereinsLocationDataModel(
    @SerializedName("items") @Expose var itemsEntity: List<VereinsMarkerItemsEntity>,
    @SerializedName("status") @Expose val status: String
) : Serializable
