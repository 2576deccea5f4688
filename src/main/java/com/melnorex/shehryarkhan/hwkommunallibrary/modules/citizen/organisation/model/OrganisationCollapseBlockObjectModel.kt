package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model

/**
 * One row of the organisation details list. viewType picks the row layout; for link rows
 * descriptionHtml holds the URL. The address, contact and organisation fields feed the rows of
 * those types.
 */
data class OrganisationCollapseBlockObjectModel(var titleText: String,
                                                var descriptionHtml: String,
                                                var viewType: Int) {
    var isExpanded: Boolean = false
    var servicesOnlineProcess: Boolean = false
    var addressModuleTitle: String = ""
    var addressModuleStreet: String = ""
    var addressModuleHouseNumber: String = ""
    var addressModulePostalCode: String = ""
    var addressModulePlace: String = ""
    var addressModuleTelephone: String = ""
    var addressModuleFax: String = ""
    var addressModuleEmail: String = ""
    var addressLModuleTitle: String = ""
    var addressLModuleStreet: String = ""
    var addressLModuleHouseNumber: String = ""
    var addressLModulePostalCode: String = ""
    var addressLModulePlace: String = ""
    var organisationModuleStreet: String = ""
    var organisationModuleHouseNumber: String = ""
    var organisationModulePost: String = ""
    var organisationModulePlace: String = ""
    var contactModuleFirstName: String = ""
    var contactModuleLastName: String = ""
    var contactModuleposition: String = ""
    var contactModuleImageUrl: String = ""
}
