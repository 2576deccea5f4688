package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.model

/**
 * One row of the forms list: a section header, a form (detailsUrl opens in the browser) or the
 * loading row.
 */
data class FormulaObjectModel(var titleText: String, var detailsUrl: String, var viewType: Int)
