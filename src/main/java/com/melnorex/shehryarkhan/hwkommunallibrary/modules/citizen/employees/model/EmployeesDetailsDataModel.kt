package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Detail response of one employee: the entry under "singleItem".
 */
data class EmployeesDetailsDataModel(@Expose @SerializedName("singleItem") var singleItem: EmployeeSingleItemEntity,
                                     @Expose @SerializedName("status") var status: String) : Serializable
