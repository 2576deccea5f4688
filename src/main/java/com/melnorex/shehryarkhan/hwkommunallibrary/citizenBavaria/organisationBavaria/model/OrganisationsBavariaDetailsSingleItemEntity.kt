/*
 * Models one organisation's details as Gson reads them from JSON: six scalar fields, lists for the
 * gebaeude, children, leistungen and kontaktpersonen keys, and an optional parent of type
 * ParentBavariaEntity that is read through ParentDeserializer.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrganisationsBavariaDetailsSingleItemEntity(
    @Expose
    @SerializedName("bezeichnung")
    var bezeichnung: String,
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("kurz")
    var kurz: String,
    @Expose
    @SerializedName("email")
    var email: String,
    @SerializedName("gebaeude")
    var gebaeudeEntity: List<GebaeudeEntity>,
    @SerializedName("parent")
    @JsonAdapter(ParentDeserializer::class)
    var parent: ParentBavariaEntity? = null,
    @SerializedName("children")
    var childrenEntity: List<ChildrenBavariaEntity>,
    @SerializedName("leistungen")
    var leistungenEntity: List<LeistungenBavariaEntity>,
    @SerializedName("kontaktpersonen")
    var kontaktpersonenEntity: List<KontaktpersonenBavariaEntity>,
    @Expose
    @SerializedName("js")
    var js: String,
    @Expose
    @SerializedName("css")
    var css: String,
    ) : Serializable
