/*
 * Maps each dashboard module kind to the string code held in citizenType, such as "leistung" for
 * SERVICES. The Bavarian variants use their own codes prefixed with "bayern".
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

enum class DashboardCitizenModule(val citizenType: String) {
    BROWSER("url"),
    SERVICES("leistung"),
    CIRCUMSTANCES("lebenslage"),
    PROCESS("prozess"),
    FORMULA("formular"),
    ORGANISATION("organisation"),
    EMPTY(""),
    SERVICES_BAVARIA("bayernLeistung"),
    CIRCUMSTANCES_BAVARIA("bayernLebenslage"),
    PROCESS_BAVARIA("bayernProzess"),
    FORMULA_BAVARIA("bayernFormular"),
    ORGANISATION_BAVARIA("bayernOrganisation"),
    EMPLOYEES_BAVARIA("bayernMitarbeiter"),

}
