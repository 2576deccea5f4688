/*
 * Holds one block of organisation content: title, description and view type are fixed at
 * construction, while the address, contact and flag fields start empty or false and are set
 * afterwards.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import java.io.Serializable

data class OrganisationBavariaBlockObjectModel(
    var titleText: String,
    var descriptionText: String,
    var viewType: Int
) :
    Serializable {


    /**
     * Body properties like this one are left out of the generated equals, hashCode, copy and
     * toString, so blocks with equal title, description and viewType compare equal even when their
     * expanded state or addresses differ.
     */
    var isExpanded: Boolean = false

    var topEmailButtonText = "";
    var completeAddress: String = "";
    var addressArrayWebViewHidden: Boolean = false;
    var addressArrayTelephone: String = "";
    var addressArrayFax: String = "";
    var addressArrayOpeningTimes: String = "";
    var servicesOnlineProcess: Boolean = false;
    var parentAddressOne: String = ""
    var parentAddressTwo: String = ""
    var parentAddressThree: String = ""
    var parentAddressFour: String = ""
    var parentAddressFive: String = ""
    var parentAddressSix: String = ""
    var childAddressOne: String = ""
    var childAddressTwo: String = ""
    var childAddressThree: String = ""
    var childAddressFour: String = ""
    var childAddressFive: String = ""
    var childAddressSix: String = ""

    var contactFullName: String = ""
    var contactFunction: String = ""
    var contactGender: String = ""
    var contactProfileImageUrl: String = ""


    var addressModuleTitle: String = ""
}
