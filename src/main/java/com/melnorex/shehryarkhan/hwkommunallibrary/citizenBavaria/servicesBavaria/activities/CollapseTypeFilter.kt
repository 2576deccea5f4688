/*
 * Predicate that is true when a collapse block model's viewType equals the TYPE_COLLAPSE value of
 * the details activity it was built with.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.ServicesBavariaCollapseBlockObjectModel

internal class CollapseTypeFilter constructor(private val activity: ServicesBavariaDetailsMainActivity) :
    (ServicesBavariaCollapseBlockObjectModel?) -> Boolean {
    /**
     * A null model throws NullPointerException through !!, so callers must pass non-null items.
     */
    override fun invoke(model: ServicesBavariaCollapseBlockObjectModel?): Boolean =
        activity.TYPE_COLLAPSE == model!!.viewType
}
