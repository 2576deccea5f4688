package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * A spinner in the given tint with a message, shown while something is sent; the back key does not
 * close it, the caller dismisses it (found by the tag "dialog").
 */
class LoadingCustomDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        val view = inflater.inflate(R.layout.loading_custom_dialog, container, false)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.loading_custom_dialog_message_textView).text = args.getString(MESSAGE)
        view.findViewById<ProgressBar>(R.id.loading_custom_dialog_progressBar).indeterminateTintList =
            ColorStateList.valueOf(Color.parseColor(args.getString(TINT)))
        return view
    }

    companion object {
        private const val MESSAGE = "MESSAGE"
        private const val TINT = "TINT"

        /** tintHex: "#RRGGBB" or "#AARRGGBB". */
        fun newInstance(message: String, tintHex: String): LoadingCustomDialog {
            val dialogFragment = LoadingCustomDialog()
            dialogFragment.arguments = Bundle().apply {
                putString(MESSAGE, message)
                putString(TINT, tintHex)
            }
            return dialogFragment
        }
    }
}
