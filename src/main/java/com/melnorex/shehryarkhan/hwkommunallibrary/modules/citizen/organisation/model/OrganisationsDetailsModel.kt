/*
 * Wraps a response holding one detail item and a status string, mapped from the JSON keys
 * singleItem and status.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Java serialization succeeds only if singleItem's type is serializable too.
 */
data class OrganisationsDetailsModel(

    @field:SerializedName("singleItem")
    @field:Expose
    var singleItem: OrganisationsDetailsSingleItemEntity,

    @field:SerializedName("status")
    @field:Expose
    var status: String

):Serializable
