/*
 * Gson reads one JSON form record into this serializable data class; @SerializedName fixes each
 * JSON key, and @Expose keeps every field when Gson excludes unannotated ones.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Its fields line up with FormulaBavariaObjectModel's texts, flags and link, but it has no view
 * type and no expansion state.
 */
data class FormulareBavariaEntity(

    @Expose
    @SerializedName("bezeichnung")
    var bezeichnung: String,
    @Expose
    @SerializedName("langbeschreibung")
    var langbeschreibung: String,
    @Expose
    @SerializedName("schriftformErfordernis")
    var schriftformErfordernis: String,
    @Expose
    @SerializedName("vorausfuellbar")
    var vorausfuellbar: Boolean,
    @Expose
    @SerializedName("regionaleErgaenzungTitle")
    var regionaleErgaenzungTitle: String,
    @Expose
    @SerializedName("regionaleErgaenzungBool")
    var regionaleErgaenzungBool: Boolean,
    @Expose
    @SerializedName("url")
    var url: String
) : Serializable
