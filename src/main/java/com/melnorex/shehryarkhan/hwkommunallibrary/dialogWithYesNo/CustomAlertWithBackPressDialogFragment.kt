/*
 * Shows the same two-button AlertDialog as the plain yes/no fragment, built from a Bundle that
 * newInstance fills. It adds a third callback for cancellation. Positive, negative and cancel
 * events each reach one method of the OnYesNoClickWithBack listener given through setOnYesNoClick.
 * Button tint and bold styling wait for the show event.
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

class CustomAlertWithBackPressDialogFragment : DialogFragment() {
    /**
     * This is a plain field, not part of the arguments. It must be set after newInstance, and
     * every callback is skipped while it is null.
     */
    private var yesNoClick: OnYesNoClickWithBack? = null
    private val mainConfig = MainConfig()
    fun setOnYesNoClick(yesNoClick: OnYesNoClickWithBack) {
        this.yesNoClick = yesNoClick
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // These reads depend on arguments set by newInstance. A key that is absent yields the
        // fixed default text instead.
        val alertTitle = arguments!!.getString(TITLE, "opps")
        val alertMessage = arguments!!.getString(MESSAGE, "opps")
        val FirstButtonText = arguments!!.getString(FIRST_BUTTON, "opps")
        val SecondButtonText = arguments!!.getString(SECOND_BUTTON, "opps")
        // 1, the default, emphasizes the negative (second) button, and 2 emphasizes the positive
        // (first) one. For example, buttonBold = 1 makes the second label bold at 15sp.
        val isBold = arguments!!.getInt(BUTTON_BOLD, 1)

        val builder = AlertDialog.Builder(activity)

        builder.setTitle(alertTitle)
            .setMessage(alertMessage)
            .setPositiveButton(FirstButtonText) { _, _ -> yesNoClick?.onYesClicked() }
            .setNegativeButton(SecondButtonText) { _, _ -> yesNoClick?.onNoClicked() }
        // Create the AlertDialog object and return
        val dialog = builder.create()
        // Taps outside the dialog are ignored, which leaves back press as the way to reach
        // onCancel without choosing a button.
        dialog.setCanceledOnTouchOutside(false)
        // Buttons can be looked up only after the dialog's views are built, which is why coloring
        // and sizing happen inside the show listener.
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
        // Set after the white ColorDrawable, so the rounded-corner drawable is the background that
        // remains. The !! requires the dialog to have a window.
        dialog.window!!.setBackgroundDrawable(drawable)
        return dialog
    }

    /**
     * Runs when the dialog is cancelled, in practice by back press. Unlike the button handlers, it
     * notifies the listener through backPressed.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Timber.logMessage("onCancel", "dialof\u00b4\u00b4")
        yesNoClick?.backPressed()

    }


    interface OnYesNoClickWithBack {
        fun onYesClicked()
        fun onNoClicked()
        fun backPressed()
    }

    companion object {
        const val TITLE = "TITLE"
        const val MESSAGE = "MESSAGE"
        const val FIRST_BUTTON = "FIRST_BUTTON"
        const val SECOND_BUTTON = "SECOND_BUTTON"
        const val BUTTON_BOLD = "BUTTON_BOLD"
        /**
         * Puts each value under the key constant that onCreateDialog reads, so the dialog can be
         * rebuilt from the saved arguments.
         */
        fun newInstance(
            title: String,
            message: String,
            firstButton: String,
            secondButton: String,
            buttonBold: Int
        ): CustomAlertWithBackPressDialogFragment {
            val dialogFragment = CustomAlertWithBackPressDialogFragment()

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
