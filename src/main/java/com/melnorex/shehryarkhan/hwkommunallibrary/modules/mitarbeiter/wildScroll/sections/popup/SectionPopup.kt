package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup

import android.view.View

/** What WildScrollRecyclerView shows while a finger moves along its section bar. */
abstract class SectionPopup {
    /** Shows text centred over anchor, or updates the text when already shown. */
    abstract fun show(anchor: View, text: String)

    abstract fun hide()
}
