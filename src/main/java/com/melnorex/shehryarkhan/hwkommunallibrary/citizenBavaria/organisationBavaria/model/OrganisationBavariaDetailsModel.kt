/*
 * Holds a Gson-parsed details response: one single item plus a status string, each read from the
 * JSON key of the same name.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrganisationBavariaDetailsModel(
    @Expose
    @SerializedName("singleItem")
    var singleItem: OrganisationsBavariaDetailsSingleItemEntity,
    @Expose
    @SerializedName("status")
    var status: String
) : Serializable
