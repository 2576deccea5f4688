package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*LeistungenBavariaEntity is model class for Leistungen*/

data class LeistungenBavariaEntity(
    @SerializedName("bezeichnung")
    @Expose
    var bezeichnung: String,

    @SerializedName("id")
    @Expose
    var id: Int,

    @SerializedName("url")
    @Expose
    var url: String,

    @SerializedName("urlType")
    @Expose
    var urlType: String
) : Serializable
