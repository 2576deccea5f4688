package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model

/**
 * The organisation chart: "items" holds the top nodes under "root". The node classes carry no
 * annotations, so their JSON keys are their property names.
 */
data class OrganisationMainModel(val items: OrganisationMainItems)

/**
 * Holder of the top level of the chart.
 */
data class OrganisationMainItems(val root: List<OrganisationMainParent>)
