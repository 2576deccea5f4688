/*
 * Describes the parent entry nested in a detail record: a name, an id, its own gebaeude list, and
 * a url with a urlType string kept as given.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ParentBavariaEntity(
    @SerializedName("bezeichnung") var bezeichnung: String,
    @SerializedName("id") var id: Int,
    @SerializedName("gebaeude") var parentGebaeudeList: List<ParentBavariaGebaeudeEntity>,
    @SerializedName("url") var url: String,
    @SerializedName("urlType") var urlType: String
) : Serializable
