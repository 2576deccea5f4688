/*
 * The kinds of in-process notification. NotificationCenter uses each value's name string as its
 * broadcast action.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter

/**
 * The in-process notifications that NotificationCenter delivers; each value is its own broadcast
 * action.
 */
enum class NotificationType {
    /**
     * Renaming a value changes its action name. Posters and observers both go through the
     * constant, so they change together.
     */
    AbfallFilterUrlPass,
    AlphabetSelectUrlPass,
    BookmarkUrlWebView,
    CalendarFilterUrlPass,
    CircumstancesFilterUrlPass,
    FirmenFilterUrlPass,
    FormulaFilterUrlPass,
    GastronomieFilterUrlPass,
    GeoMapIFilterUrlPass,
    GeoMapIIFilterUrlPass,
    InternetIsAvailable,
    MitarbeiterFilterUrlPass,
    NewsFilterUrlPass,
    NoBrowserAppFound,
    NoEmailAppFound,
    ProcessFilterUrlPass,
    RefreshWeatherCurrent,
    ServerSendData,
    ServerSuccess,
    ServiceFilterUrlPass,
    VereinsFilterUrlPass,
    WebViewOnPageFinished,
    WebViewOnPageFinishedLongImages,
    WebViewOnPageFinishedTitles
}
