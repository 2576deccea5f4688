/*
 * Gson-mapped single-record response: the JSON key "singleItem" becomes an
 * EmployeeBavariaSingleItemEntity and "status" a string, and both properties can be reassigned
 * after parsing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EmployeesBavariaDetailsDataModel(

    @Expose
    @SerializedName("singleItem")
    var singleItem: EmployeeBavariaSingleItemEntity,

    @Expose
    @SerializedName("status")
    var status: String

) : Serializable
