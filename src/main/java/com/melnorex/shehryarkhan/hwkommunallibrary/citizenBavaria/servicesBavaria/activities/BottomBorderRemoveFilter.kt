/*
 * Predicate over collapse block models that is true only when descriptionHtml equals the
 * CITIZEN_BOTTOM_BORDER_REMOVE marker string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.ServicesBavariaCollapseBlockObjectModel

internal object BottomBorderRemoveFilter : (ServicesBavariaCollapseBlockObjectModel?) -> Boolean {
    /**
     * The !! makes a null model throw NullPointerException rather than return false.
     */
    override fun invoke(model: ServicesBavariaCollapseBlockObjectModel?): Boolean =
        model!!.descriptionHtml == "CITIZEN_BOTTOM_BORDER_REMOVE"
}
