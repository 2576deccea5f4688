package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model.LeistungenEmployeeEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.OrganisationseinheitenEntity
import java.io.Serializable

/**
 * One organisation unit: description (HTML), visiting address (strasse ...) and postal address
 * (lstrasse ...), contact data, the nine HTML blocks, the parent and child units, the contact
 * persons and the services.
 */
data class OrganisationsDetailsSingleItemEntity(
    @field:SerializedName("bezeichnung") @field:Expose var bezeichnung: String,
    @field:SerializedName("beschreibung") @field:Expose var beschreibung: String,
    @field:SerializedName("strasse") @field:Expose var strasse: String,
    @field:SerializedName("hausnummer") @field:Expose var hausnummer: String,
    @field:SerializedName("plz") @field:Expose var plz: String,
    @field:SerializedName("ort") @field:Expose var ort: String,
    @field:SerializedName("telefon") @field:Expose var telefon: String,
    @field:SerializedName("fax") @field:Expose var fax: String,
    @field:SerializedName("email") @field:Expose var email: String,
    @field:SerializedName("lstrasse") @field:Expose var lstrasse: String,
    @field:SerializedName("lhausnummer") @field:Expose var lhausnummer: String,
    @field:SerializedName("lplz") @field:Expose var lplz: String,
    @field:SerializedName("lort") @field:Expose var lort: String,
    @field:SerializedName("barrierefreiheit") @field:Expose var barrierefreiheit: String,
    @field:SerializedName("oeffnungszeit") @field:Expose var oeffnungszeit: String,
    @field:SerializedName("personennahverkehr") @field:Expose var personennahverkehr: String,
    @field:SerializedName("anfahrtsbeschreibung") @field:Expose var anfahrtsbeschreibung: String,
    @field:SerializedName("parkplatz") @field:Expose var parkplatz: String,
    @field:SerializedName("servicecenter") @field:Expose var servicecenter: String,
    @field:SerializedName("kurz") @field:Expose var kurz: String,
    @field:SerializedName("sonstiges") @field:Expose var sonstiges: String,
    @field:SerializedName("zustaendigkeit") @field:Expose var zustaendigkeit: String,
    @field:SerializedName("parent") var parent: List<OrganisationseinheitenEntity>,
    @field:SerializedName("children") var childrenEntity: List<OrganisationseinheitenEntity?>,
    @field:SerializedName("kontaktpersonen") var kontaktpersonenEntity: List<KontaktpersonenEntity?>,
    @field:SerializedName("leistungen") var leistungenEntity: List<LeistungenEmployeeEntity?>
) : Serializable
