package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A district a pick-up date is for.
 */
data class BezirkeEntity(@SerializedName("bezeichnung") @Expose val bezeichnung: String) : Serializable
