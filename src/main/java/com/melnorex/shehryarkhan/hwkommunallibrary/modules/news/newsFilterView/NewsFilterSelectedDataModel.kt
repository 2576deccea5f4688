package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView

import java.io.Serializable

/**
 * A filter category and whether it is checked. Equality is by title and id, so a selection
 * restored from the stored JSON matches the entry it was saved from.
 */
data class NewsFilterSelectedDataModel(val title: String, val id: Int) : Serializable {
    var isSelected: Boolean? = false
}
