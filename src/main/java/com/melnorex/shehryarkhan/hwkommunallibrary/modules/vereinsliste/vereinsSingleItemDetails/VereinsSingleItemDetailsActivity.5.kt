/*
 * Shows the details of one VereinsItemsEntity. valueInitialization copies its phone, email, fax,
 * homepage, image, description and address into string fields, and builds a "Vorstand:" owner line
 * from the salutation and name parts. titleTextView puts the entity's bezeichnung into the title
 * view and styles it as selectable text. Both methods dereference vereinsItem with !!, so it must
 * be assigned first, and titleTextView also needs the lateinit view set.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.appbar.AppBarLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setHandlesColor
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity

class VereinsSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    /**
     * Stays null until assigned, and every read below uses !!, so calling either method before
     * then throws a NullPointerException.
     */
    private var vereinsItem: VereinsItemsEntity? = null
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var appbar: AppBarLayout
    private lateinit var titleTextView: TextView
    private lateinit var imageSliderLayout: SliderLayout

    /**
     * In the code shown, this is used only to convert 12 dp into pixels for the title padding.
     */
    private val helper = HelperDate()
    private var imageUrlStrings: Array<String>? = null
    private var mainTitleIn: String = ""
    private var locationString: String = ""
    private var telephoneString: String = ""
    private var faxString: String = ""
    private var emailString: String = ""
    private var webString: String = ""
    private var imageUrlString: String = ""
    private var ownerNameString: String = ""
    private var webHtmlString: String = ""

    private fun valueInitialization() {
        telephoneString = vereinsItem!!.telefon
        emailString = vereinsItem!!.email
        var strasse = vereinsItem!!.strasse
        var plz = vereinsItem!!.plz
        // Builds a two-line address: the street, then a newline, then the postcode and town
        // separated by a space.
        locationString = strasse + "\n" + plz + " " + vereinsItem!!.ort
        faxString = vereinsItem!!.fax
        webString = vereinsItem!!.homepage
        imageUrlString = vereinsItem!!.bild
        webHtmlString = vereinsItem!!.beschreibung

        // A salutation that is empty or a single space counts as absent. Every case inside this
        // block returns, so the name-only rules below apply only when there is no salutation.
        if (vereinsItem!!.anrede != "" && vereinsItem!!.anrede != " ") {
            // For example, anrede "A", an empty vorname and nachname "N" give "Vorstand: A N".
            if (vereinsItem!!.anrede != "" && vereinsItem!!.vorname == "" && vereinsItem!!.nachname != ""){
                var anrede = vereinsItem!!.anrede
                ownerNameString = "Vorstand: " + anrede + " " + vereinsItem!!.nachname
                return
            }
            if (vereinsItem!!.anrede != "" && vereinsItem!!.nachname == "" && vereinsItem!!.vorname != ""){
                var anrede = vereinsItem!!.anrede
                ownerNameString = "Vorstand: " + anrede + " " + vereinsItem!!.vorname
                return
            }
            // A salutation with no name at all produces no owner line, rather than "Vorstand: A"
            // on its own.
            if (vereinsItem!!.vorname == "" && vereinsItem!!.nachname == ""){
                //anrede is not empty but name is empty
                ownerNameString = ""
                return
            }
            if (vereinsItem!!.anrede != "" && vereinsItem!!.vorname != "" && vereinsItem!!.nachname != ""){
                var anrede = vereinsItem!!.anrede
                var vorname = vereinsItem!!.vorname
                var nachname = vereinsItem!!.nachname
                ownerNameString = "Vorstand: " + anrede + " " + vorname + " " + nachname
                return
            }
            ownerNameString = ""
            return
        }
        // Without a salutation, a surname alone gives "Vorstand: N", and both names give
        // "Vorstand: V N". If nachname is empty, neither branch runs, so ownerNameString keeps its
        // earlier value, which starts as "".
        if (vereinsItem!!.vorname == "" && vereinsItem!!.nachname != ""){
            var nachname = vereinsItem!!.nachname
            ownerNameString = "Vorstand: " + nachname
            return
        }
        if (vereinsItem!!.vorname != "" && vereinsItem!!.nachname != ""){
            var vorname = vereinsItem!!.vorname
            var nachname = vereinsItem!!.nachname
            ownerNameString = "Vorstand: " + vorname + " " + nachname
        }
    }

    /**
     * A non-empty title gets 12 dp of top padding and an empty one gets none. requestLayout
     * re-measures the view after the padding change.
     */
    private fun titleTextView(){
        mainTitleIn = vereinsItem!!.bezeichnung
        if(mainTitleIn.length > 0){
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView.requestLayout()
        }else{
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }
        textViewHighlight(titleTextView)
    }

    /**
     * Makes the text selectable without showing a cursor, with a transparent background and
     * highlight and handle colors taken from resources. setHandlesColor is an extension function
     * imported from the helper package.
     */
    private fun textViewHighlight(textViewCustom: TextView){
        textViewCustom.setTextIsSelectable(true)
        textViewCustom.setHighlightColor(ContextCompat.getColor(this, R.color.colorHighlighted))
        textViewCustom.isCursorVisible = false
        textViewCustom.setBackgroundColor(Color.TRANSPARENT)
        textViewCustom.setHandlesColor(ContextCompat.getColor(this, R.color.colorHighlightedBubbles))
    }
}
