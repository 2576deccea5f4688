package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One pick-up date: its day, the waste types collected and the districts served.
 */
data class AbfallItemsEntity(
    @SerializedName("id") @Expose val id: Int,
    @SerializedName("datum") @Expose val datum: AbfallDatumEntity,
    @SerializedName("muelltypen") @Expose val muelltypenEntity: List<MuelltypenEntity>,
    @SerializedName("bezirke") @Expose val bezirkeEntity: List<BezirkeEntity>
) : Serializable

/**
 * The pick-up day as the server writes it, "yyyy-MM-dd HH:mm:ss.SSSSSS".
 */
data class AbfallDatumEntity(@SerializedName("date") @Expose val date: String) : Serializable

/**
 * A waste type with its HTML description.
 */
data class MuelltypenEntity(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("beschreibung") @Expose val beschreibung: String
) : Serializable
