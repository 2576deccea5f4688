package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ProzesseEntity
import java.io.Serializable

/**
 * One section (a service name) and the processes listed under it.
 */
data class ProcessItemsEntity(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                              @SerializedName("formulare") var formulareEntity: List<ProzesseEntity>) : Serializable
