package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.model

/**
 * One row of the processes list: a section header, a process (detailsUrl opens in the browser) or
 * the loading row.
 */
data class ProcessObjectModel(var titleText: String, var detailsUrl: String, var viewType: Int)
