/*
 * Gson shape of a marker popup's answer: the short club entry for the info window under
 * singleItem, with the server's status.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VereinsMarkerItemPopUpModel(
    @SerializedName("singleItem") @Expose var singleItem: VereinsPopUpSingleItemEntity,
    @SerializedName("status") @Expose val status: String
) : Serializable
