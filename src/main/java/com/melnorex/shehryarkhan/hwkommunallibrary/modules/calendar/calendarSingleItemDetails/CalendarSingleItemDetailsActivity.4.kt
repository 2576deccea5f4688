package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.maps.OnMapReadyCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

class CalendarSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    GeneralDialogFragment.OnDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {


    private var calendarItem: CalendarItems? = null

    private var dashboardMicrositeItem: MicrositelayoutEntity? = null

    private var mapExistenceFlag: Boolean = true

    private fun latLngFetch() {
        longitude = calendarItem!!.lng
        latitude = calendarItem!!.lat
        Timber.logMessage("TimberOut", "mapExist longitude enceFlag" + longitude)
        mapExistenceFlag = longitude.isNotEmpty()
        Timber.logMessage("TimberOut", "mapExistenceFlag" + mapExistenceFlag)
    }

    private lateinit var categoryRecyclerView : RecyclerView

    private var dashboardItem: DashboardEntity? = null


    private fun categoryRecyclerView(){
        categoryRecyclerView = findViewById(R.id.calendar_details_category_recyclerView)
        categoryRecyclerView.setPadding(0, 0, 0, 0)
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        flexboxLayoutManager.alignItems = AlignItems.STRETCH
        Timber.logMessage("TimberOut", "Picasso calendar.calendar"+ calendarItem!!.kategorien.size)
        dashboardMicrositeItem?.run {
            dashboardMicrositeItem=this
            Timber.logMessage("MicrositeItemFD", "LabelTextColor: " + this.categoryLabelTextColor +" " + this@CalendarSingleItemDetailsActivity.javaClass.name)
            categoryRecyclerView.adapter = CalendarCategoryItemAdapter(calendarItem!!.kategorien, dashboardItem, dashboardMicrositeItem)
        } ?: run {
            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: " + GlobalApplication.categoryLabelTextColorLayout)
            categoryRecyclerView.adapter =
                CalendarCategoryItemAdapter(
                    calendarItem!!.kategorien,
                    dashboardItem
                )
        }
        categoryRecyclerView.layoutManager = flexboxLayoutManager

        helper.getCalendarStartDateTime(1567288800L, 1567321200L)

    }
    private fun titleTextView(){
        mainTitleIn = calendarItem!!.bezeichnung

        val titleTextFlag = mainTitleIn.isNotEmpty()
        if (titleTextFlag==true){
            titleTextView.text = mainTitleIn
            val topPadding = helper.dpsToPixels(this, 12)
            titleTextView.setPadding(0, topPadding, 0,0)
            titleTextView.requestLayout()
        }else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0,0,0,0)
            titleTextView.requestLayout()
        }
    }

    private var latitude  = ""
    private var longitude  = ""

    private fun locationTextView(){
        locationString = calendarItem!!.veranstaltungsort
        val locationHouseString = calendarItem!!.strasse
        val locationHouseNumber = calendarItem!!.hausnummer
        val locationStreetString = calendarItem!!.plz
        val locationPopString = calendarItem!!.ort
        val locationTextFlag = locationString.isNotEmpty()

        if (locationTextFlag == true){
        if (locationStreetString.isNotEmpty() ||  locationPopString.isNotEmpty()){
            locationTextView.text = locationString+"\n"+ locationHouseString+" "+locationHouseNumber+"\n"+locationStreetString+" "+locationPopString
        }else {
            locationTextView.text = locationString + " " + locationHouseString + " " + locationHouseNumber + " " + locationStreetString + " " + locationPopString
        }
            val topPadding = helper.dpsToPixels(this, 15)
            locationMainLinearLayout.setPadding(0, topPadding, 0,0)
            locationMainLinearLayout.requestLayout()
        }
        else
        {
            locationTextView.text = locationString
            val params = locationMainLinearLayout.layoutParams
            params.height = -15
            locationMainLinearLayout.setPadding(0,0,0,0)
            locationMainLinearLayout.requestLayout()
            locationMainLinearLayout.visibility = View.GONE
        }
    }

    private fun webViewContentSettings(){
        webHtmlString = calendarItem!!.beschreibung
        val webViewFlag =  webHtmlString.isNotEmpty()
        if (webViewFlag==true) {
            webView?.visibility = View.VISIBLE
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            webView?.isFocusable = false

            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            webView?.isFocusable = false
            webView?.setBackgroundColor(Color.TRANSPARENT)
        }
        else {
            webView?.layoutParams?.height = 0
            webView?.visibility = View.INVISIBLE
            webView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    companion object

    private lateinit var locationMainLinearLayout : LinearLayout

    private lateinit var personMainLinearLayout : LinearLayout

    private lateinit var titleTextView : TextView

    private lateinit var locationTextView : TextView

    private var mainTitleIn : String = ""

    private var locationString  : String = ""

    private lateinit var organizerTextView : TextView

    private var organizerString : String = ""

    private fun organizerTextViewFetch(){
        organizerString = calendarItem!!.veranstalter
        val organizerTextFlag = organizerString.isNotEmpty()
        if (organizerTextFlag==true) {
            organizerTextView.text = organizerString
            val topPadding = helper.dpsToPixels(this, 10)
            personMainLinearLayout.setPadding(0, topPadding, 0, 0)
            personMainLinearLayout.requestLayout()
        }
        else {
            organizerTextView.text = organizerString
            val params = personMainLinearLayout.layoutParams
            params.height = -15
            personMainLinearLayout.setPadding(0,0, 0,0)
            personMainLinearLayout.requestLayout()
            personMainLinearLayout.visibility = View.INVISIBLE
        }
    }

    private var webView : WebView? = null

    private val helper = HelperDate()

    private var webHtmlString = ""
}
