/*
 * Gson data model for a process response: the "items" array maps to a list of ProcessItemsEntity
 * and "status" to a string, and the class is Serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ProcessDataModel (
    @Expose
    @SerializedName("items")
    var itemsEntity: List<ProcessItemsEntity>,

    @Expose
    @SerializedName("status")
    var status: String
) : Serializable
