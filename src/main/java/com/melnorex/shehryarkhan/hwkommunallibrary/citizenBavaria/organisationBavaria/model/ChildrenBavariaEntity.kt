/*
 * Maps one JSON organisation child entry, with its name, numeric id, link and link type plus a
 * nested list of buildings, onto a Kotlin object through Gson's annotation names. It is
 * Serializable, so a whole entry, buildings included, can be passed as one value.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ChildrenBavariaEntity(@Expose
                                 @SerializedName("bezeichnung")
                                 var bezeichnung: String,
                                 @Expose
                                 @SerializedName("id")
                                 var id: Int,
                                 @SerializedName("gebaeude")
                                 var childGebaeudeList: List<ParentBavariaGebaeudeEntity>,
                                 @Expose
                                 @SerializedName("url")
                                 var url: String,
                                 @Expose
                                 @SerializedName("urlType")
                                 var urlType: String
) : Serializable
