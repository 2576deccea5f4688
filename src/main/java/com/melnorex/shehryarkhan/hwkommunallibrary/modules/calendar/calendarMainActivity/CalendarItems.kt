package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One event as the server sends it. Dates and times are epoch seconds (0 = none); lat and lng are
 * text, empty when the event has no place on the map.
 */
data class CalendarItems(
    @SerializedName("autor") @Expose val autor: String,
    @SerializedName("beschreibung") @Expose val beschreibung: String,
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("eintritt") @Expose val eintritt: String,
    @SerializedName("email") @Expose val email: String,
    @SerializedName("bilder") @Expose var bilder: MutableList<Bilder>,
    @SerializedName("dateien") @Expose var dateien: MutableList<Dateien>,
    @SerializedName("fax") @Expose val fax: String,
    @SerializedName("hausnummer") @Expose val hausnummer: String,
    @SerializedName("homepage") @Expose val homepage: String,
    @SerializedName("endeDatum") @Expose var endeDatum: Int,
    @SerializedName("endeUhrzeit") @Expose var endeUhrzeit: Int,
    @SerializedName("lat") @Expose val lat: String,
    @SerializedName("lng") @Expose val lng: String,
    @SerializedName("link") @Expose val link: String,
    @SerializedName("mobil") @Expose val mobil: String,
    @SerializedName("ort") @Expose val ort: String,
    @SerializedName("plz") @Expose val plz: String,
    @SerializedName("preis") @Expose val preis: String,
    @SerializedName("id") @Expose var id: Int,
    @SerializedName("isGanztag") @Expose var isGanztag: Boolean,
    @SerializedName("kategorien") @Expose var kategorien: MutableList<CalendarCategory>,
    @SerializedName("strasse") @Expose val strasse: String,
    @SerializedName("teaser") @Expose val teaser: String,
    @SerializedName("telefon") @Expose val telefon: String,
    @SerializedName("urlDetails") @Expose val urlDetails: String,
    @SerializedName("veranstalter") @Expose val veranstalter: String,
    @SerializedName("startDatum") @Expose var startDatum: Int,
    @SerializedName("startUhrzeit") @Expose var startUhrzeit: Int,
    @SerializedName("veranstaltungsort") @Expose val veranstaltungsort: String,
    @SerializedName("zusatz") @Expose val zusatz: String,
    @SerializedName("ansprechpartner") @Expose val ansprechpartner: String,
    @SerializedName("anmeldung") @Expose val anmeldung: String
) : Serializable
