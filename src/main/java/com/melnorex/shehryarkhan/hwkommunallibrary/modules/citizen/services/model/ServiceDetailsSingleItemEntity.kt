package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.KontaktpersonenEntity
import java.io.Serializable

/**
 * One service with its HTML text blocks ("" hides a block) and the linked forms, processes,
 * circumstances, contact persons and organisation units.
 */
data class ServiceDetailsSingleItemEntity(
    @Expose @SerializedName("bezeichnung") var bezeichnung: String,
    @Expose @SerializedName("preamble") var preamble: String,
    @Expose @SerializedName("voraussetzungen") var voraussetzungen: String,
    @Expose @SerializedName("verfahrensablauf") var verfahrensablauf: String,
    @Expose @SerializedName("fristen") var fristen: String,
    @Expose @SerializedName("unterlagen") var unterlagen: String,
    @Expose @SerializedName("kosten") var kosten: String,
    @Expose @SerializedName("sonstiges") var sonstiges: String,
    @Expose @SerializedName("rechtsgrundlage") var rechtsgrundlage: String,
    @Expose @SerializedName("bearbeitungsdauer") var bearbeitungsdauer: String,
    @Expose @SerializedName("zustaendigkeit") var zustaendigkeit: String,
    @Expose @SerializedName("vertiefende_informationen") var vertiefende_informationen: String,
    @Expose @SerializedName("freigabevermerk") var freigabevermerk: String,
    @SerializedName("formulare") var formulareEntity: List<FormulareEntity>,
    @SerializedName("prozesse") var prozesseEntity: List<ProzesseEntity>,
    @SerializedName("lebenslagen") var lebenslagenEntity: List<LebenslagenEntity>,
    @SerializedName("kontaktpersonen") var konktaktpersonenEntity: List<KontaktpersonenEntity>,
    @SerializedName("organisationseinheiten") var organisationseinheitenEntity: List<OrganisationseinheitenEntity>
) : Serializable
