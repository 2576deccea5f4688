/*
 * Holds one parsed response made of a single NotdiensteItemsEntity and a status string.
 * @SerializedName binds the fields to the JSON keys singleItem and status, and Serializable lets
 * the object be written through Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteItemsEntity

import java.io.Serializable

data class NotdiensteMarkerItemPopUpDetailsModel (

	@Expose
	@SerializedName("singleItem")
	var singleItem: NotdiensteItemsEntity,

	@Expose
	@SerializedName("status")
	val status: String

) : Serializable
