/*
 * Function object matching block models whose view type equals the activity's address type
 * constant.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model.OrganisationBavariaBlockObjectModel

internal class AddressTypeFilter(private val activity: OrganisationBavariaDetailsMainActivity)
    : (OrganisationBavariaBlockObjectModel?) -> Boolean {

    override fun invoke(model: OrganisationBavariaBlockObjectModel?): Boolean {
        // A null model throws NullPointerException instead of returning false.
        return activity.TYPE_ADDRESSES == model!!.viewType
    }
}
