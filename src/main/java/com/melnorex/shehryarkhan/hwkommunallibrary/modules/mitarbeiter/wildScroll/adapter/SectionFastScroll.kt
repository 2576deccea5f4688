package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.adapter

/**
 * Implemented by the adapter of a WildScrollRecyclerView (beside SectionIndexer): the text the
 * section popup shows for the row at position.
 */
interface SectionFastScroll {
    fun getSectionName(position: Int): String
}
