package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model

/**
 * One row of the employee details list. viewType picks the row layout; titleText and details hold
 * the row's two texts (for link rows details is the URL).
 */
data class EmployeeBlockObjectModel(var titleText: String,
                                    var details: String,
                                    var viewType: Int) {
    var screenHeight: Int = 0
    var screenWidth: Int = 0
    var position: String = ""
    var buildingString: String = ""
    var faxString: String = ""
    var servicesOnlineProcess: Boolean = false
    var organisationModuleStreet: String = ""
    var organisationModuleHouseNumber: String = ""
    var organisationModulePost: String = ""
    var organisationModulePlace: String = ""
}
