/*
 * Stateless singleton predicate matching block models whose description text is exactly the
 * bottom-border-remove marker string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model.OrganisationBavariaBlockObjectModel

internal object BottomBorderRemoveFilter : (OrganisationBavariaBlockObjectModel?) -> Boolean{

    override fun invoke(model: OrganisationBavariaBlockObjectModel?): Boolean {
        // The comparison is case-sensitive, and a null model throws NullPointerException.
        return model!!.descriptionText == "CITIZEN_BOTTOM_BORDER_REMOVE"
    }
}
