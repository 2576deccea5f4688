package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A linked service: its name and URL.
 */
data class LeistungenEmployeeEntity(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                                    @Expose @SerializedName("url") var url: String) : Serializable
