/*
 * Fills the contact rows of a detail screen for one association entry: address, telephone, fax and
 * email. The address row reads its parts from the shared vereinsItem, while the other three rows
 * read prefilled string fields. For each row, a non-empty value is shown with a 10 dp top padding;
 * an empty one collapses the row by setting its height to mainConfig.zeroFloat and removing its
 * padding. vereinsItem, the four strings and all lateinit views must be set before these methods
 * run. The telephone and email rows also get click handlers that call the phone and email actions.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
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
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity

class VereinsSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    companion object

    /**
     * Nullable, but locationContent dereferences it with !!, so it must be assigned before that
     * call or a NullPointerException is thrown.
     */
    private var vereinsItem: VereinsItemsEntity? = null

    /**
     * Every row is a LinearLayout container plus the TextView inside it; touching either before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var locationTxtTextView: TextView

    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var emailTextTextView: TextView

    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var telephoneTextTextView: TextView

    private lateinit var faxTextLinearLayout: LinearLayout
    private lateinit var faxTextTextView: TextView

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Empty is the default, and every row method treats an empty string as "no value" and
     * collapses that row.
     */
    private var locationString = ""
    private var telephoneString = ""
    private var faxString = ""
    private var emailString = ""

    private fun locationContent() {
        Timber.logMessage("TimberOut", "locationString $locationString")

        // The address text comes from these three entity fields rather than from locationString,
        // which is only written into the hidden view.
        val strasse = vereinsItem!!.strasse
        val plz = vereinsItem!!.plz
        val ort = vereinsItem!!.ort

        // The row is hidden only when all three parts are empty; for example, an empty strasse
        // with a non-empty ort still shows the formatted address.
        if (strasse.isEmpty() && plz.isEmpty() && ort.isEmpty()) {
            Timber.logMessage("fetchEmpty", "ItemKickoutNoMore5678")
            locationTxtTextView.text = locationString
            // Height is written only on the collapse path; the visible branch never resets it.
            locationTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat
            locationTxtLinearLayout.setPadding(0, 0, 0 , 0)
            locationTxtLinearLayout.requestLayout()
            locationTxtTextView.visibility = View.GONE
            locationTxtLinearLayout.visibility = View.GONE
        } else {
            locationTxtTextView.text = config.addressProperStringDetails(strasse, plz, ort)
            // dpsToPixels converts 10 dp for the current screen density, so the gap above the row
            // scales with the display.
            locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0 , 0)
            locationTxtLinearLayout.requestLayout()
            locationTxtTextView.visibility = View.VISIBLE
            locationTxtLinearLayout.visibility = View.VISIBLE
        }

        // Applied on both paths, so the highlight runs even on a hidden row.
        textViewHighlight(locationTxtTextView)

    }

    private fun telephoneTextContent() {
        // Unlike the address row, visibility is never changed here; an empty row is hidden only
        // through zero height and zero padding.
        if (telephoneString.isNotEmpty()) {
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0 , 0)
            telephoneTextLinearLayout.requestLayout()
        } else {
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            telephoneTextLinearLayout.setPadding(0, 0, 0 , 0)
            telephoneTextLinearLayout.requestLayout()
        }

        textViewHighlight(telephoneTextTextView)

        // The telephone link colour is a fixed resource, while the email row uses the global
        // association tint.
        telephoneTextTextView.setLinkTextColor(resources.getColor(R.color.colorDarkTintGray))

        // The listener is set whether or not a number exists; unlike the email handler, it does
        // not check for an empty string.
        telephoneTextTextView.setOnClickListener {
            callPhoneOnNumber()
        }
    }

    /**
     * The fax row is display-only and has no click handler.
     */
    private fun faxTextContent() {
        Timber.logMessage("TimberOut", "faxString $faxString")
        if (faxString.isNotEmpty()) {
            faxTextTextView.text = faxString
            faxTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0 , 0)
            faxTextLinearLayout.requestLayout()
        } else {
            faxTextTextView.text = faxString
            faxTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            faxTextLinearLayout.setPadding(0, 0, 0 , 0)
            faxTextLinearLayout.requestLayout()
        }

        textViewHighlight(faxTextTextView)
    }

    private fun emailTextContent() {
        if (emailString.isNotEmpty()) {
            emailTextTextView.text = emailString
            emailTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0 , 0)
            emailTextLinearLayout.requestLayout()
        } else {
            emailTextTextView.text = emailString
            emailTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            emailTextLinearLayout.setPadding(0, 0, 0 , 0)
            emailTextLinearLayout.requestLayout()
        }

        textViewHighlight(emailTextTextView)

        // Color.parseColor throws IllegalArgumentException if vereinsTintColor is not a valid
        // colour string.
        emailTextTextView.setLinkTextColor(Color.parseColor(GlobalApplication.vereinsTintColor))

        emailTextTextView.setOnClickListener {
            Timber.logMessage("TimberOut", "emailBtnLinearLayout tapped")
            // The check runs at tap time, so the composer opens only while emailString holds an
            // address.
            if (emailString.isNotEmpty()) {
                openEmailComposer()
            }
        }
    }

}
