/*
 * Holds one contact person's details as decoded from JSON, with each property bound by
 * @SerializedName to a key of the same spelling.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class KontaktpersonenEntity(
    @field:SerializedName("vorname")
    @field:Expose
    var vorname: String,

    @field:SerializedName("nachname")
    @field:Expose
    var nachname: String,

    @field:SerializedName("anrede")
    @field:Expose
    var anrede: String,

    @field:SerializedName("titel")
    @field:Expose
    var titel: String,

    @field:SerializedName("id")
    @field:Expose
    var id: Int,

    @field:SerializedName("position")
    @field:Expose
    var position: String,

    @field:SerializedName("email")
    @field:Expose
    var email: String,

    @field:SerializedName("fax")
    @field:Expose
    var fax: String,

    @field:SerializedName("telefon")
    @field:Expose
    var telefon: String,

    @field:SerializedName("url")
    @field:Expose
    var url: String,

    @field:SerializedName("bild")
    @field:Expose
    var bild: String,

    @field:SerializedName("urlType")
    @field:Expose
    var urlType: String

):Serializable
