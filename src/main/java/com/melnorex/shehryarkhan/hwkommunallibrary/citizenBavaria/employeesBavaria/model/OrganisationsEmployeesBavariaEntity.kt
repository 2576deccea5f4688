/*
 * Holds one organisation record that Gson fills from JSON, each property tied to its JSON key by
 * @SerializedName, with a nested list of AddressEmployeesBavariaEntity buildings. Implementing
 * Serializable lets an instance travel inside an Intent or Bundle.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property is a non-null var, but Gson sets fields by reflection, so a key absent from the
 * JSON leaves that field null.
 */
data class OrganisationsEmployeesBavariaEntity( @SerializedName("bezeichnung")
                                                @Expose
                                                var bezeichnung: String,
                                                @SerializedName("id")
                                                @Expose
                                                var id: Int,
                                                @SerializedName("url")
                                                @Expose
                                                var url: String,
                                                @SerializedName("urlType")
                                                @Expose
                                                var urlType: String,
                                                @SerializedName("gebaeude")
                                                var gebaeude: List<AddressEmployeesBavariaEntity>
) : Serializable {



}
