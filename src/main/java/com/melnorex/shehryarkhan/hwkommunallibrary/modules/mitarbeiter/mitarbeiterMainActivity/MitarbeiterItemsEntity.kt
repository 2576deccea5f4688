package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One staff member of the mitarbeiter feed. The list screen also builds section header rows from it:
 * the letter in bild and nachname, "sec" in the other texts and -178456663 in both numbers.
 * titel, mobil, pid and zimmer are read by no screen.
 */
data class MitarbeiterItemsEntity(
    @Expose @SerializedName("bild") val bild: String,
    @Expose @SerializedName("titel") val titel: String,
    @Expose @SerializedName("anrede") val anrede: String,
    @Expose @SerializedName("vorname") val vorname: String,
    @Expose @SerializedName("nachname") val nachname: String,
    @Expose @SerializedName("position") val position: String,
    @Expose @SerializedName("id") val id: Int,
    @Expose @SerializedName("telefon") val telefon: String,
    @Expose @SerializedName("mobil") val mobil: String,
    @Expose @SerializedName("email") val email: String,
    @Expose @SerializedName("fax") val fax: String,
    @Expose @SerializedName("gebaeude") val gebaeude: String,
    @Expose @SerializedName("sprechzeiten") val sprechzeiten: String,
    @Expose @SerializedName("zustaendigkeit") val zustaendigkeit: String,
    @Expose @SerializedName("urlDetails") val urlDetails: String,
    @Expose @SerializedName("pid") val pid: Int,
    @Expose @SerializedName("zimmer") val zimmer: String
) : Serializable
