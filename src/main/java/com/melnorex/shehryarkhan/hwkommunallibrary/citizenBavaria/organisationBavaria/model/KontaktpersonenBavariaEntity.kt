/*
 * Represents one contact person from JSON: picture reference, title, salutation, first and last
 * name, id, role, gender, and a link with its type. Gson fills the properties by their
 * SerializedName keys, and Serializable lets the object travel as a single value.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class KontaktpersonenBavariaEntity(@Expose
                                        @SerializedName("bild")
                                        var bild: String,
                                        @Expose
                                        @SerializedName("titel")
                                        var titel: String,
                                        @Expose
                                        @SerializedName("anrede")
                                        var anrede: String,
                                        @Expose
                                        @SerializedName("vorname")
                                        var vorname: String,
                                        @Expose
                                        @SerializedName("nachname")
                                        var nachname: String,
                                        @Expose
                                        @SerializedName("id")
                                        var id: Int,
                                        @Expose
                                        @SerializedName("funktion")
                                        var funktion: String,
                                        @Expose
                                        @SerializedName("geschlecht")
                                        var geschlecht: String,
                                        @Expose
                                        @SerializedName("url")
                                        var url: String,
                                        @Expose
                                        @SerializedName("urlType")
                                        var urlType: String
) : Serializable
