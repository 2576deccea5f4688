/*
 * Shows one club's detail screen and lays out its phone, email, web and contact buttons. The three
 * contact strings start empty, and an empty string means that button gets no space.
 * telephoneEmailWebContent reads the strings once to set button weights and spacer widths, but its
 * click listeners read them again on each tap. All lateinit views must be assigned before either
 * content method runs; otherwise Kotlin throws UninitializedPropertyAccessException.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

// Shows the details of a single club, including its phone, email, web and contact buttons.
 class VereinsSingleItemDetailsActivity: BaseActivityOrientation(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    companion object

    /* Declaring views */
    private lateinit var buttonsPadding1TextView: TextView
    /**
     * The two padding TextViews act as spacers between buttons. With two buttons visible, one
     * spacer keeps its width; with one button or none, both are set to zero.
     */
    private lateinit var buttonsPadding2TextView: TextView
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var phoneBtnLinearLayout: LinearLayout
    /**
     * This row holds the phone, email and web buttons. Its height is set to 0 only when all three
     * strings are empty, which collapses the row.
     */
    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    private lateinit var webBtnLinearLayout: LinearLayout

    /* Declaring variables */
    private var telephoneString = ""
    /**
     * Empty is the "not available" state that every branch in telephoneEmailWebContent tests with
     * isEmpty/isNotEmpty.
     */
    private var emailString = ""
    private var webString = ""



    /**
     * Wires the phone, email and web buttons and sizes them
     * depending on which of telephoneString, emailString and webString are set
     */
    private fun telephoneEmailWebContent() {
        Timber.logMessage("telephoneContent","${telephoneString} ${emailString} ${webString}")
        Timber.logMessage("TimberOut","telephoneString ${telephoneString}")
        Timber.logMessage("TimberOut","emailString ${emailString}")
        // The phone listener calls callPhoneOnNumber without testing telephoneString first.
        phoneBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut","phoneBtnLinearLayout tapped")
            callPhoneOnNumber()
        }

        emailBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut","emailBtnLinearLayout tapped")
            // count() > 0 is the same test as isNotEmpty(), so an empty address does nothing on
            // tap.
            if (emailString.count() > 0){
                openEmailComposer()
            }
        }

        webBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut","webBtnLinearLayout tapped")
            // Any exception thrown while building or launching the Custom Tab is caught here, so a
            // tap never passes it on.
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                // setFlags replaces the intent's existing flags rather than adding to them. The
                // tab opens in a new task and is kept out of the recents list.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                customTabsIntent.launchUrl(this, Uri.parse(webString))
            } catch (e: Exception) {

            }
        }
        // The eight branches cover every empty/non-empty combination of the three strings. The
        // weights of the visible buttons always add up to 3.0, so one button gets 3.0, two get 1.5
        // each, and three get 1.0 each.
        if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Timber.logMessage("1","${telephoneString} ${emailString} ${webString}")
            // When no button has content, zeroing the row height hides the whole row. The spacers
            // are also zeroed so they take no width.
            phoneEmailBtnsLinearLayout.layoutParams.height = 0

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("TimberOut","jnekjnc")
            Timber.logMessage("2","${telephoneString} ${emailString} ${webString}")
            // Only web is set, so the web button takes the full weight of 3.0 and both spacers
            // disappear.
            buttonsWeightInLayout(0.0f, 0.0f, 3.0f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Timber.logMessage("3","${telephoneString} ${emailString} ${webString}")
            // Phone and email share the row at 1.5 each. Only the second spacer is removed, so the
            // first one still separates them.
            buttonsWeightInLayout(1.5f, 1.5f, 0.0f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("4","${telephoneString} ${emailString} ${webString}")
            // Phone and web split the row 1.5/1.5 with email at 0. The second spacer is zeroed and
            // the first one is kept.
            buttonsWeightInLayout(1.5f, 0.0f, 1.5f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Timber.logMessage("5","${telephoneString} ${emailString} ${webString}")
            buttonsWeightInLayout(0.0f, 3.0f, 0.0f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("6","${telephoneString} ${emailString} ${webString}")
            // All three buttons are present, so each gets weight 1.0 and both spacers keep their
            // widths.
            buttonsWeightInLayout(1.0f, 1.0f, 1.0f)

        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("7","${telephoneString} ${emailString} ${webString}")
            // Email and web split the row 1.5/1.5, and the first spacer is zeroed.
            buttonsWeightInLayout(0.0f, 1.5f, 1.5f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()

        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Timber.logMessage("7","${telephoneString} ${emailString} ${webString}")
            buttonsWeightInLayout(3.0f, 0.0f, 0.0f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else {
            Timber.logMessage("wrong In","${telephoneString} ${emailString} ${webString}")
        }
    }

    /**
     * Lets the contact button ask for the contacts permission when tapped
     */

    private fun contactAddBtnContent() {
        Timber.logMessage("TimberOut","telephoneString ${telephoneString}")
        // A tap only calls getContactsPermission; nothing in this listener adds a contact. The
        // permission request runs again on every tap.
        contactBtnRelativeLayout.setOnClickListener {
            getContactsPermission()
        }
    }
}
