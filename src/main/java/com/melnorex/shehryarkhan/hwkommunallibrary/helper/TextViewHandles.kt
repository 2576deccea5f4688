package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.os.Build
import android.widget.TextView

/** Tints the selection handles of a selectable text (Android 10 and later; older systems keep theirs). */
fun TextView.setHandlesColor(color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        textSelectHandle?.let { setTextSelectHandle(it.mutate().apply { setTint(color) }) }
        textSelectHandleLeft?.let { setTextSelectHandleLeft(it.mutate().apply { setTint(color) }) }
        textSelectHandleRight?.let { setTextSelectHandleRight(it.mutate().apply { setTint(color) }) }
    }
}
