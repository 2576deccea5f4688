/*
 * Shows the details of one gastronomy entry. It copies the entry's text fields into string
 * properties, shows the title, and fits the phone, email and web buttons to whichever contact
 * fields are non-empty. gastronomieItem must be assigned before valueInitialization or
 * titleTextView runs, because both dereference it with !!. telephoneEmailWebContent reads the
 * copied strings, so it must run after valueInitialization. All lateinit views must be bound
 * before any of these run. The class also declares itself as the listener for map readiness,
 * map-type dialog clicks, slider clicks and pager page changes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity

class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    /**
     * Used here only to turn the 12 dp title padding into pixels for the current display.
     */
    private val helper = HelperDate()

    private lateinit var titleTextView: TextView

    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var webBtnLinearLayout: LinearLayout
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private lateinit var buttonsPadding1TextView: TextView
    private lateinit var buttonsPadding2TextView: TextView

    private var mainTitleIn: String = ""
    /**
     * These default to "" so each emptiness check below treats a missing field and a never-filled
     * one the same way.
     */
    private var telephoneString: String = ""
    private var faxString: String = ""
    private var emailString: String = ""
    private var webString: String = ""
    private var imageUrlString: String = ""
    private var webHtmlString: String = ""
    private var locationString: String = ""
    /**
     * Stays null until assigned; every !! read below throws NullPointerException if it is still
     * null.
     */
    private var gastronomieItem: GastronomieItemsEntity? = null

    companion object

    private fun valueInitialization() {
        telephoneString = gastronomieItem!!.telefon
        emailString = gastronomieItem!!.email
        // Joins the address as street, a line break, then postcode and town with a space, e.g.
        // "Hauptstr. 1\n12345 Ort".
        locationString =
                gastronomieItem!!.strasse + "\n" + gastronomieItem!!.plz + " " + gastronomieItem!!.ort
        faxString = gastronomieItem!!.fax
        webString = gastronomieItem!!.homepage
        imageUrlString = gastronomieItem!!.bild
        webHtmlString = gastronomieItem!!.beschreibung
    }

    private fun titleTextView() {
        mainTitleIn = gastronomieItem!!.bezeichnung

        // Both branches set the same text; only the top padding differs, 12 dp when there is a
        // title and 0 when it is empty, so an empty title leaves no gap.
        if (mainTitleIn.isNotEmpty()) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }

        // The highlight is applied whether or not the title is empty.
        textViewHighlight(titleTextView)
    }

    // Wires the phone, email and web buttons and sizes them by which contact data is present.
    private fun telephoneEmailWebContent() {

        Timber.logMessage("telephoneContent", "$telephoneString $emailString $webString")
        Timber.logMessage("TimberOut", "telephoneString $telephoneString")
        Timber.logMessage("TimberOut", "emailString $emailString")

        // Unlike the email button, this listener does not check whether a number exists before
        // calling callPhoneOnNumber.
        phoneBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "phoneBtnLinearLayout tapped")
            callPhoneOnNumber()
        }

        emailBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "emailBtnLinearLayout tapped")
            // Taps are ignored when there is no address, so the composer never opens empty.
            if (emailString.isNotEmpty())
                openEmailComposer()
        }

        webBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "webBtnLinearLayout tapped")
            // Any exception from parsing or launching the URL is swallowed, so a tap that cannot
            // open a page simply does nothing.
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                // Starts the tab in a new task and keeps it out of the recents list.
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                customTabsIntent.launchUrl(this, Uri.parse(webString))

            } catch (e: Exception) {
                //Do nothing
            }
        }
        // The chain covers all eight combinations of the three fields being empty or not. The
        // non-zero weights always add up to 3. With one button, that button takes the whole row
        // and both spacer views drop to zero width. With two buttons, only the spacer beside the
        // missing button is collapsed. When all three fields are empty, the row's height is set to
        // 0.
        if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            //All empty

            Timber.logMessage("1", "$telephoneString $emailString $webString")
            phoneEmailBtnsLinearLayout.layoutParams.height = 0
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            //telephoneString && emailString empty
            Timber.logMessage("TimberOut", "jnekjnc")
            Timber.logMessage("2", "$telephoneString $emailString $webString")
            // Only web is present, so its weight of 3 gives it the full row.
            buttonsWeightInLayout(0f, 0f, 3f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            //webString empty
            Timber.logMessage("3", "$telephoneString $emailString $webString")
            // Phone and email get 1.5 each, half the row apiece, and the spacer next to the
            // missing web button is collapsed.
            buttonsWeightInLayout(1.5f, 1.5f, 0f)
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("4", "$telephoneString $emailString $webString")
            //emailString empty
            buttonsWeightInLayout(1.5f, 0f, 1.5f)
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Timber.logMessage("5", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(0f, 3f, 0f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("6", "$telephoneString $emailString $webString")
            // All three are present, so each gets weight 1, a third of the row, and both spacers
            // keep their width.
            buttonsWeightInLayout(1f, 1f, 1f)
        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("7", "$telephoneString $emailString $webString")
            // Email and web share the row at 1.5 each, and the first spacer, beside the missing
            // phone button, is collapsed.
            buttonsWeightInLayout(0f, 1.5f, 1.5f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Timber.logMessage("7", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(3f, 0f, 0f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else {
            Timber.logMessage("wrong In", "$telephoneString $emailString $webString")
        }

    }

    /**
     * The add-contact button only triggers getContactsPermission; whatever follows depends on that
     * call.
     */
    private fun contactAddBtnContent() {
        Timber.logMessage("TimberOut", "telephoneString $telephoneString")

        contactBtnRelativeLayout.setOnClickListener {
            getContactsPermission()
        }

    }
}
