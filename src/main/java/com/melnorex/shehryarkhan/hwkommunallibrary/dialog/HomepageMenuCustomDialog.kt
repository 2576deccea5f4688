package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Menu of the homepage web view: back, forward, refresh and open in the browser. Back and forward
 * are greyed out and do nothing when the web view cannot go that way. A tap tells the host
 * activity, which implements OnViewTypeDialogFragmentClickListener and dismisses the menu (it
 * finds it by the tag "dialog").
 */
class HomepageMenuCustomDialog : DialogFragment() {
    private var listener: OnViewTypeDialogFragmentClickListener? = null

    companion object {
        private const val CAN_GO_BACK = "CAN_GO_BACK"
        private const val CAN_GO_FORWARD = "CAN_GO_FORWARD"

        fun newInstance(canGoBack: Boolean, canGoForward: Boolean): HomepageMenuCustomDialog {
            val dialog = HomepageMenuCustomDialog()
            dialog.arguments = Bundle().apply {
                putBoolean(CAN_GO_BACK, canGoBack)
                putBoolean(CAN_GO_FORWARD, canGoForward)
            }
            return dialog
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnViewTypeDialogFragmentClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.homepage_menu_custom_dialog, container, false)
        val args = arguments ?: Bundle()

        bindRow(view, R.id.homepage_menu_custom_dialog_back_textView, args.getBoolean(CAN_GO_BACK)) {
            listener?.onBackClicked(this)
        }
        bindRow(view, R.id.homepage_menu_custom_dialog_forward_textView, args.getBoolean(CAN_GO_FORWARD)) {
            listener?.onForwardClicked(this)
        }
        bindRow(view, R.id.homepage_menu_custom_dialog_refresh_textView, true) {
            listener?.onRefreshClicked(this)
        }
        bindRow(view, R.id.homepage_menu_custom_dialog_browser_textView, true) {
            listener?.onOpenChromeClicked(this)
        }
        return view
    }

    private fun bindRow(view: View, textId: Int, isEnabled: Boolean, onClick: () -> Unit) {
        val textView = view.findViewById<TextView>(textId)
        textView.isEnabled = isEnabled
        textView.alpha = if (isEnabled) 1f else 0.4f
        textView.setOnClickListener { onClick() }
    }

    // The menu opens at the top right, under the toolbar's menu button.
    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        params.gravity = Gravity.TOP or Gravity.END
        window.attributes = params
    }

    interface OnViewTypeDialogFragmentClickListener {
        fun onBackClicked(dialog: HomepageMenuCustomDialog)
        fun onForwardClicked(dialog: HomepageMenuCustomDialog)
        fun onRefreshClicked(dialog: HomepageMenuCustomDialog)
        fun onOpenChromeClicked(dialog: HomepageMenuCustomDialog)
    }
}
