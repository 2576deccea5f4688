/*
 * Holds one display block: title, details and a viewType number set at construction, plus body
 * properties that start false, zero or empty and are filled in afterwards.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model

import java.io.Serializable

data class EmployeesBavariaBlockObjectModel(
    var titleText: String,
    var details: String,
    var viewType: Int
) : Serializable {
    /**
     * Body properties sit outside the constructor, so equals, hashCode, toString and copy ignore
     * them, and copy resets them to their defaults.
     */
    var isExpanded: Boolean = false
    var screenHeight: Int = 0
    var screenWidth: Int = 0
    var servicesOnlineProcess: Boolean = false
    var imageVcard: String = ""
    var titleFetch: String = ""
    var roomString: String = ""
    var mobileString: String = ""
    var faxString: String = ""
    var buildingString: String = ""
    var organisationModuleAddressOne: String = ""
    var organisationModuleAddressTwo: String = ""
    var organisationModuleAddressThree: String = ""
    var organisationModuleAddressFour: String = ""
    var organisationModuleAddressFive: String = ""
}
