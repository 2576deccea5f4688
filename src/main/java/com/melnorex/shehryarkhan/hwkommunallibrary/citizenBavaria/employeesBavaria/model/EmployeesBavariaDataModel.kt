/*
 * Gson-mapped list response: the JSON "items" array becomes EmployeesBavariaItemsEntity objects
 * and "status" stays a plain string, while items can be replaced after parsing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EmployeesBavariaDataModel(

    @Expose
    @SerializedName("items")
    var items: List<EmployeesBavariaItemsEntity>,

    @Expose
    @SerializedName("status")
    val status: String

) : Serializable
