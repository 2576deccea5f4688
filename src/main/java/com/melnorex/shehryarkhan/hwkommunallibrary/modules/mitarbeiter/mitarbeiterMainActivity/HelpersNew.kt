package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

/** Helpers of the letter bar (WildScroll) of the A–Z lists. */
object HelpersNew {

    /**
     * Maps each letter of the bar ([alphabet] index) to the list's section ([sections] index) it jumps
     * to: the section of that letter, else the next one after it, else the last section.
     */
    fun sectionsHelper(sections: List<String>, alphabet: List<String>): HashMap<Int, Int> {
        val translator = HashMap<Int, Int>()
        if (sections.isEmpty()) return translator
        for (i in alphabet.indices) {
            val next = sections.indexOfFirst { it >= alphabet[i] }
            translator[i] = if (next >= 0) next else sections.size - 1
        }
        return translator
    }
}
