/*
 * Wraps a response whose JSON key items fills the itemsEntity list of NotdiensteMarkerItemsEntity,
 * next to a status string. The Kotlin field name deliberately differs from the JSON key.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotdiensteLocationDataModel (

	@Expose
	@SerializedName("items")
	var itemsEntity: List<NotdiensteMarkerItemsEntity>,

	@Expose
	@SerializedName("status")
	val status: String

) : Serializable
