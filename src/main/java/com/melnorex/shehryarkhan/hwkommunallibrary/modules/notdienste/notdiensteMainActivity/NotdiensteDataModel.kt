package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The duty list as the server sends it. */
data class NotdiensteDataModel(
    @SerializedName("items") @Expose var itemsEntity: List<NotdiensteItemsEntity?>,
    @SerializedName("status") @Expose val status: String
) : Serializable
