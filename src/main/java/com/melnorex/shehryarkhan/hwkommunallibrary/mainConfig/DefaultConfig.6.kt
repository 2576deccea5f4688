package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

/**
 * Every text field starts empty and is a var, so callers assign each one after construction. A
 * field never assigned stays empty instead of raising an error.
 */
class DefaultConfig {
    //MainMap
    var titleBavariaRequirements: String = ""
    var titleBavariaProcedure: String = ""
    var titleBavariaDeadline: String = ""
    var titleBavariaCost: String = ""
    var titleBavariaDuration: String = ""
    var titleBavariaNotes: String = ""
    var titleBavariaLegalization: String = ""
    var titleBavariaRequiredDocuments: String = ""
    var titleBavariaLegalBasis: String = ""
    var titleBavariaOnlineProcesses: String = ""
    var titleBavariaFormular: String = ""
    var titleBavariaSupplementaryForms: String = ""
    var titleBavariaFurtherLinks: String = ""
    var titleBavariaResponsibility: String = ""
    var titleBavariaRelatedTopics: String = ""

    var  titleBavariaRelatedLifeSituations: String = ""
    var  titleBavariaContactPersons: String = ""
    var  titleBavariaOrganizational: String = ""
    var  titleBavariaResponsibleAuthority: String = ""

    var titleAccessibility: String = ""
    var titleBriefly: String = ""
    var titleServicecenter: String = ""
    var titleParking: String = ""
    var titleDirections: String = ""
    var titleDetails: String = ""
    var titleOpeningHours: String = ""
    var titlePublicTransport: String = ""
    var titleAddress: String = ""
    var titlePostAddress: String = ""

    var secTitleCircumstances: String = ""
    var secTitleParentCircumstances: String = ""
    var servicesModuleOnlineProcessText : String = ""
    var formulaOnlinePrefilledForm : String = ""
    var secTitleContactPersonDienst : String = ""
    var secTitleOrganisation : String = ""
    var secTitleContactPersonOrganis : String = ""
    var secTitleFormular : String = ""
    var secTitleProcess : String = ""
    var secTitleServices : String = ""
    var secTitleParentOrganisation : String = ""
    var secTitleChildrenOrganisation : String = ""
    //Bottom Sheet
    var titleCircumstances: String = ""
    var titleServices: String = ""
    var titleEmployees: String = ""
    var titleOrganisations: String = ""
    var titleFormula: String = ""
    var titleProcess: String = ""
    var titleNews: String = ""
    var titleCalendar: String = ""
    var titleSpeaking: String = ""
    var titleResponsibilities: String = ""

    //Map Cluster
    var mapClusterItemsMinimum = 0
    //Alert
    var alertTitleNewsPushNotFound : String = ""
    var alertMessageNewsPushNotFound : String = ""

    var alertTitleCalendarPushNotFound : String = ""
    var alertMessageCalendarPushNotFound : String = ""

    var noWhatsAppFoundAlert : String = ""

    //Weather
    val dateDayLabelTextColor = ""
    val weatherIconTextColor = ""
    val temperatureLabelTextColor = ""
    val weatherTintColor = ""

    val settingsIconTintColor = ""

    companion object {
        /**
         * This lives in the companion object, so one value is shared by all DefaultConfig
         * instances and read without an instance. It stays 0 until some caller assigns it.
         */
        var defaultTintColor = 0
    }
}
