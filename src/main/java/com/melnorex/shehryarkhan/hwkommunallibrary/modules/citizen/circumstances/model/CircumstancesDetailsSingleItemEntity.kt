package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model.LeistungenEmployeeEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.LebenslagenEntity
import java.io.Serializable

/**
 * One circumstance with its HTML blocks and the related circumstances and services.
 */
data class CircumstancesDetailsSingleItemEntity(
    @Expose @SerializedName("bezeichnung") var bezeichnung: String,
    @Expose @SerializedName("preamble") var preamble: String,
    @Expose @SerializedName("rechtsgrundlage") var rechtsgrundlage: String,
    @Expose @SerializedName("vertiefende_informationen") var vertiefende_informationen: String,
    @Expose @SerializedName("freigabevermerk") var freigabevermerk: String,
    @SerializedName("lebenslagen") var lebenslagenEntity: List<LebenslagenEntity?>,
    @SerializedName("leistungen") var leistungenEntity: List<LeistungenEmployeeEntity?>
) : Serializable
