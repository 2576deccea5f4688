/*
 * Groups forms under one heading: bezeichnung labels the group, and the JSON array under key
 * formulare fills formulareEntity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProcessBavariaItemsEntity(
    @Expose
    @SerializedName("bezeichnung")
    var bezeichnung: String,
    @Expose
    @SerializedName("formulare")
    var formulareEntity: List<ProcessBavariaEntity>
) : Serializable
