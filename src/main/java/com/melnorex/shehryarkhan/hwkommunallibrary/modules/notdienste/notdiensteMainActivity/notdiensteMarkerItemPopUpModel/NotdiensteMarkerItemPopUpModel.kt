/*
 * Has the same JSON shape as the details model, but singleItem is read into a
 * NotdienstePopUpSingleItemEntity, next to the response's status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NotdiensteMarkerItemPopUpModel (

	@Expose
	@SerializedName("singleItem")
	var singleItem: NotdienstePopUpSingleItemEntity,

	@Expose
	@SerializedName("status")
	val status: String

) : Serializable
