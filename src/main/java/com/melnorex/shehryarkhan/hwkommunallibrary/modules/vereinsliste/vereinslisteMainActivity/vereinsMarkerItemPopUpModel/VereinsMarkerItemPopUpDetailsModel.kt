/*
 * Gson shape of an answer that carries one full club, a VereinsItemsEntity, under singleItem,
 * beside the server's status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity
import java.io.Serializable

/**
 * singleItem is a var, so it can be replaced after parsing; status is read-only.
 */
data class VereinsMarkerItemPopUpDetailsModel(
    @SerializedName("singleItem") @Expose var singleItem: VereinsItemsEntity,
    @SerializedName("status") @Expose val status: String
) : Serializable
