package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections

/** The side of the list on which WildScrollRecyclerView draws its section bar. */
enum class Gravity {
    LEFT, RIGHT
}
