/*
 * Gson copies each JSON key named in @SerializedName into the matching property, and every
 * property is a String except the Int id.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data  class EmployeesBavariaItemsEntity (

	@Expose
	@SerializedName("bild") val bild : String,
	@Expose
	@SerializedName("titel") val titel : String,
	@Expose
	@SerializedName("vorname") val vorname : String,
	@Expose
	@SerializedName("nachname") val nachname : String,
	@Expose
	@SerializedName("id") var id : Int,
	@Expose
	@SerializedName("geschlecht") val geschlecht : String,
	@Expose
	@SerializedName("funktion") val funktion : String,
	@Expose
	@SerializedName("urlDetails") val urlDetails : String,
	@Expose
	@SerializedName("urlType") val urlType : String

) : Serializable {
}
