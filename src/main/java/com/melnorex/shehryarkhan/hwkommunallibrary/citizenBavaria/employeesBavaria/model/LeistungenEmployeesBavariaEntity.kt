/*
 * Gson-mapped record holding a bezeichnung text, an Int id, a url and its urlType, where every
 * property is a var, so each can be changed after parsing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data  class LeistungenEmployeesBavariaEntity (

		@Expose
		@SerializedName("bezeichnung") var bezeichnung : String,
		@Expose
		@SerializedName("id") var id : Int,
		@Expose
		@SerializedName("url") var url : String,
		@Expose
		@SerializedName("urlType") var urlType : String
) : Serializable
