/*
 * Lists the dashboard module kinds, each paired with a fixed string key held in moduleType.
 * Several kinds come in parallel sets that share key suffixes under the sbw_, byp_ and tsa_
 * prefixes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

/**
 * No lookup from a string is defined here, so matching a key means comparing moduleType exactly.
 * Kotlin string equality is case-sensitive, so "appStore" does not match "appstore".
 */
enum class DashboardModuleType(val moduleType: String) {
    CALENDAR("veranstaltungen"),
    NOTDIENSTE("apothekennotdienst"),
    NEWS("news"),
    ABFALLKALENDAR("abfallkalender"),
    FIRMENLISTE("firma"),
    GASTRONOMIE("gastronomie"),
    WETTER("wetter"),
    VEREINSLISTE("verein"),
    MITARBEITER("sbw_mitarbeiter"),
    MAENGELMELDUNG("maengelmeldung"),
    GEOMAP("geomap_v2"),
    HOMEPAGE("website"),
    GEOMAPOLD("geomap_v1"),
    SERVICES("sbw_leistungen"),
    CIRCUMSTANCES("sbw_lebenslagen"),
    FORMULA("sbw_formulare"),
    PROCESS("sbw_prozesse"),
    CONTENTTILE("contenttiles"),
    ORGANISATIONS("sbw_organigramm"),
    SERVICESBAVARIAN("byp_leistungen"),
    CIRCUMSTANCESBAVARIAN("byp_lebenslagen"),
    FORMULABAVARIAN("byp_formulare"),
    PROCESSBAVARIAN("byp_prozesse"),
    EMPLOYEESBAVARIA("byp_mitarbeiter"),
    ORGANISATIONSBAVARIA("byp_organigramm"),
    APPSTORE("appStore"),
    SERVICESTSA("tsa_leistungen"),
    CIRCUMSTANCESTSA("tsa_lebenslagen"),
    FORMULATSA("tsa_formulare"),
    PROCESSTSA("tsa_prozesse"),
    EMPLOYEESTSA("tsa_mitarbeiter"),
    ORGANISATIONSTSA("tsa_organigramm")
}
