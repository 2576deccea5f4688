/*
 * Holds a Gson-decoded detail response: one "singleItem" object and a "status" string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Both properties are vars, so either can be reassigned after decoding.
 */
data class CircumstancesBavariaDetailsDataModel(@Expose @SerializedName("singleItem") var singleItem: CircumstancesBavariaDetailsSingleItemEntity,
                                                @Expose @SerializedName("status") var status: String):
  Serializable{
}
