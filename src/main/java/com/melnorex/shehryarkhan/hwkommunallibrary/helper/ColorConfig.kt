package com.melnorex.shehryarkhan.hwkommunallibrary.helper

/**
 * Checks colours that come from the layout JSON before Color.parseColor gets them.
 */
class ColorConfig {
    /**
     * Returns the colour as "#RRGGBB" or "#AARRGGBB" ("D00218" gets its '#'), or black when the
     * value is no such hex colour.
     */
    fun isValidColorHex(color: String?): String {
        val value = color?.trim()?.removePrefix("#") ?: return DEFAULT_COLOR
        return if (Regex("[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?").matches(value)) "#$value" else DEFAULT_COLOR
    }

    companion object {
        private const val DEFAULT_COLOR = "#000000"
    }
}
