package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

/**
 * One row of the service details list. viewType picks the row layout; for link rows
 * descriptionHtml holds the URL. isExpanded keeps a collapsible block open across rebinds.
 */
data class ServiceCollapseBlockObjectModel(var titleText: String,
                                           var descriptionHtml: String,
                                           var viewType: Int) {
    var isExpanded: Boolean = false
    var contactModuleFirstName: String = ""
    var contactModuleLastName: String = ""
    var contactModuleposition: String = ""
    var contactModuleImageUrl: String = ""
    var organisationModuleStreet: String = ""
    var organisationModuleHouseNumber: String = ""
    var organisationModulePost: String = ""
    var organisationModulePlace: String = ""
}
