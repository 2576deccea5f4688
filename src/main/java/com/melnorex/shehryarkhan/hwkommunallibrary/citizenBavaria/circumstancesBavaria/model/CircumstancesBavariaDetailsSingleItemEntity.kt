/*
 * Holds one Gson-decoded detail record: bezeichnung, kurzbeschreibung, langbeschreibung and id,
 * nested lebenslagen, parent and leistungen lists, and js and css strings.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CircumstancesBavariaDetailsSingleItemEntity(
  @Expose @SerializedName("bezeichnung")  var bezeichnung: String,
  @Expose @SerializedName("kurzbeschreibung") var kurzbeschreibung: String,
  @Expose @SerializedName("langbeschreibung") var langbeschreibung: String,
  @Expose @SerializedName("id") var id: Int,
  @SerializedName("lebenslagen") var lebenslagenEntity: List<LebenslagenBavariaEntity>,
  @SerializedName("parent") var parent: List<ParentEntity>,
  @SerializedName("leistungen") var leistungenEntity: List<LeistungenBavariaEntity>,
  @SerializedName("js") var js: String,
  @SerializedName("css") var css: String
                                                     ) : Serializable
