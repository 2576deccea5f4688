/*
 * Holds the state of one collapsible display block. The title, HTML description, pre-check text
 * and view type are set in the constructor, while the many optional address, contact and
 * organisation fields start empty and are filled in afterwards.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import java.io.Serializable

data class ServicesBavariaCollapseBlockObjectModel(var titleText: String,
                                               var descriptionHtml: String,
                                               var descriptionPreHtmlCheck: String,
                                               var viewType: Int): Serializable {
    /**
     * This and every field below are declared in the body, so equals, hashCode, toString and copy
     * ignore them: two blocks differing only in isExpanded compare equal, and copy() resets it to
     * false.
     */
    var isExpanded: Boolean = false
    var organisationAddressWebViewHidden: Boolean = false
    var regionalAdditionTitle: String = ""
    /**
     * Starts true, unlike the two flags above, which start false.
     */
    var regionalAdditionBool: Boolean = true
    var detailsUrl: String = ""

    var organisationCompleteAddress: String = ""
    var organisationAddressTelephone: String = ""
    var organisationAddressFax: String = ""

    var contactModuleFullName: String = ""
    var contactModuleImageUrl: String = ""
    var contactModuleFunction: String = ""
    var contactModuleSaturation: String = ""

    var organisationChildAddressOne: String = ""
    var organisationChildAddressTwo: String = ""
    var organisationChildAddressThree: String = ""
    var organisationChildAddressFour: String = ""
    var organisationChildAddressFive: String = ""
    var organisationChildAddressSix: String = ""

    var organisationModuleStreet: String = ""
    var organisationModuleHouseNumber: String = ""
    var organisationModulePost: String = ""
    var organisationModulePlace: String = ""

}
