/*
 * Holds the filter response as mapped by Gson, with "items" going to itemsEntity and "status"
 * going to status. Being Serializable lets it be passed in intents or bundles, and
 * @JvmSuppressWildcards keeps the list type free of wildcards for Java.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIIFilterDataModel(@SerializedName("items")
                                   @Expose
                                   var itemsEntity: @JvmSuppressWildcards List<GeoMapIIFilterItemsEntity>,
                                   @SerializedName("status")
                                   @Expose
                                   val status: String) : Serializable
