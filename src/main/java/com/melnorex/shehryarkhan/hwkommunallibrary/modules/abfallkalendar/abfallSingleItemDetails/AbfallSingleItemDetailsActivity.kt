/*
 * Shows one entry passed in through the launching Intent: its weekday and date, a title, a
 * location line, a days-remaining label and an HTML description in a WebView. It also lets the
 * user add the entry to the device calendar as an all-day event. onCreate reads the extras and
 * picks the background image, its size and margins, and the screen colour, either from a microsite
 * entity or from GlobalApplication defaults. initView then binds the views and fills them in a
 * fixed order, because later steps read fields (dateInString, mainTitleIn, locationString) that
 * earlier ones set. Tapping the appointment row starts a permission chain that ends in the
 * calendar insert Intent, directly or after a request, a settings detour and onResume.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallSingleItemDetails

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class AbfallSingleItemDetailsActivity : BaseActivityOrientation() {

    /**
     * Supplies dialog texts, Snackbar texts and line limits for the permission flow, and the
     * collapsed height for an empty description.
     */
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * Date helper that every date step goes through: string-to-timestamp, weekday and date text,
     * days remaining and dp-to-pixel conversion.
     */
    private val helper = HelperDate()
    /**
     * Required entry shown on this screen; every fill method and the calendar insert read it with
     * !!, so it must be set in onCreate before initView runs.
     */
    private var abfallItem: AbfallItemsEntity? = null
    private var dashboardItem: DashboardEntity? = null
    /**
     * Present only when the screen is opened from a microsite; its presence decides whether
     * styling comes from this entity or from GlobalApplication.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Date string cut at its first dot in dayDateTimeTextViewValue. calendarDaysTextViewFetch and
     * addEventToDefaultCalendar read it afterwards, so those two depend on that method running
     * first.
     */
    private var dateInString: String = ""
    /**
     * Type name of the entry, set by titleDateTextView and reused as both title and description of
     * the calendar event.
     */
    private var mainTitleIn: String = ""
    /**
     * Set by locationTextViewValue and passed as the event location; it may be empty.
     */
    private var locationString: String = ""
    private var daysLeftString: String = ""
    private var webHtmlString: String = ""
    /**
     * Toolbar title taken from the submodule item when a microsite is shown, otherwise from the
     * dashboard item.
     */
    private var navigationTitle: String = ""
    lateinit var backgroundImageView: ImageView
    private lateinit var dayTextView: TextView
    private lateinit var dateTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var locationTextView: TextView
    private lateinit var calendarDaysTextView: TextView
    private lateinit var locationIconImageView: ImageView
    private lateinit var calendarIconImageView: ImageView
    private lateinit var locationMainLinearLayout: LinearLayout
    private lateinit var calendarMainLinearLayout: LinearLayout
    private lateinit var appointmentMainLinearLayout: LinearLayout
    private lateinit var webViewRelativeLayout: RelativeLayout
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private var webView: WebView? = null
    /**
     * Written on every permission result, granted or not; the event insert itself does not consult
     * it.
     */
    private var mCalendarPermissionsGranted = false


    companion object {
        private const val READ_CALENDAR = Manifest.permission.READ_CALENDAR
        private const val WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult, so both places must use this same constant.
         */
        private const val PERMISSIONS_REQUEST_WRITE_CALENDAR: Int = 123
    }

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.abfall_single_item_details_activity)
        // The ABFALL_ITEM extra is required. A missing extra or one of another type makes this
        // non-null cast throw, and the activity fails to start.
        abfallItem = intent.extras?.get("ABFALL_ITEM") as AbfallItemsEntity

        // Optional extra. When it is absent only a log line is written, but the non-microsite
        // branch below then needs it for the title.
        intent.extras?.get("DASHBOARD_ITEM")?.let {
            dashboardItem = it as DashboardEntity


            Timber.logMessage("dashboardItem", dashboardItem!!.navTitle + " " + javaClass.name)
        } ?: run {
            Timber.logMessage("dashboardItem", "null " + javaClass.name)
        }

        // Optional extra read before the microsite block, because that block takes navigationTitle
        // from it.
        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let {
            dashboardSubSingleItem = it as SubmodulesEntity


            Timber.logMessage(
                "dashboardSubSingleItem",
                dashboardSubSingleItem!!.navTitle + " " + javaClass.name
            )
        }

            ?: run {
                Timber.logMessage("dashboardItem", "null " + javaClass.name)
            }

        // Bound before the microsite check, because both branches below resize and re-constrain
        // this view.
        backgroundImageView = findViewById<ImageView>(R.id.abfall_details_background_imageView)


        // Microsite branch: image name, width, height and end/bottom margins all come from the
        // microsite entity instead of the global layout values.
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let {
            dashboardMicrositeItem = it as MicrositelayoutEntity

            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
            }

            Timber.logMessage(
                "IAmMicrosite",
                dashboardMicrositeItem!!.title + javaClass.name
            )

            //image set
            val id: Int = getIdFromRes(
                "drawable",
                this,
                dashboardMicrositeItem!!.getBackgroundImageNameOnlyDetails()
            )

            val myDrawable: Drawable = resources.getDrawable(id)

            backgroundImageView.setImageDrawable(myDrawable)



            backgroundImageView.requestLayout()
            // The layout params are changed in place and then assigned back, because assigning
            // them is what makes the view use the new width and height.
            val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height =
                dashboardMicrositeItem!!.getDetailsViewBackgroundImageHeightConstant().toInt()
            params.width =
                dashboardMicrositeItem!!.getDetailsViewBackgroundImageWidthConstant().toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val constraintLayout =
                findViewById<ConstraintLayout>(R.id.abfall_details_background_image_constraintLayout)
            // clone copies the layout's current constraints, so only the END and BOTTOM links
            // below change. applyTo then writes the whole set back, with the margins taken from
            // the entity.
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            constraintSet.connect(
                backgroundImageView.getId(),
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dashboardMicrositeItem!!.getDetailsViewBackgroundImageRightConstraint().toInt()
            )
            constraintSet.connect(
                backgroundImageView.getId(),
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                dashboardMicrositeItem!!.getDetailsViewBackgroundImageBottomConstraint()
                    .toInt()
            )
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        }
            ?: run {
                // Fallback branch when no microsite extra exists. It requires the DASHBOARD_ITEM
                // extra, because the next line dereferences dashboardItem with !!.
                Timber.logMessage("IAmNULLMicrosite", javaClass.name)

                navigationTitle = dashboardItem!!.navTitle

                //image set
                val id: Int = getIdFromRes(
                    "drawable",
                    this,
                    GlobalApplication.backgroundImageNameOnlyDetailsLayout
                )

                val myDrawable: Drawable = resources.getDrawable(id)

                backgroundImageView.setImageDrawable(myDrawable)



                backgroundImageView.requestLayout()
                val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
                params.height =
                    GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
                params.width =
                    GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
                backgroundImageView.layoutParams = params
                backgroundImageView.requestLayout()

                val constraintLayout =
                    findViewById<ConstraintLayout>(R.id.abfall_details_background_image_constraintLayout)
                val constraintSet = ConstraintSet()
                constraintSet.clone(constraintLayout)

                constraintSet.connect(
                    backgroundImageView.getId(),
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END,
                    GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt()
                )
                constraintSet.connect(
                    backgroundImageView.getId(),
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM,
                    GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt()
                )
                constraintSet.applyTo(constraintLayout)
                constraintLayout.requestLayout()

            }


        // Runs last, after navigationTitle and the styling source are decided, because initView
        // reads both.
        initView()

    }

    /**
     * Looks up a resource id by its name and type in this app's package. getIdentifier returns 0
     * when nothing matches; that case and any RuntimeException both return R.drawable.dummy_empty,
     * so callers always get a usable drawable id.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        var id: Int

        try {
            id = context.resources.getIdentifier(name, defType, context.packageName)

            return if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                id
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }
        } catch (e: RuntimeException) {

            e.printStackTrace()
            Timber.logMessage("eefrfrfrf", Unit.toString())

            return R.drawable.dummy_empty

        }


    }

    /**
     * Binds every view first, then fills them. The fill calls must keep their order:
     * dayDateTimeTextViewValue sets dateInString before calendarDaysTextViewFetch reads it, and
     * titleDateTextView and locationTextViewValue set the strings that the calendar insert uses
     * later.
     */
    private fun initView() {
        mainTopCoordinatorLayout = findViewById(R.id.abfall_details_coordinator_layout)
        val mainToolbar = findViewById<Toolbar>(R.id.abfall_details_toolbar)

        dayTextView = findViewById(R.id.abfall_details_day_textView)
        dateTextView = findViewById(R.id.abfall_details_date_textView)
        titleTextView = findViewById(R.id.abfall_details_title_textView)
        locationTextView = findViewById(R.id.abfall_details_location_textView)
        calendarDaysTextView = findViewById(R.id.abfall_details_calendar_textView)

        locationIconImageView = findViewById(R.id.abfall_details_location_imageView)
        calendarIconImageView = findViewById(R.id.abfall_details_calendar_imageView)

        locationMainLinearLayout = findViewById(R.id.abfall_details_location_linearLayout)
        calendarMainLinearLayout = findViewById(R.id.abfall_details_calendar_linearLayout)
        appointmentMainLinearLayout = findViewById(R.id.abfall_details_appointment_linearLayout)

        webViewRelativeLayout = findViewById(R.id.abfall_details_webView_relativeLayout)

        dayDateTimeTextViewValue()
        titleDateTextView()
        calendarDaysTextViewFetch()
        locationTextViewValue()

        // The WebView is looked up just before webViewContent, which configures it and loads the
        // HTML description.
        webView = findViewById(R.id.abfall_details_webView)
        webViewContent()


        // Screen background colour follows the same rule as the image: the microsite colour when
        // one was passed, otherwise the global one. Color.parseColor throws
        // IllegalArgumentException if the string is not a valid colour.
        if (dashboardMicrositeItem == null) {
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))

        } else {
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.getDetailViewBackgroundColor()))


        }



        setSupportActionBar(mainToolbar)
        supportActionBar?.let{
            setSupportActionBar(mainToolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)


        }


        mainToolbar.setNavigationOnClickListener {
            onBackPressed()
        }





        setSupportActionBar(mainToolbar)
        supportActionBar?.let {
            setSupportActionBar(mainToolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)

            mainToolbar.setTitleTextColor(Color.BLACK)
            mainToolbar.setSubtitleTextColor(Color.BLACK)




            // Shows the title chosen in onCreate; it stays empty if neither the submodule item nor
            // the dashboard item supplied one.
            it.setTitle(navigationTitle)

            // Assumes the toolbar's first child is its title TextView; if another view sits there,
            // this cast throws.
            val  tv = mainToolbar.getChildAt(0) as TextView
            tv.setTextSize(18f)

        }

        mainToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // SRC_ATOP keeps the arrow's shape but paints it fully in the tint colour. The icon exists
        // only after setDisplayHomeAsUpEnabled above, so this must come after that call.
        val upArrow: Drawable? = mainToolbar.getNavigationIcon()
        if (upArrow != null) {
            upArrow.setColorFilter(
                Color.parseColor(GlobalApplication.abfallTintColor),
                PorterDuff.Mode.SRC_ATOP
            )

        }

        appointmentMainLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.abfallTintColor))

        // Entry point of the calendar flow: each tap checks the permissions again instead of
        // relying on earlier results.
        appointmentMainLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "appointmentMainLinearLayout tapped")
            getCalendarPermission()


        }

    }

    /**
     * Fills the weekday and date texts from the entry's date and stores the trimmed string for
     * later steps.
     */
    private fun dayDateTimeTextViewValue() {
        dateInString = abfallItem!!.datum.date
        // Keeps only the text before the first dot; for example "abc.000" becomes "abc", and a
        // string without a dot stays whole.
        dateInString = dateInString.split(".").get(0)
        val dateTimestamp: Long? = helper.getStringToTimestamp(dateInString)

        dayTextView.setTextColor(Color.parseColor(GlobalApplication.abfallTintColor))

        dateTimestamp?.let {
            // A timestamp of exactly 12 leaves both texts blank instead of formatting it.
            if (dateTimestamp == 12L) {
                dayTextView.text = ""
                dateTextView.text = ""
            } else {
                dayTextView.text = helper.getOnlyDaySpell(it)
                dateTextView.text = helper.getDateTimeSpellWithoutLeadingZero(it)
            }
        } ?: run {
            // Reached when the helper returned null.
            dayTextView.text = helper.getOnlyDaySpell(dateTimestamp!!)
            dateTextView.text = helper.getDateTimeSpellWithoutLeadingZero(dateTimestamp!!)
        }
    }

    /**
     * Uses the first type entry's name as the title, adding 9 dp of top padding only when the name
     * is non-empty. An empty type list makes get(0) throw.
     */
    private fun titleDateTextView() {
        mainTitleIn = abfallItem!!.muelltypenEntity.get(0).bezeichnung

        if (mainTitleIn.length > 0) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 9), 0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }


    }

    /**
     * Turns the helper's day-count string into a label: "0" gives "Heute", "1" gives "Morgen", and
     * "5" gives "In 5 Tagen". Any non-empty value must be an integer, or parseInt throws
     * NumberFormatException.
     */
    private fun calendarDaysTextViewFetch() {
        daysLeftString = helper.getNumberOfDaysBetDate(dateInString)
        if (daysLeftString.length > 0) {
            Timber.logMessage("TimberOut", "daysleft: " + daysLeftString)

            if (Integer.parseInt(daysLeftString) == 0) {
                calendarDaysTextView.text = "Heute"
            } else if (Integer.parseInt(daysLeftString) == 1) {
                calendarDaysTextView.text = "Morgen"
            } else {
                calendarDaysTextView.text = "In " + daysLeftString + " Tagen"
            }
            calendarMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 8), 0, 0)
            calendarMainLinearLayout.requestLayout()

        } else {

            calendarDaysTextView.text = daysLeftString
            calendarMainLinearLayout.layoutParams.height = -15
            calendarMainLinearLayout.setPadding(0, 0, 0, 0)
            calendarMainLinearLayout.requestLayout()
            calendarMainLinearLayout.visibility = View.INVISIBLE

        }
    }

    /**
     * Shows the first district's name with 15 dp of top spacing. An empty name removes the row
     * with GONE, so it takes no space. An empty district list makes get(0) throw.
     */
    private fun locationTextViewValue() {

        locationString = abfallItem!!.bezirkeEntity.get(0).bezeichnung


        if (locationString.length > 0) {
            locationTextView.text = locationString
            locationMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 15), 0, 0)
            locationMainLinearLayout.requestLayout()


        } else {
            locationTextView.text = locationString
            locationMainLinearLayout.layoutParams.height = -15
            locationMainLinearLayout.setPadding(0, 0, 0, 0)
            locationMainLinearLayout.requestLayout()
            locationMainLinearLayout.visibility = View.GONE

        }
    }

    /**
     * Renders the first type's description as HTML. Only a non-empty description enables
     * JavaScript, installs the custom clients and loads the content.
     */
    private fun webViewContent() {
        webHtmlString = abfallItem!!.muelltypenEntity.get(0).beschreibung

        if (webHtmlString.length > 0) {
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            // With a null base URL the HTML is loaded as inline data, not fetched from a site.
            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            // The transparent background lets the screen colour set in initView show through the
            // page.
            webView?.setBackgroundColor(Color.TRANSPARENT)
            webViewRelativeLayout.setPadding(0, helper.dpsToPixels(this, 20), 0, 0)
            webViewRelativeLayout.requestLayout()
        } else {

            // Without a description the WebView is never set up, and its container is given
            // mainConfig.zeroFloat as height with no padding.
            webViewRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            webViewRelativeLayout.setPadding(0, 0, 0, 0)
            webViewRelativeLayout.requestLayout()
        }
    }

    /**
     * Builds an insert Intent for the system calendar app and starts it. The user confirms the
     * event there, so this method itself writes nothing to the calendar provider.
     */
    private fun addEventToDefaultCalendar() {
        Timber.logMessage("TimberOut", "addEventToDefaultCalendar")

        val calIntent = Intent(Intent.ACTION_INSERT).apply {
            type = "vnd.android.cursor.item/event"
            // The title and description both carry mainTitleIn, and the location is
            // locationString; both were set while initView ran.
            putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            putExtra(CalendarContract.Events.EVENT_LOCATION, locationString)
            putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)

        }

        Timber.logMessage("TimberOut", "startTimeTimestamp == 0   ")
        // start calender: UTC
        val today = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val year = SimpleDateFormat("yyyy")
        val month = SimpleDateFormat("MM")
        val dayOfTheMonth = SimpleDateFormat("dd")

        today.timeZone = TimeZone.getTimeZone("UTC")
        // Same conversion as in dayDateTimeTextViewValue. A null result makes the !! below throw,
        // so the insert only works for dates the helper can parse.
        val stringToTimestampDate = helper.getStringToTimestamp(dateInString)
        // The helper's value is multiplied by 1000 before going into Date, which takes
        // milliseconds; for example 86400 becomes 86400000.
        val stringToTimestampDateInMillis = stringToTimestampDate?.times(1000)
        val d = Date(stringToTimestampDateInMillis!!)


        today.set(
            Integer.parseInt(year.format(d)),
            Integer.parseInt(month.format(d)),
            Integer.parseInt(dayOfTheMonth.format(d)),
            0,
            0,
            0
        )

        // Setting time from d replaces the fields set by the call above, so the begin time is
        // exactly d's instant.
        today.time = d

        // Marked as an all-day event in UTC, matching the UTC Calendar used for the times.
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
        calIntent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").id)
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, today.timeInMillis)
        // The end time is one calendar day after the begin time, found by Calendar.add on the same
        // instance after the begin extra was stored.
        today.add(Calendar.DATE, 1)
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, today.timeInMillis)
        // Starts the calendar app in a new task and keeps it out of the recent-apps list.
        calIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        startActivity(calIntent)

    }

    /**
     * Checks both calendar permissions. If both are held, the event opens at once; otherwise a
     * yes/no dialog explains the request, and only "yes" triggers the system permission prompt.
     */
    private fun getCalendarPermission() {

        if (ContextCompat.checkSelfPermission(
                applicationContext,
                READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
            &&
            ContextCompat.checkSelfPermission(
                applicationContext,
                WRITE_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            addEventToDefaultCalendar()
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 4")

            val alertFragment = CustomAlertDialogFragment.newInstance(
                mainConfig!!.alertEventServicesTitle,
                mainConfig!!.alertEventServicesMessage,
                mainConfig!!.eventServicesActionTitleOne,
                mainConfig!!.eventServicesActionTitleTwo,
                2
            )
            // If show throws, the exception is printed and logged, and the listener below is still
            // attached.
            try {
                alertFragment.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {

                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }

            // The listener is attached after show. "Yes" asks for both permissions in one request
            // with PERMISSIONS_REQUEST_WRITE_CALENDAR; "No" only logs.
            alertFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    Timber.logMessage("TimberOut", "onYesClicked")
                    ActivityCompat.requestPermissions(
                        this@AbfallSingleItemDetailsActivity,
                        arrayOf(
                            READ_CALENDAR,
                            WRITE_CALENDAR
                        ),
                        PERMISSIONS_REQUEST_WRITE_CALENDAR
                    )
                }

                override fun onNoClicked() {
                    Timber.logMessage("TimberOut", "onNoClicked")
                }

            })


        }
    }

    /**
     * Handles the answer to the calendar request. When the first result is granted, the event
     * opens; otherwise each permission is checked to see whether the system can still prompt for
     * it.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_CALENDAR ->
                run {
                    // If request is cancelled, the result arrays are empty.

                    mCalendarPermissionsGranted = false

                    // A cancelled request arrives with empty arrays and is ignored.
                    if (grantResults.isNotEmpty()) {

                        // Only the first result is checked; in the request it belongs to
                        // READ_CALENDAR.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Timber.logMessage(
                                "TimberOut",
                                "onRequestPermissionsResult: permission granted"
                            )
                            mCalendarPermissionsGranted = true
                            addEventToDefaultCalendar()

                        } else {
                            mCalendarPermissionsGranted = false
                            Timber.logMessage(
                                "TimberOut",
                                "onRequestPermissionsResult: permission not granted"
                            )

                            // Set when some denied permission can no longer be asked for; that
                            // case alone leads to the settings Snackbar.
                            var forEverDeniedFlag = false

                            for (permission in permissions) {
                                // False after a denial means the system will not show the prompt
                                // again. The permission then counts as permanently denied, unless
                                // the check below finds it granted.
                                var showRationale: Boolean =
                                    ActivityCompat.shouldShowRequestPermissionRationale(
                                        this,
                                        permission
                                    )
                                if (showRationale) {
                                    Timber.logMessage("TimberOut", "denied  " + permission)

                                } else {

                                    if (ActivityCompat.checkSelfPermission(
                                            this,
                                            permission
                                        ) == PackageManager.PERMISSION_GRANTED
                                    ) {
                                        Timber.logMessage("TimberOut", "allowed  " + permission)

                                    } else {
                                        forEverDeniedFlag = true
                                        Timber.logMessage(
                                            "TimberOut",
                                            "set to never ask again  " + permission
                                        )

                                    }
                                }
                            }


                            if (forEverDeniedFlag) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                // Offers a shortcut to this app's system settings page, because
                                // the permission can no longer be granted from inside the app.
                                val thisCreatedSnackbar =
                                    Snackbar.make(
                                        mainTopCoordinatorLayout,
                                        mainConfig!!.snackbarCalendarMessage,
                                        Snackbar.LENGTH_LONG
                                    )
                                        .setAction(mainConfig!!.snackbarCalendarBtnTitle) { view: View? ->
                                            goToSettingsFlagForCalendar = true;
                                            val intent = Intent(Intent.ACTION_VIEW)
                                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            // The "package:" URI makes the settings screen open on
                                            // this app's own details page.
                                            intent.data = Uri.parse("package:" + packageName)
                                            intent.flags =
                                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                            startActivity(intent)
                                        }

                                val snackbarView = thisCreatedSnackbar.view
                                val textView =
                                    snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                                // Raises the Snackbar's line limit so the longer settings message
                                // is not cut off.
                                textView.maxLines =
                                    mainConfig!!.maxLinesSnackBar

                                thisCreatedSnackbar.setCallback(object : Snackbar.Callback() {
                                    override fun onDismissed(
                                        transientBottomBar: Snackbar?,
                                        event: Int
                                    ) {
                                        Timber.logMessage("TimberOut", "onDismissed")


                                    }
                                })
                                thisCreatedSnackbar.show()

                            }


                        }
                    }
                }
        }
    }

    /**
     * Set only by the Snackbar settings action and cleared in onResume, so it covers a single
     * return from settings.
     */
    private var goToSettingsFlagForCalendar: Boolean = false

    /**
     * After a return from settings, opens the event only if both calendar permissions are now
     * granted. The flag is cleared first, so later resumes do nothing.
     */
    override fun onResume() {
        super.onResume()
        if (goToSettingsFlagForCalendar) {
            goToSettingsFlagForCalendar = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                addEventToDefaultCalendar()

            } else {
                Timber.logMessage("TimberOut", "nop permission")

            }
        }
    }

}
