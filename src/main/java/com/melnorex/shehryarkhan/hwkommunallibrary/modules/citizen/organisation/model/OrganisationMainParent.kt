/*
 * Top-level tree entry whose children are OrganisationMainChild nodes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model

/**
 * Shares the child's fields but is a separate type.
 */
data class OrganisationMainParent(

    val uid: Int,
    val title: String,
    val url: String,
    val urlType: String,
    var collapsed: Boolean,
    val children: List<OrganisationMainChild>

)
