package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/*ParentEntity is model class for a parent entry*/

data class ParentEntity(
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
