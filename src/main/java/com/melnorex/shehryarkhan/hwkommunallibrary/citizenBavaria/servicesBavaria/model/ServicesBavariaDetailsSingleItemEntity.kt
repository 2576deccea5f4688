/*
 * Holds the full detail record of one Bavarian service as Gson maps it from JSON, with each
 * property bound to a German JSON key through @SerializedName on its backing field. Text fields
 * hold plain strings, while the nested parts arrive as lists of other entity types. Implementing
 * Serializable lets a whole record go through Java serialization, which works only if every list
 * element type is serializable too.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ServicesBavariaDetailsSingleItemEntity(
    @field:Expose
    @field:SerializedName("bezeichnung")
    var bezeichnung: String,

    @field:Expose
    @field:SerializedName("kurzbeschreibung")
    var kurzbeschreibung: String,

    @field:Expose
    @field:SerializedName("langbeschreibung")
    var langbeschreibung: String,

    @field:Expose
    @field:SerializedName("verantwortlicheBehoerde")
    var verantwortlicheBehoerde: String,

    @field:Expose
    @field:SerializedName("fristen")
    var fristen: String,

    @field:Expose
    @field:SerializedName("kosten")
    var kosten: String,

    @field:Expose
    @field:SerializedName("hinweise")
    var hinweise: String,

    @field:Expose
    @field:SerializedName("voraussetzungen")
    var voraussetzungen: String,

    @field:Expose
    @field:SerializedName("rechtsbehelf")
    var rechtsbehelf: String,

    @field:SerializedName("rechtsvorschriften")
    var rechtsvorschriften: List<RechtsvorschriftenArray>,

    @field:Expose
    @field:SerializedName("verfahrensablauf")
    var verfahrensablauf: String,

    @field:Expose
    @field:SerializedName("bearbeitungsdauer")
    var bearbeitungsdauer: String,

    @field:Expose
    @field:SerializedName("id")
    var id: Int,

    @field:SerializedName("lebenslagen")
    var lebenslagenEntity: List<LebenslagenEntity>,

    @field:SerializedName("konktaktpersonen")
    var konktaktpersonenEntity: List<KonktaktpersonenEntity>,

    @field:SerializedName("organisationseinheiten")
    var organisationseinheitenEntity: List<OrganisationsEmployeesBavariaEntity>,

    @field:SerializedName("formulare")
    var formulareEntity: List<FormulareEntity>,

    @field:SerializedName("prozesse")
    var prozesseEntity: List<ProzesseEntity>,

    @field:Expose
    @field:SerializedName("unterlagen")
    var unterlagenEntity: String,

    @field:SerializedName("dateien")
    var dateienEntity: List<DateienEntity>,

    @field:SerializedName("leistungLink")
    var leistungLinkEntity: List<LeistungLinkEntity>,

    @field:SerializedName("zustaendigkeit")
    var zustaendigkeitEntity: List<ZustaendigkeitEntity>,

    @field:SerializedName("leistungen")
    var leistungenEntity: List<LeistungenEntity>,

    @field:SerializedName("js")
    var js: String,

    @field:SerializedName("css")
    var css: String

): Serializable
