/*
 * Fills the address, telephone, fax and email rows of a gastronomy detail screen from the selected
 * item and the stored contact strings. A row with a value gets 10 dp of top padding. A row with no
 * value has its height set from mainConfig.getZeroFloat() and its padding removed. Each content
 * method ends by passing its text view to textViewHighlight so the text can be selected with the
 * app's highlight colours. The telephone and email rows also get link colours and tap handlers.
 * The row views and gastronomieItem must be assigned before these methods run, because the views
 * are lateinit and the item is dereferenced with !!.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setHandlesColor
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity

class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener  {

    companion object

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var telephoneTextTextView: TextView
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var locationTxtTextView: TextView
    private lateinit var faxTextLinearLayout: LinearLayout
    private lateinit var faxTextTextView: TextView
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var emailTextTextView: TextView

    /**
     * The item whose street, postcode and city feed the address row; it starts null, and
     * locationContent throws if it is still null when called.
     */
    private var gastronomieItem: GastronomieItemsEntity? = null

    /**
     * These start empty, so a row whose string is never assigned takes the collapsed branch of its
     * content method.
     */
    private var telephoneString = ""
    private var faxString = ""
    private var emailString = ""
    private var locationString = ""

    /**
     * Builds the address text with config.addressProperStringDetails from strasse, plz and ort.
     * The row is hidden only when all three are null or empty, so an item with just a postcode
     * still shows the row.
     */
    private fun locationContent() {
        Timber.logMessage("TimberOut", "locationString $locationString")
        val gastronomieItemStreet = gastronomieItem!!.strasse
        val gastronomieItemPostCode = gastronomieItem!!.plz
        val gastronomieItemCity = gastronomieItem!!.ort
        // Collapse and hide the address row when no address part is present
        if(gastronomieItemStreet.isNullOrEmpty() && gastronomieItemPostCode.isNullOrEmpty() && gastronomieItemCity.isNullOrEmpty()) {
            Timber.logMessage("fetchEmpty","ItemKickoutNoMore5678")
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.layoutParams.height = mainConfig.getZeroFloat()
            locationTxtLinearLayout.setPadding(0, 0, 0, 0)
            locationTxtLinearLayout.requestLayout()
            locationTxtTextView.visibility = View.GONE
            locationTxtLinearLayout.visibility = View.GONE
        }
        else{
            locationTxtTextView.text = config.addressProperStringDetails(gastronomieItemStreet, gastronomieItemPostCode, gastronomieItemCity)
            // helper.dpsToPixels turns 10 dp into pixels for the current screen density, so the
            // spacing above the row looks the same on every screen.
            locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            locationTxtLinearLayout.requestLayout()
            locationTxtTextView.visibility = View.VISIBLE
            locationTxtLinearLayout.visibility = View.VISIBLE
        }
        textViewHighlight(locationTxtTextView)
    }
    /**
     * Makes the text selectable without showing a cursor and clears the background. The selection
     * highlight and the handles (through the setHandlesColor extension) are coloured from app
     * colour resources.
     */
    private fun textViewHighlight(textViewCustom: TextView) {
        textViewCustom.setTextIsSelectable(true)
        textViewCustom.highlightColor = ContextCompat.getColor(this, R.color.colorHighlighted)
        textViewCustom.isCursorVisible = false
        textViewCustom.setBackgroundColor(Color.TRANSPARENT)
        textViewCustom.setHandlesColor(ContextCompat.getColor(this, R.color.colorHighlightedBubbles))
    }
    /**
     * Both branches update the telephone row, and the tap listener is attached in either case;
     * tapping the text calls callPhoneOnNumber.
     */
    private fun telephoneTextContent() {
        if (telephoneString.isNotEmpty()){
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            telephoneTextLinearLayout.requestLayout()
        }
        else{
            // Collapse the row to zero height when there is no number
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.layoutParams.height = mainConfig.getZeroFloat()
            telephoneTextLinearLayout.setPadding(0, 0, 0, 0)
            telephoneTextLinearLayout.requestLayout()
        }
        textViewHighlight(telephoneTextTextView)
        // The link colour comes from the colorDarkTintGray resource, while the email row uses the
        // gastronomy tint colour.
        telephoneTextTextView.setLinkTextColor(resources.getColor(R.color.colorDarkTintGray))
        telephoneTextTextView.setOnClickListener {
            callPhoneOnNumber()
        }
    }
    /**
     * The fax row follows the same show-or-collapse pattern as telephone but gets no link colour
     * or tap handler.
     */
    private fun faxTextContent() {
        Timber.logMessage("TimberOut", "faxString $faxString")
        if (faxString.isNotEmpty()){
            faxTextTextView.text = faxString
            faxTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            faxTextLinearLayout.requestLayout()
        }
        else{
            faxTextTextView.text = faxString
            faxTextLinearLayout.layoutParams.height = mainConfig.getZeroFloat()
            faxTextLinearLayout.setPadding(0, 0, 0, 0)
            faxTextLinearLayout.requestLayout()
        }
        textViewHighlight(faxTextTextView)
    }
    private fun emailTextContent() {
        if (emailString.isNotEmpty()){
            emailTextTextView.text = emailString
            emailTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            emailTextLinearLayout.requestLayout()
        }
        else{
            emailTextTextView.text = emailString
            emailTextLinearLayout.layoutParams.height = mainConfig.getZeroFloat()
            emailTextLinearLayout.setPadding(0, 0, 0, 0)
            emailTextLinearLayout.requestLayout()
        }
        textViewHighlight(emailTextTextView)
        // Color.parseColor reads the tint string from GlobalApplication and throws
        // IllegalArgumentException if the string is not a colour it can parse.
        emailTextTextView.setLinkTextColor(Color.parseColor(GlobalApplication.gastronomieTintColor))
        emailTextTextView.setOnClickListener {
            Timber.logMessage("TimberOut", "emailTextTextView tapped")
            // emailString is read when the tap happens, not when the listener is attached, so the
            // composer opens only if an address is present at that moment.
            if (emailString.isNotEmpty()){
                openEmailComposer()
            }
        }
    }
}
