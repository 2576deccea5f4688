/*
 * Acts as a predicate that keeps only list entries whose viewType equals the activity's services
 * type.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.EmployeesBavariaBlockObjectModel

/* Matches the list entries whose viewType is the services type*/
internal class ServicesViewTypeFilter(
    private val activity: EmployeesBavariaDetailsMainActivity
) : (EmployeesBavariaBlockObjectModel?) -> Boolean {

    override fun invoke(model: EmployeesBavariaBlockObjectModel?): Boolean {
        // A null entry throws NullPointerException here, although the parameter type allows null.
        return activity.TYPE_SERVICES == model!!.viewType
    }

}
