/*
 * Shows a map-type picker as a DialogFragment. newInstance packs the titles, the selected type key
 * and a window position into the arguments Bundle. onCreateView reads them back to fill three
 * rows, and onStart reads the position to place the window. The listener is captured in onAttach
 * from the attaching context, and each row tap passes the dialog itself to it. If that context
 * does not implement the interface, taps have no effect.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Small window offering the three map types (standard, satellite, grounds) with the selected one
 * marked. A tap tells the host activity, which implements OnMapViewTypeDialogFragmentClickListener,
 * sets the map type and dismisses the dialog (callers find it by the tag "dialog").
 */
class MapViewTypeCustomDialog : DialogFragment() {
    /**
     * Stays null when the attaching context does not implement the interface; the safe calls in
     * the row lambdas then do nothing.
     */
    private var listener: OnMapViewTypeDialogFragmentClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast yields null instead of throwing ClassCastException, so any context can host
        // the dialog.
        listener = context as? OnMapViewTypeDialogFragmentClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.map_type_custom_dialog, container, false)
        // An empty Bundle stands in when no arguments were set, so every lookup below falls back
        // to its default: empty titles and standard selected.
        val args = arguments ?: Bundle()

        view.findViewById<TextView>(R.id.map_view_type_custom_dialog_title_textView).text = args.getString(TITLE, "")
        // A null or missing selection counts as standard. A string that matches none of the three
        // keys leaves every row unmarked.
        val selected = args.getString(SELECTED) ?: STANDARD

        // Each row gets its own view ids, its title and whether it matches the selection; the
        // lambda's this is the dialog, not the row.
        bindRow(view, R.id.map_view_type_custom_dialog_standard_linearLayout, R.id.map_view_type_custom_dialog_standard_textView,
            R.id.map_view_type_custom_dialog_standard_view, args.getString(STANDARD_TITLE, ""), selected == STANDARD) {
            // The dialog never dismisses itself; closing it is left to the listener.
            listener?.onStandardClicked(this)
        }
        bindRow(view, R.id.map_view_type_custom_dialog_satellite_linearLayout, R.id.map_view_type_custom_dialog_satellite_textView,
            R.id.map_view_type_custom_dialog_satellite_view, args.getString(SATELLITE_TITLE, ""), selected == SATELLITE) {
            listener?.onSatelliteClicked(this)
        }
        bindRow(view, R.id.map_view_type_custom_dialog_grounds_linearLayout, R.id.map_view_type_custom_dialog_grounds_textView,
            R.id.map_view_type_custom_dialog_grounds_view, args.getString(GROUNDS_TITLE, ""), selected == GROUNDS) {
            listener?.onGroundsClicked(this)
        }
        return view
    }

    // The selected type's row shows its marker bar and a bold title.
    private fun bindRow(view: View, rowId: Int, textId: Int, markId: Int, title: String, isSelected: Boolean, onClick: () -> Unit) {
        val textView = view.findViewById<TextView>(textId)
        textView.text = title
        // With a null base typeface, the style is applied to the default typeface.
        textView.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        // INVISIBLE rather than GONE keeps the marker's space in the layout for unselected rows.
        view.findViewById<View>(markId).visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        // The whole row, not only its text, takes the tap.
        view.findViewById<LinearLayout>(rowId).setOnClickListener { onClick() }
    }

    // The window opens at the caller's x/y (pixels from the top left), not centred.
    override fun onStart() {
        super.onStart()
        // The dialog or its window can be null, and then the placement is skipped.
        val window = dialog?.window ?: return
        // Replaces the theme's window background, so only the inflated layout's own background is
        // visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        params.gravity = Gravity.TOP or Gravity.START
        // getInt returns 0 for a missing key, and the elvis covers a null Bundle, so an unset
        // position puts the window at 0,0.
        params.x = arguments?.getInt(WINDOW_X) ?: 0
        params.y = arguments?.getInt(WINDOW_Y) ?: 0
        // Assigning the attributes back is what applies them; changing params alone does not
        // update the window.
        window.attributes = params
    }

    /**
     * Each method receives the dialog instance, so the receiver can act on the dialog that was
     * tapped.
     */
    interface OnMapViewTypeDialogFragmentClickListener {
        fun onStandardClicked(dialog: MapViewTypeCustomDialog)
        fun onSatelliteClicked(dialog: MapViewTypeCustomDialog)
        fun onGroundsClicked(dialog: MapViewTypeCustomDialog)
    }

    companion object {
        /**
         * Keys of the arguments Bundle that newInstance fills and that onCreateView and onStart
         * read.
         */
        const val TITLE = "TITLE"
        const val STANDARD_TITLE = "STANDARD_TITLE"
        const val SATELLITE_TITLE = "SATELLITE_TITLE"
        const val GROUNDS_TITLE = "GROUNDS_TITLE"
        const val SELECTED = "SELECTED"
        const val WINDOW_X = "WINDOW_X"
        const val WINDOW_Y = "WINDOW_Y"

        // The keys the map screens keep in selectedTypeMapView.
        private const val STANDARD = "STANDARD"
        private const val SATELLITE = "SATELLITE"
        private const val GROUNDS = "GROUNDS"

        /**
         * selected is the current type ("STANDARD", "SATELLITE" or "GROUNDS"; null counts as
         * standard); windowX/windowY place the window in pixels.
         */
        fun newInstance(
            title: String,
            standardTitle: String,
            satelliteTitle: String,
            groundsTitle: String,
            selected: String?,
            windowX: Int,
            windowY: Int
        ): MapViewTypeCustomDialog {
            val dialogFragment = MapViewTypeCustomDialog()

            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(STANDARD_TITLE, standardTitle)
            args.putString(SATELLITE_TITLE, satelliteTitle)
            args.putString(GROUNDS_TITLE, groundsTitle)
            // putString accepts null, which onCreateView then treats as standard.
            args.putString(SELECTED, selected)
            args.putInt(WINDOW_X, windowX)
            args.putInt(WINDOW_Y, windowY)

            // Keeping the values in arguments rather than in fields lets them survive the fragment
            // being recreated, for example after rotation.
            dialogFragment.arguments = args
            return dialogFragment
        }
    }
}
