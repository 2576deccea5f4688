package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig

/**
 * Alert with an ok and a cancel button. A host activity that implements
 * OnDialogFragmentClickListener is told which button was tapped; otherwise a tap only closes it.
 */
class GeneralDialogFragment : DialogFragment() {
    private var listener: OnDialogFragmentClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnDialogFragmentClickListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val dialog = AlertDialog.Builder(activity)
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(OK_TEXT)) { _, _ -> listener?.onOkClicked(this) }
            .setNegativeButton(args.getString(CANCEL_TEXT)) { _, _ -> listener?.onCancelClicked(this) }
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(DefaultConfig.defaultTintColor)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(DefaultConfig.defaultTintColor)
        }
        return dialog
    }

    interface OnDialogFragmentClickListener {
        fun onOkClicked(dialog: GeneralDialogFragment)
        fun onCancelClicked(dialog: GeneralDialogFragment)
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"
        private const val OK_TEXT = "OK_TEXT"
        private const val CANCEL_TEXT = "CANCEL_TEXT"

        fun newInstance(title: String, message: String, okText: String, cancelText: String): GeneralDialogFragment {
            val fragment = GeneralDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
                putString(OK_TEXT, okText)
                putString(CANCEL_TEXT, cancelText)
            }
            return fragment
        }
    }
}
