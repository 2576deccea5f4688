/*
 * Holds the top level of a parsed JSON response: a list of item groups plus js, css and status
 * strings, each read from its @SerializedName key and marked @Expose for Gson.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements Serializable, so every nested item type must stay Serializable too.
 */
data class ProcessBavariaDataModel(
    @Expose
    @SerializedName("items")
    var itemsEntity: List<ProcessBavariaItemsEntity>,
    @Expose
    @SerializedName("js")
    var js: String,
    @Expose
    @SerializedName("css")
    var css: String,
    @Expose
    @SerializedName("status")
    var status: String
):Serializable
