/*
 * Holds one employee record as Gson reads it from JSON, with each property bound to its JSON key
 * through @SerializedName. Scalar fields carry @Expose; the services list, organisation units and
 * building address do not, so a Gson built with excludeFieldsWithoutExposeAnnotation skips those
 * three, while a default Gson ignores @Expose entirely.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of this class also writes the two nested lists and the building entity, so
 * those element types must be Serializable as well, or writing an instance fails with
 * NotSerializableException.
 */
data class EmployeeBavariaSingleItemEntity(
    @Expose
    @SerializedName("bild")
    var bild: String,
    @Expose
    @SerializedName("imageVcard")
    var imageVcard: String,
    @Expose
    @SerializedName("titel")
    var titel: String,
    @Expose
    @SerializedName("anrede")
    var anrede: String,
    @Expose
    @SerializedName("vorname")
    var vorname: String,
    @Expose
    @SerializedName("nachname")
    var nachname: String,
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("email")
    var email: String,
    @Expose
    @SerializedName("fax")
    var fax: String,
    @Expose
    @SerializedName("telefon")
    var telefon: String,
    @Expose
    @SerializedName("mobil")
    var mobil: String,
    @Expose
    @SerializedName("zimmer")
    var zimmer: String,
    @Expose
    @SerializedName("funktion")
    var funktion: String,
    @Expose
    @SerializedName("stellenbezeichnung")
    var stellenbezeichnung: String,
    @Expose
    @SerializedName("amtsbezeichnung")
    var amtsbezeichnung: String,
    @Expose
    @SerializedName("sprechzeiten")
    var sprechzeiten: String,
    @Expose
    @SerializedName("geschlecht")
    var geschlecht: String,
    @Expose
    @SerializedName("js")
    var js: String,
    @Expose
    @SerializedName("css")
    var css: String,
    @Expose
    @SerializedName("urlDetails")
    var urlDetails: String,
    @SerializedName("leistungen")
    var leistungenEntity: List<LeistungenEmployeesBavariaEntity>,
    @SerializedName("organisationseinheiten")
    var organisationseinheitenEntity: List<OrganisationsEmployeesBavariaEntity>,
    @SerializedName("gebaeude")
    var gebaeude: AddressEmployeesBavariaEntity,
) : Serializable
