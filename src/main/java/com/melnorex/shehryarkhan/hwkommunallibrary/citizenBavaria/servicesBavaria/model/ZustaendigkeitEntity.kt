package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One responsible office of a service ("zustaendigkeit"): name, short description, address,
 * phone, fax and the link of its page.
 */
data class ZustaendigkeitEntity(
    @SerializedName("bezeichnung") @Expose var bezeichnung: String,
    @SerializedName("kurzBeschreibung") @Expose var kurzBeschreibung: String,
    @SerializedName("strasse") @Expose var strasse: String,
    @SerializedName("plz") @Expose var plz: String,
    @SerializedName("ort") @Expose var ort: String,
    @SerializedName("telefon") @Expose var telefon: String,
    @SerializedName("fax") @Expose var fax: String,
    @SerializedName("url") @Expose var url: String
) : Serializable
