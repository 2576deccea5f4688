/*
 * Maps a JSON object of bezeichnung, id, url and urlType, plus a nested gebaeude array that Gson
 * turns into AddressEmployeesBavariaEntity objects.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only gebaeude lacks Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation skips it.
 */
data class OrganisationsEmployeesBavariaEntity(
    @Expose
    @SerializedName("bezeichnung")
    var bezeichnung: String,
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("url")
    var url: String,
    @Expose
    @SerializedName("urlType")
    var urlType: String,
    @SerializedName("gebaeude")
    var gebaeude: List<AddressEmployeesBavariaEntity>
) : Serializable
