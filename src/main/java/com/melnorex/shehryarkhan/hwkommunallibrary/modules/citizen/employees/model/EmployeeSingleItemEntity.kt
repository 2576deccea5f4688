package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One employee. bild is the photo URL; sprechzeiten and zustaendigkeit are HTML. The two lists may
 * be absent (null).
 */
data class EmployeeSingleItemEntity(
    @Expose @SerializedName("bild") var bild: String,
    @Expose @SerializedName("titel") var titel: String,
    @Expose @SerializedName("anrede") var anrede: String,
    @Expose @SerializedName("vorname") var vorname: String,
    @Expose @SerializedName("nachname") var nachname: String,
    @Expose @SerializedName("position") var position: String,
    @Expose @SerializedName("telefon") var telefon: String,
    @Expose @SerializedName("email") var email: String,
    @Expose @SerializedName("fax") var fax: String,
    @Expose @SerializedName("gebaeude") var gebaeude: String,
    @Expose @SerializedName("sprechzeiten") var sprechzeiten: String,
    @Expose @SerializedName("zustaendigkeit") var zustaendigkeit: String,
    @SerializedName("leistungen") var leistungenEntity: List<LeistungenEmployeeEntity>?,
    @SerializedName("organisationseinheiten") var organisationseinheitenEntity: List<OrganisationsEmployeeEntity>?
) : Serializable
