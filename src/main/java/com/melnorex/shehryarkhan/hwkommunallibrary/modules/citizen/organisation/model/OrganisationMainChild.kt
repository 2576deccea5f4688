/*
 * One node of a tree, whose children nest to any depth.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model

/**
 * Only collapsed is mutable.
 */
data class OrganisationMainChild(

    val uid: Int,
    val title: String,
    val url: String,
    val urlType: String,
    var collapsed: Boolean,
    val children: List<OrganisationMainChild>

)
