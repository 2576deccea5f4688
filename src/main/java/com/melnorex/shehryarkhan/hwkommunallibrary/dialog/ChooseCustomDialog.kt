/*
 * Shows a three-way chooser built from four strings that newInstance stores in the fragment
 * arguments, so the strings survive when the system recreates the fragment. onAttach takes the
 * host as listener when it implements OnChooserDialogClickListener. onCreateView then sets each
 * text and routes each tap to the matching listener method, passing the dialog itself. The dialog
 * must be created with newInstance, because onCreateView requires the arguments.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Asks where a picture comes from: camera, gallery or cancel. A tap tells the host activity, which
 * implements OnChooserDialogClickListener and dismisses the dialog (callers find it by the tag
 * "dialog").
 */
class ChooseCustomDialog : DialogFragment() {
    /**
     * Stays null when the host does not implement the interface, and taps then do nothing.
     */
    private var listener: OnChooserDialogClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? gives null instead of a ClassCastException for a host without the interface.
        listener = context as? OnChooserDialogClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.choose_dialog_fragment, container, false)
        // requireArguments throws IllegalStateException if the dialog was created without
        // newInstance.
        val args = requireArguments()
        view.findViewById<TextView>(R.id.choose_dialog_title_textView).text = args.getString(TITLE)
        view.findViewById<TextView>(R.id.choose_dialog_camera_textView).apply {
            text = args.getString(CAMERA)
            // this@ChooseCustomDialog names the fragment, not the TextView that apply makes the
            // receiver.
            setOnClickListener { listener?.onCameraClicked(this@ChooseCustomDialog) }
        }
        view.findViewById<TextView>(R.id.choose_dialog_gallery_textView).apply {
            text = args.getString(GALLERY)
            setOnClickListener { listener?.onGalleryClicked(this@ChooseCustomDialog) }
        }
        view.findViewById<TextView>(R.id.choose_dialog_cancel_textView).apply {
            text = args.getString(CANCEL)
            setOnClickListener { listener?.onCancelClicked(this@ChooseCustomDialog) }
        }
        return view
    }

    interface OnChooserDialogClickListener {
        fun onCameraClicked(dialog: ChooseCustomDialog)
        fun onGalleryClicked(dialog: ChooseCustomDialog)
        fun onCancelClicked(dialog: ChooseCustomDialog)
    }

    companion object {
        /**
         * Bundle keys written by newInstance and read back in onCreateView.
         */
        private const val TITLE = "TITLE"
        private const val CAMERA = "CAMERA"
        private const val GALLERY = "GALLERY"
        private const val CANCEL = "CANCEL"

        /**
         * The texts go into arguments instead of constructor parameters because the system
         * recreates fragments through the no-argument constructor, and only the arguments carry
         * over.
         */
        fun newInstance(title: String, camera: String, gallery: String, cancel: String): ChooseCustomDialog {
            val dialogFragment = ChooseCustomDialog()
            dialogFragment.arguments = Bundle().apply {
                putString(TITLE, title)
                putString(CAMERA, camera)
                putString(GALLERY, gallery)
                putString(CANCEL, cancel)
            }
            return dialogFragment
        }
    }
}
