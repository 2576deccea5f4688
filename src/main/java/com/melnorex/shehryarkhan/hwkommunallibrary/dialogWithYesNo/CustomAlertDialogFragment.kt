/*
 * Builds a two-button AlertDialog inside a DialogFragment from values that newInstance packs into
 * the arguments Bundle. onCreateDialog reads them back and puts the first label on the positive
 * button and the second on the negative one. Clicks are forwarded to an OnYesNoClick listener
 * passed through setOnYesNoClick. Tint color and bold styling are applied once the dialog is
 * shown, and cancelling only logs.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class CustomAlertDialogFragment : DialogFragment() {
    /**
     * The listener is not stored in the arguments, so it must be set on each instance after
     * newInstance. While it is null, button clicks do nothing beyond closing the dialog.
     */
    private var yesNoClick: OnYesNoClick? = null
    private val mainConfig = MainConfig()
    fun setOnYesNoClick(yesNoClick: OnYesNoClick) {
        this.yesNoClick = yesNoClick
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // arguments must be non-null, as newInstance ensures. Any missing string key falls back to
        // the fixed default text.
        val alertTitle = arguments!!.getString(TITLE, "opps")
        val alertMessage = arguments!!.getString(MESSAGE, "opps")
        val FirstButtonText = arguments!!.getString(FIRST_BUTTON, "opps")
        val SecondButtonText = arguments!!.getString(SECOND_BUTTON, "opps")
        // Chooses the emphasized button. A value of 1, which is also the default, picks the
        // negative (second) button. A value of 2 picks the positive (first) button, and any other
        // value picks neither.
        val isBold = arguments!!.getInt(BUTTON_BOLD, 1)

        val builder = AlertDialog.Builder(activity)

        builder.setTitle(alertTitle)
            .setMessage(alertMessage)
            .setPositiveButton(FirstButtonText) { _, _ -> yesNoClick?.onYesClicked() }
            .setNegativeButton(SecondButtonText) { _, _ -> yesNoClick?.onNoClicked() }
        // Create the AlertDialog object and return
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        // getButton returns the buttons only once the dialog's views exist, so styling waits for
        // the show event.
        dialog.setOnShowListener { _ ->
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(DefaultConfig.defaultTintColor)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(DefaultConfig.defaultTintColor)

            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

            when (isBold) {
                1 -> {
                    negativeButton.setTypeface(null, Typeface.BOLD)
                    negativeButton.setTextSize(15.0f)
                }
                // setTextSize with a bare float uses sp. For example, newInstance(..., buttonBold
                // = 2) shows the first button bold at 15sp.
                2 -> {
                    positiveButton.setTypeface(null, Typeface.BOLD)
                    positiveButton.setTextSize(15.0f)
                }
                else -> {

                }
            }
        }

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        val drawable = resources.getDrawable(R.drawable.layout_corner_bg_dialog_only)
        // This replaces the white ColorDrawable set just above, so the window ends up with the
        // rounded-corner resource as its background.
        dialog.window!!.setBackgroundDrawable(drawable)
        return dialog
    }

    /**
     * Reached by back press, since outside taps are disabled. No listener method runs here, so a
     * cancel reports neither yes nor no.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Timber.logMessage("onCancel", "dialof\u00b4\u00b4")
    }

    interface OnYesNoClick {
        fun onYesClicked()
        fun onNoClicked()
    }

    companion object {
        const val TITLE = "TITLE"
        const val MESSAGE = "MESSAGE"
        const val FIRST_BUTTON = "FIRST_BUTTON"
        const val SECOND_BUTTON = "SECOND_BUTTON"
        const val BUTTON_BOLD = "BUTTON_BOLD"

        /**
         * Stores all five values under the companion keys that onCreateDialog reads, so a
         * recreated fragment rebuilds the same dialog from its Bundle.
         */
        fun newInstance(
            title: String,
            message: String,
            firstButton: String,
            secondButton: String,
            buttonBold: Int
        ): CustomAlertDialogFragment {
            val dialogFragment = CustomAlertDialogFragment()

            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, message)
            args.putString(FIRST_BUTTON, firstButton)
            args.putString(SECOND_BUTTON, secondButton)
            args.putInt(BUTTON_BOLD, buttonBold)

            dialogFragment.arguments = args
            return dialogFragment
        }
    }


}
