/*
 * Shows one dashboard sub-screen. onCreate reads a DashboardEntity and a MicrositelayoutEntity
 * from the intent, keeps the submodules worth showing, and styles the toolbar, status bar, header
 * texts and background image from the microsite settings. Two lists are built side by side:
 * dashboardSubmodulesModel holds the source entities and dashboardBlockObjectModel holds the
 * display models, and every later step keeps them index-aligned. When a RECTANGLECONTENT entry
 * with a valid URL exists, jsonContentFetch loads its tiles on an OkHttp thread and swaps them
 * into both lists at contentItemIndex; on failure that entry is removed instead. Every path ends
 * in setUpLayout, which builds the two-column grid and the tap routing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.webkit.URLUtil
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.BavarianCircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.CircumstancesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities.FormulaBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities.ProcessBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BrowserExternalComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setStatusBarIconsLight
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.activities.FormulaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.activities.ProcessMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServicesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCitizenModule
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardModuleType
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.Span.SpaceItemDecorator
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentTiles
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.DashboardContentModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.HomepageMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity.MaengelmeldungsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.IOException
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Acts as the click target for links inside content tiles through
 * IDashSubModuleContentItemClickListen. setUpLayout hands this activity to the adapter with
 * setClickItem, and contentChildClickPass does the routing.
 */
class DashboardSubTextModuleMainActivity : BaseActivityOrientation(), IDashSubModuleContentItemClickListen
{

    //all the widget variables with its type
    private lateinit var mainTopRelativeLayout : RelativeLayout
    // Assigned in onCreate from the layout. It is tinted and given a click handler only when the
    // top navigation is transparent.
    private lateinit var backBtnImageView : ImageButton
    // Wraps the two header texts. onCreate collapses it to 5 px high when there is no header text,
    // and gives it fixed pixel margins when there is.
    private lateinit var detailsTextRelativeLayout : RelativeLayout
    // Shows the microsite subtitle text. Its height is forced to 0 when only a title is set.
    private lateinit var detailsTopTextView : TextView
    // Shows the microsite title text. Its height is forced to 0 when only a subtitle is set.
    private lateinit var detailsShortTopTextView : TextView
    // Optional background image. It is shrunk to 0 by 0 when the microsite names no image;
    // otherwise it is sized and placed with a ConstraintSet.
    private lateinit var dashboardSubViewBackgroundImageView : ImageView
    private var dummyTopNavView : ImageView ?= null
    // Spinner shown only while content tiles load. It is dismissed by the delayed reveal in
    // setUpLayout or by the No button of the error dialog, and it stays null when no fetch was
    // started, so both dismiss calls go through null checks.
    private var hud: KProgressHUD ?= null

    // Display models handed to DashboardSubModuleAdapter, one per entry of
    // dashboardSubmodulesModel and in the same order, so an index into one list names the same row
    // in the other. Any insert or removal has to be made in both lists at the same index.
    private var  dashboardBlockObjectModel: MutableList<DashboardCollapseBlockObjectModel> = arrayListOf()

    // Supplies section titles, alert texts and the app frame version that is sent as a request
    // header.
    private val mainConfig = MainConfig()


    //save the global data variables here
    private lateinit var dashboardItem : DashboardEntity
    // Layout and colour settings of the microsite: header texts, colours and paddings, the
    // background image and its constraints, the background colour, and the top navigation flags.
    private lateinit var dashboardMicrositeItem : MicrositelayoutEntity
    // Filtered submodules in display order. The grid click listener reads this list by adapter
    // position, so it must stay aligned with dashboardBlockObjectModel.
    private var dashboardSubmodulesModel : MutableList<SubmodulesEntity> = arrayListOf()
    // First RECTANGLECONTENT submodule, set before the fetch starts. Every tile entity built in
    // jsonContentFetch copies its pushInternalKey.
    private var singleContentRawItem : SubmodulesEntity ?= null
    // Copied from the microsite in onCreate. It chooses between microsite-coloured and white
    // styling for the toolbar, status bar, back arrow and header spacing.
    private var topNavigationTransparent : Boolean = false


    //vars
    private val helper = HelperDate()

    // One client per activity instance: 10 s to connect, 10 s to write and 30 s to read, with a
    // retry on connection failure. Only jsonContentFetch sends requests through it.
    private val client =     //OKHTTP client customise
        OkHttpClient.Builder()
            .run {
                connectTimeout(10, TimeUnit.SECONDS)
                retryOnConnectionFailure(true)
                writeTimeout(10, TimeUnit.SECONDS)
                readTimeout(30, TimeUnit.SECONDS)
                // Adds an X-App-Version header to every request this client sends. It builds a new
                // MainConfig on each request instead of reusing the field. header() replaces one
                // already set on the request, so it is sent once.
                addInterceptor { chain ->
                    val origin: Request = chain.request()
                    // newBuilder starts from a copy of the outgoing request, so the header is
                    // added without touching the original object.
                    val builder: Request.Builder = origin.newBuilder()
                    builder.header("X-App-Version", MainConfig().appFrameVersion)
                    chain.proceed(builder.build())
                }
                build()
            }

    // Builds the content request URL, shows the server error dialog and holds the default tint
    // colour.
    private val config = AppConfig()
    // Set only in setUpLayout; reading it before that throws UninitializedPropertyAccessException.
    lateinit var adapter : DashboardSubModuleAdapter
    // Position of the RECTANGLECONTENT entry in both lists, or -1 when there is none. Removing the
    // entry on failure and inserting tiles on success both start from this index.
    private var contentItemIndex = -1

    // Looked up on first access, which has to come after setContentView.
    val dashboardSubViewNestedScrollView: NestedScrollView by lazy {
        findViewById(R.id.dashboard_sub_text_module_nestedScrollView)
    }

    var overallXScroll: Int = 0

    // Display width in pixels, measured in onCreate and passed to the adapter.
    private var screenWidth : Int = 0

    // Looked up on first access. onCreate first touches it after setContentView, when it sets
    // margins or alpha.
    val dashboardSubViewRecyclerView : RecyclerView by lazy {
        findViewById(R.id.dashboard_sub_text_module_recyclerView)
    }

    // Runs the whole setup in a fixed order. It reads the extras and filters the submodules,
    // styles the bars and the header, and places the background image. It then either starts the
    // content fetch or calls setUpLayout directly. The status bar branch near the end runs after
    // the first decor background colour is set, and in the opaque case it replaces that colour
    // with white.
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_sub_text_module_main_activity)

        // Both extras must be present. A missing extra gives null, and casting null to the
        // non-null entity type throws, which ends onCreate.
        dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        dashboardMicrositeItem =
            intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity
        dashboardSubmodulesModel.clear()
        // Empty headers and footers without a divider line are left out
        for (i in 0 until dashboardItem.submodules.size) {
            // Headers are dropped only when they have neither a divider line nor a title; footers
            // are dropped whenever dividerLine is false, whatever their title. For example, a
            // footer titled "More" with dividerLine false is skipped, while a header titled "More"
            // with dividerLine false is kept. For entries with these four block codes, dividerLine
            // is read with !!, so it must be non-null.
            if (dashboardItem.submodules[i].block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode && !dashboardItem.submodules[i].dividerLine!! && dashboardItem.submodules[i].title == "") {
                Timber.logMessage("dividerFoundConH", "removeIt")
            } else if (dashboardItem.submodules[i].block == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode && !dashboardItem.submodules[i].dividerLine!! && dashboardItem.submodules[i].title == "") {
                Timber.logMessage("dividerFoundThemH", "removeIt")
            } else if (dashboardItem.submodules[i].block == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode && !dashboardItem.submodules[i].dividerLine!!) {
                Timber.logMessage("dividerFoundConF", "removeIt")
            } else if (dashboardItem.submodules[i].block == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode && !dashboardItem.submodules[i].dividerLine!!) {
                Timber.logMessage("dividerFoundThemF", "removeIt")
            } else {
                dashboardSubmodulesModel.add(dashboardItem.submodules[i])
            }
            // Logs every submodule, including the ones just skipped.
            Timber.logMessage("dashboardItem", dashboardItem.submodules[i].title + " "+ this::class.java.name)

        }

        topNavigationTransparent = dashboardMicrositeItem.topNavigationTransparent

        // Reads the full display size in pixels. Only the width is kept, for the adapter.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenHeight = metrics.heightPixels
        screenWidth = metrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  " + screenHeight)
        Timber.logMessage("TimberOut", "screenWidth  " + screenWidth)
        Timber.logMessage("sescreenWidth", "" + screenWidth)

        val toolbar: Toolbar =
            findViewById(R.id.dashboard_sub_text_module_nav_toolbar)
        val appBar: AppBarLayout =
            findViewById(R.id.dashboard_sub_text_module_appBarLayout)
        // Makes the toolbar the action bar, so supportActionBar is non-null in the block below.
        setSupportActionBar(toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let { actionBar ->
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)

            // With a transparent top navigation the title takes the microsite background colour;
            // otherwise it is black. Color.parseColor throws IllegalArgumentException for a string
            // it cannot parse, and this holds for every colour string read in this method.
            if (topNavigationTransparent == true) {
                toolbar.setTitleTextColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor)) //set title Color
                toolbar.setSubtitleTextColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            } else {
                toolbar.setTitleTextColor(Color.BLACK) //set title Color
                toolbar.setSubtitleTextColor(Color.BLACK)
            }

            actionBar.title = dashboardItem.navTitle

            // Relies on the toolbar's first child being the title TextView once a title is set;
            // any other first child makes this cast throw.
            val titleView = toolbar.getChildAt(0) as TextView
            titleView.textSize = 18f
        }

        // The toolbar's up button behaves like the system back action.
        toolbar.setNavigationOnClickListener {
            this@DashboardSubTextModuleMainActivity.onBackPressed()
        }
        // The up arrow is tinted with the microsite background colour when the navigation is
        // transparent, and with the dashboard tint colour otherwise. SRC_ATOP keeps the icon's
        // shape and replaces its colour.
        if (topNavigationTransparent == true) {
            val upArrow: Drawable? =
                toolbar.navigationIcon
            if (upArrow != null) {
                upArrow.setColorFilter(
                    Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        } else {
            val upArrow: Drawable? = toolbar.navigationIcon
            if (upArrow != null) {
                upArrow.setColorFilter(
                    Color.parseColor(dashboardItem.tintcolor),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }
        // A StateListAnimator with one empty state set matches every state, so the app bar keeps
        // an elevation of 0.1 in all of them. bringToFront then draws the app bar above its
        // sibling views.
        if (topNavigationTransparent == true) {
            val stateListAnimator = StateListAnimator()
            stateListAnimator.addState(intArrayOf(), ObjectAnimator.ofFloat(appBar, "elevation", 0.1f))
            appBar.stateListAnimator = stateListAnimator
            appBar.bringToFront()
        }
        val window = this@DashboardSubTextModuleMainActivity.window
        val background = window.decorView
        // First background colour for the window. The opaque branch further down replaces it with
        // white.
        background.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))


        backBtnImageView = findViewById(R.id.dashboard_sub_text_module_toolbar_back_imageView)
        detailsTextRelativeLayout = findViewById(R.id.dashboard_sub_view_text_details_relativeLayout)
        detailsShortTopTextView = findViewById(R.id.dashboard_sub_view_text_short_details_textView)
        detailsTopTextView = findViewById(R.id.dashboard_sub_view_text_details_textView)
        dashboardSubViewBackgroundImageView =
            findViewById<ImageView>(R.id.dashboard_sub_text_module_background_imageView)
        mainTopRelativeLayout =
            findViewById<View>(R.id.dashboard_sub_text_module_main_top_relativelayout) as RelativeLayout
        // The top area takes the microsite background colour whatever the navigation mode.
        mainTopRelativeLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))


        // Sets the recycler's top spacing. When both header texts are empty and either the header
        // height is 0 or no logo is named, the list gets the no-header padding on top and 10 px
        // below; the two branches set the same margins. Both texts are read with !!, so they must
        // be non-null.
        if (dashboardMicrositeItem.dashboardHeaderViewHeight == 0 && dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty()) {
            Timber.logMessage("CASEHeader", "AllEmptyWithNoHeader")
//Setting Top space here
            val params = dashboardSubViewRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
            // The dimension is read as a pixel size from resources, so it follows the screen
            // density.
            params.setMargins(0,resources.getDimensionPixelSize(R.dimen.dashboard_no_header_pad),0,10)
            dashboardSubViewRecyclerView.layoutParams = params
            dashboardSubViewRecyclerView.requestLayout()

        } else if (dashboardMicrositeItem.logoImageName.isEmpty() && dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty()) {
//Setting Top space here
            Timber.logMessage("CASERZR", "AllEmptyAreHere")
            val params = dashboardSubViewRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(0,resources.getDimensionPixelSize(R.dimen.dashboard_no_header_pad),0,10)
            dashboardSubViewRecyclerView.layoutParams = params
            dashboardSubViewRecyclerView.requestLayout()
        }

        // The header text layout has four cases: no texts (with or without a logo), title only,
        // subtitle only, and both. In the first two cases the text block is collapsed and both
        // texts are cleared.
        if (dashboardMicrositeItem.logoImageName.isEmpty() && dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty()) {

            Timber.logMessage("CaseNothing", "NothingOnTheTopOfHeader")
            detailsShortTopTextView.text =""
            detailsTopTextView.text =""
            val params =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            // Transparent navigation gets 10 dp on top, converted by dpsToPixels; otherwise the
            // margin is a raw 5 px.
            if (topNavigationTransparent == true) {
                params.setMargins(
                    0, helper.dpsToPixels(
                        activity = this,
                        10
                    ), 0, 0
                )
            } else {
                params.setMargins(0, 5, 0, 0)
            }
            // params is the same LayoutParams object as layoutParams, so the height of 5 px set
            // here survives the reassignment on the next line.
            detailsTextRelativeLayout.layoutParams.height = 5
            detailsTextRelativeLayout.layoutParams = params
            detailsTextRelativeLayout.requestLayout()

        } else if (dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty()) {
            // Reached only when a logo is named but both texts are empty. The layout is the same
            // as in the case above.
            Timber.logMessage("CaseNoTopText", "IAMOnTheStageForNoTextOnTheTop")
            detailsShortTopTextView.text =""
            detailsTopTextView.text =""
            val params =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            if (topNavigationTransparent == true) {
                params.setMargins(
                    0, helper.dpsToPixels(
                        activity = this,
                        10
                    ), 0, 0
                )
            } else {
                params.setMargins(0, 5, 0, 0)
            }
            detailsTextRelativeLayout.layoutParams.height = 5
            detailsTextRelativeLayout.layoutParams = params
            detailsTextRelativeLayout.requestLayout()
        } else if (dashboardMicrositeItem.dashboardHeaderTitleText!!.isNotEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty()) {
            Timber.logMessage("CaseRTZ", "TitleNotEmt-SubTitle-Emt")

            detailsShortTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderTitleTextColor))

            detailsTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderSubTitleTextColor))
            val params =
                detailsShortTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            // dpsToPixels turns the microsite top padding from dp into pixels for this screen.
            params.topMargin = helper.dpsToPixels(
                activity = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingTop.toInt()
            )
            detailsShortTopTextView.layoutParams = params
            detailsShortTopTextView.requestLayout()
            val topTextParams =
                detailsTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            // Zero height hides the empty subtitle while its bottom margin still spaces the block.
            detailsTopTextView.height = 0
            topTextParams.bottomMargin = helper.dpsToPixels(
                activity = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingBottom.toInt()
            )
            detailsTopTextView.layoutParams = topTextParams
            detailsTopTextView.requestLayout()

            val textBlockParams =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            // These block margins of 24, 0, 50 and 50 are raw pixels, not dp, so their physical
            // size changes with screen density.
            textBlockParams.topMargin = 24
            textBlockParams.bottomMargin = 0
            textBlockParams.leftMargin = 50
            textBlockParams.rightMargin = 50
            detailsTextRelativeLayout.layoutParams = textBlockParams
            detailsTextRelativeLayout.requestLayout()
            detailsShortTopTextView.text = dashboardMicrositeItem.dashboardHeaderTitleText
            detailsTopTextView.text = dashboardMicrositeItem.dashboardHeaderSubTitleText;
        } else if (dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isNotEmpty()) {
            // Subtitle only. The title view gets height 0 but keeps its top margin, so the
            // subtitle starts after the configured top padding.
            Timber.logMessage("CaseZTR", "TitleEmt-SubTitle-NotEmt")

            detailsShortTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderTitleTextColor))

            detailsTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderSubTitleTextColor))

            val params = detailsShortTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            detailsShortTopTextView.height = 0
            params.topMargin = helper.dpsToPixels(
                activity = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingTop.toInt()
            )
            detailsShortTopTextView.layoutParams = params
            detailsShortTopTextView.requestLayout()

            val topTextParams =
                detailsTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            topTextParams.bottomMargin = helper.dpsToPixels(
                activity = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingBottom.toInt()
            )
            detailsTopTextView.layoutParams = topTextParams
            detailsTopTextView.requestLayout()
            val textBlockParams =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            textBlockParams.topMargin = 24
            textBlockParams.bottomMargin = 0
            textBlockParams.leftMargin = 50
            textBlockParams.rightMargin = 50
            detailsTextRelativeLayout.layoutParams = textBlockParams
            detailsTextRelativeLayout.requestLayout()
            detailsShortTopTextView.text = dashboardMicrositeItem.dashboardHeaderTitleText
            detailsTopTextView.text = dashboardMicrositeItem.dashboardHeaderSubTitleText
        } else {
            // Both texts are set. Neither view is collapsed, and both paddings and the same fixed
            // block margins apply.
            Timber.logMessage("CaseAER", "TitleNot-SubTitle-Not")
            detailsShortTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderTitleTextColor))

            detailsTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderSubTitleTextColor))

            val params = detailsShortTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = helper.dpsToPixels(
                activity = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingTop.toInt()
            )
            detailsShortTopTextView.layoutParams = params
            detailsShortTopTextView.requestLayout()

            val topTextParams =
                detailsTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            topTextParams.bottomMargin = helper.dpsToPixels(
                activity = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingBottom.toInt()
            )
            detailsTopTextView.layoutParams = topTextParams
            detailsTopTextView.requestLayout()
            val textBlockParams =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            textBlockParams.topMargin = 24
            textBlockParams.bottomMargin = 0
            textBlockParams.leftMargin = 50
            textBlockParams.rightMargin = 50
            detailsTextRelativeLayout.layoutParams = textBlockParams
            detailsTextRelativeLayout.requestLayout()
            detailsShortTopTextView.text = dashboardMicrositeItem.dashboardHeaderTitleText
            detailsTopTextView.text = dashboardMicrositeItem.dashboardHeaderSubTitleText;
        }

        // An empty image name hides the image by giving it a size of 0 by 0. The name is read with
        // !!, so it must be non-null.
        if (dashboardMicrositeItem.backgroundImageNameOnlyDashboard!!.isEmpty() || dashboardMicrositeItem.backgroundImageNameOnlyDashboard == "") {
//Hiding the background image here
            dashboardSubViewBackgroundImageView.layoutParams.height = 0
            dashboardSubViewBackgroundImageView.layoutParams.width = 0
            dashboardSubViewBackgroundImageView.requestLayout()
        } else {
//Setting background image here
            val params =
                dashboardSubViewBackgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            // Width and height are taken straight from the microsite as pixel values.
            params.height = dashboardMicrositeItem.dashboardBackgroundImgHeightConstraint
            params.width = dashboardMicrositeItem.dashboardBackgroundImgWidthConstraint
            dashboardSubViewBackgroundImageView.layoutParams = params
            dashboardSubViewBackgroundImageView.requestLayout()
            val constraintView: ConstraintLayout =
                findViewById(R.id.dashboard_sub_text_module_background_image_constraintLayout)
            // clone copies the container's current constraints, connect changes only the image's
            // end and top links, and applyTo writes them back, so the other children keep their
            // constraints.
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintView)
            // The end margin is the microsite's right constraint, measured from the parent's end
            // edge.
            constraintSet.connect(
                dashboardSubViewBackgroundImageView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dashboardMicrositeItem.dashboardBackgroundImgRightConstraint
            )
            // The top margin adds the action bar height so that the image starts below the
            // toolbar. For example, a top constraint of 20 with an action bar of 168 px gives 188
            // px.
            val totalAddTopConstraint =
                dashboardMicrositeItem.dashboardBackgroundImgTopConstraint + getActionBarHeight()
            Timber.logMessage("totalAddTopConstraint", totalAddTopConstraint.toString())

            constraintSet.connect(
                dashboardSubViewBackgroundImageView.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                totalAddTopConstraint
            )

            constraintSet.applyTo(constraintView)
            constraintView.requestLayout()
            // getIdFromRes falls back to dummy_empty when the name is not a drawable of this
            // package, so getDrawable always receives a non-zero id from it.
            val imageName = getIdFromRes(
                "drawable",
                this,
                dashboardMicrositeItem.backgroundImageNameOnlyDashboard
            )
            val image: Drawable = resources.getDrawable(imageName)
            Timber.logMessage("this i agree\n", this::class.java.name)
            dashboardSubViewBackgroundImageView.setImageDrawable(image)
            dashboardSubViewBackgroundImageView.requestLayout()

        }
        Timber.logMessage("SubmodulesModel.size", "dashboardSubmodulesModel.size" + ":" + dashboardSubmodulesModel.size)
        Timber.logMessage("MicrositeItem.id", "dashboardMicrositeItem.id" + ":" + dashboardMicrositeItem.id)




        // Transparent navigation: the window, status bar and toolbar take the microsite background
        // colour, and the toolbar is sized to the theme's actionBarSize.
        if (topNavigationTransparent == true) {
            Timber.logMessage("TopNavStatusLight", "topNavigationStatusBarIconsLight: " + dashboardMicrositeItem.topNavigationStatusBarIconsLight)
            val window = this@DashboardSubTextModuleMainActivity.window
            val background = window.decorView
            background.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            // On API 30 and above the light-status-bar flag is set first. The posted
            // setStatusBarIconsLight call below runs after all of these lines, so its setting
            // decides how the icons finally look.
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                window.decorView.windowInsetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
                window.setStatusBarColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            } else {
                window.setStatusBarColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            }
            // finally change the color
            window.setStatusBarColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            // Read into a local value so the posted block uses the setting as it is at this point.
            val topNavigationStatusBarIconsLight = dashboardMicrositeItem.topNavigationStatusBarIconsLight
            // Icon appearance is applied once the decor view has been laid out
            window.decorView.post {
                this@DashboardSubTextModuleMainActivity.setStatusBarIconsLight(topNavigationStatusBarIconsLight)
            }
           Timber.logMessage("TopNavStatusLight", "topNavigationStatusBarIconsLight: " + dashboardMicrositeItem.topNavigationStatusBarIconsLight)


            Timber.logMessage("TopNavTrans", "topNavigationTransparentTRUE")
            // The toolbar gets the same colour as the window, so the two look like one surface.
            toolbar.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            val toolBarLayoutParams = toolbar.layoutParams
            val styledAttributes =
                theme.obtainStyledAttributes(
                    intArrayOf(
                        android.R.attr.actionBarSize
                    )
                )
            // getDimensionPixelSize returns -1 when the theme lacks actionBarSize, and a layout
            // height of -1 means MATCH_PARENT.
            val actionBarHeight = styledAttributes.getDimensionPixelSize(0, -1)
            // recycle returns the TypedArray to the system, so it has to come after the last read
            // from it.
            styledAttributes.recycle()
            toolBarLayoutParams.height = actionBarHeight
            toolbar.layoutParams = toolBarLayoutParams
            toolbar.requestLayout()
            // The custom back button is tinted with the dashboard tint colour and wired to go back
            // only in this branch.
            backBtnImageView.setColorFilter(Color.parseColor(dashboardItem.tintcolor))
            backBtnImageView.setOnClickListener(View.OnClickListener {
                this@DashboardSubTextModuleMainActivity.onBackPressed()
                Timber.logMessage("TimberOut", "backBtnImageView   "); })
        } else {
            // Opaque navigation: the window background and the status bar are white, and on API 30
            // and above the light-status-bar flag gives dark icons on the white bar.
            Timber.logMessage("TopNavTrans", "topNavigationTransparentFalse")
            val window = this@DashboardSubTextModuleMainActivity.window
            val background = window.decorView
            background.setBackgroundColor(Color.parseColor("#FFFFFF"))
            // White is set before, inside and after the API check, so both API ranges end with a
            // white status bar.
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                window.decorView.windowInsetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
                window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
            } else {
                window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
            }
// finally change the color
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
        }

//check if data contains rectangle content view here and if than check its url
        val contentItem =
            try {
                // first throws NoSuchElementException when no entry is RECTANGLECONTENT. The catch
                // turns that into null, which selects the no-content path below. Entries are read
                // with !!, so none of them may be null.
                dashboardSubmodulesModel.first { it!!.block == DashboardBlockCode.RECTANGLECONTENT.blockCode }
            } catch (e: NoSuchElementException) {
                //Does not have content module
                Timber.logMessage("contentDoesNotExist", "noContent")
                null
            }
        if (contentItem != null) {
            Timber.logMessage("contentItemFound", "content")
            // Same search as above, so this stores the same first content entry.
            singleContentRawItem =
                dashboardSubmodulesModel.first { it!!.block == DashboardBlockCode.RECTANGLECONTENT.blockCode }

            // The spinner is shown, and the top area and the grid are made fully transparent.
            // setUpLayout makes both opaque again 800 ms after it runs.
            progressLoadingView()
            mainTopRelativeLayout.alpha = 0.0f
            dashboardSubViewRecyclerView.alpha = 0.0f

            // indexOf returns the first element equal to contentItem. That is the same first
            // content entry, because any earlier equal element would also be RECTANGLECONTENT.
            contentItemIndex = dashboardSubmodulesModel.indexOf(contentItem)
            Timber.logMessage("fetchContentUrlIndex " + contentItemIndex, contentItem.url.toString())
            // Builds one display model per filtered submodule in the same order, so
            // contentItemIndex names the content row in both lists. Only this path copies
            // dividerLine. Title and id are read with !!, so they must be non-null.
            dashboardSubmodulesModel.forEach { entity ->//Creating Content here
                dashboardBlockObjectModel.add(
                    DashboardCollapseBlockObjectModel(
                        entity!!.title!!, entity.block, entity.id!!
                    ).also {
                        it.dashboardImageName = entity.imagename.toString()
                        it.dividerLine = entity.dividerLine!!
                    }
                )

            }
            if (contentItem.block == DashboardBlockCode.RECTANGLECONTENT.blockCode) {
                Timber.logMessage("ocoElemgzitlelor", contentItem.subTintcolor!!)
                // tintString returns the entry's own subTintcolor, or the dashboard tint when that
                // is empty. The result is stored globally for content items.
                GlobalApplication.contentItemTintColor = tintString(contentItem)
            }

            // An invalid URL skips the request and takes the same removal path as a failed fetch.
            if (IsValidUrl(contentItem.url)) {
                val url = contentItem.url!!

                // The callbacks below run on an OkHttp worker thread, so the adapter is only built
                // inside runOnUiThread.
                jsonContentFetch(config.dashboardContentUrl(url),
                object : DatabaseService.ResultHandler<String> {
                    // Arrives after jsonContentFetch has already merged the tiles into both lists.
                    // The data string itself is only logged.
                    override fun onSuccess(data: String) {
                        Timber.logMessage("onSuccesserw", data)
                        Timber.logMessage("fetchitemsmms", dashboardBlockObjectModel.size.toString())
                        // Each content header sets the global title tint in turn, so with several
                        // headers the last one wins. For example, headers tinted red and then blue
                        // leave blue.
                        for (item in dashboardSubmodulesModel) {
                            Timber.logMessage("onSuccitemsSub", item!!.block)
                            if (item.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode) {
                                Timber.logMessage("ocontentTitlelor", item.subTintcolor!!)
                                GlobalApplication.contentTitleTintColor = tintString(item)
                            }
                        }
                        for (titem in dashboardBlockObjectModel) {
                            Timber.logMessage("onBlockCodecon", titem!!.descriptionHtml)
                        }
                        runOnUiThread {
                            dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
                            setUpLayout()
                        }
                    }
                    override fun onFailure(titleMessage: String, message: String) {
                        // Drops the content row from both lists at the same index, so they stay
                        // aligned and the grid is built without it. The global title tint is still
                        // taken from the content headers first.
                        for (item in dashboardSubmodulesModel) {
                            Timber.logMessage("onFailure", item!!.block)
                            if (item.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode) {
                                GlobalApplication.contentTitleTintColor = tintString(item)
                            }
                        }
                        if (contentItemIndex != -1) {//we have found content item
                            dashboardSubmodulesModel.removeAt(contentItemIndex)//remove content item
                            dashboardBlockObjectModel.removeAt(contentItemIndex)//we also have to remove it from object module
                            Timber.logMessage(
                                "onFailure",
                                "SubContentItemRemoveAt: " + contentItemIndex
                            )
                        }
                        runOnUiThread {
                            dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
                            setUpLayout()
                        }
                        Timber.logMessage("onFailure", message.toString())
                    }
                })
            } else {//if url is invalid
                // Same fallback as onFailure, but run synchronously on the main thread.
                // runOnUiThread runs its block at once when already on the UI thread, so here
                // setUpLayout happens inside onCreate.
                Timber.logMessage("ContentInvalid", "url")
                for (item in dashboardSubmodulesModel) {
                    Timber.logMessage("onFailure", item!!.block)
                    if (item.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode) {
                        GlobalApplication.contentTitleTintColor = tintString(item)
                    }
                }
                if (contentItemIndex != -1) {//we have found content item
                    dashboardSubmodulesModel.removeAt(contentItemIndex)//remove content item
                    dashboardBlockObjectModel.removeAt(contentItemIndex)//we also have to remove it from object module
                    Timber.logMessage(
                        "onFailure",
                        "SubContentItemRemoveAt: " + contentItemIndex
                    )
                }
                runOnUiThread {
                    dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
                    setUpLayout()
                }
            }
        }
        // No content entry: display models are built straight from the filtered submodules and the
        // layout is set up at once, with no spinner and no fetch.
        if (contentItem == null) {
            Timber.logMessage("NoContentUrl", "ExistnoContent")
            dashboardSubmodulesModel.forEach { entity ->
                dashboardBlockObjectModel.add(
                    DashboardCollapseBlockObjectModel(
                        entity!!.title!!, entity.block, entity.id!!
                    ).also {//Creating Content here for No Content
                        it.dashboardImageName = entity.imagename.toString()
                    }
                )
            }
            dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
            setUpLayout()
        }

    }

    // Returns the status bar height in pixels from the platform dimen status_bar_height. If that
    // resource is missing (id 0), it reads the height from the window's status bar insets instead.
    fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            // Fallback: read the status bar inset from the window
            val insets = window.decorView.rootWindowInsets
            val compatInsets = WindowInsetsCompat.toWindowInsetsCompat(insets)
            result = compatInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        }
        return result
    }

    // Returns the height of actionBarSize in pixels, read from the application context's theme, or
    // 0 if that theme does not define it. onCreate adds this value to the background image's top
    // margin.
    fun getActionBarHeight(): Int {
        var actionBarHeight = 0

        // Get the raw attribute from the application theme
        val typedArray = applicationContext.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        actionBarHeight = typedArray.getDimensionPixelSize(0, 0)
        typedArray.recycle()

        return actionBarHeight
    }


    // Only an exactly empty subTintcolor falls back to the dashboard's tint colour; any other
    // value is returned in its string form.
    private fun tintString(dashboardSubSingleItemIntern: SubmodulesEntity): String {
        var returnTintColor: String = ""
        if (dashboardSubSingleItemIntern.subTintcolor != "") {
            returnTintColor = dashboardSubSingleItemIntern.subTintcolor.toString()
        } else {
            if( dashboardItem != null)
                returnTintColor = dashboardItem!!.tintcolor.toString()
            else{
                returnTintColor = AppConfig().defaultTintColorHex
            }
        }

        return returnTintColor
    }

    // Compares urlType with each DashboardCitizenModule code in turn and acts on the first match.
    // Browser, process and formula links open in the default browser. Services, circumstances and
    // organisation links start a detail activity with a navigation title and both entities, after
    // the dashboard tint is stored in GlobalApplication.
    override fun contentChildClickPass(itemChild: ContentLinks) {
        // Routes a tapped content link to its detail screen or the external browser
        Timber.logMessage("clickChild", itemChild.urlType.toString())
        when {
            itemChild.urlType == DashboardCitizenModule.BROWSER.citizenType -> {
                Timber.logMessage("BROWSER", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this as Activity,
                    itemChild.url
                )
            }
            itemChild.urlType == DashboardCitizenModule.SERVICES.citizenType -> {
                Timber.logMessage("SERVICES", " " + itemChild.url)

                //Service single model page callback
                val intent = Intent(this, ServiceDetailsMainActivity::class.java)


                // The link URL is cast to String and passed as SERVICES_SINGLE_ITEM_URL, together
                // with the services title.
                GlobalApplication.servicesTintColor = dashboardItem!!.tintcolor.toString()
                intent.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleServices as String)
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            itemChild.urlType == DashboardCitizenModule.SERVICES_BAVARIA.citizenType -> {
                Timber.logMessage("SERVICES_BAVARIA", " " + itemChild.url)

                //Service single model page callback
                val intent = Intent(this, ServicesBavariaDetailsMainActivity::class.java)


                // The Bavaria variant has its own tint field but uses the same extra keys as the
                // plain services screen.
                GlobalApplication.servicesBavariaTintColor = dashboardItem!!.tintcolor.toString()
                intent.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleServices as String)
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            itemChild.urlType == DashboardCitizenModule.CIRCUMSTANCES.citizenType -> {
                Timber.logMessage("CIRCUMSTANCES", " " + itemChild.url)

                //Circumstances single model page callback
                val intent = Intent(this, CircumstancesDetailsMainActivity::class.java)

                // Stores the tint in circumstancesTintColor. The Bavaria branch below writes the
                // same field.
                GlobalApplication.circumstancesTintColor = dashboardItem!!.tintcolor.toString()
                intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances as String)
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }

            itemChild.urlType == DashboardCitizenModule.CIRCUMSTANCES_BAVARIA.citizenType -> {
                Timber.logMessage("CIRCUMSTANCES_BAVARIA", " " + itemChild.url)

                //Circumstances single model page callback
                val intent = Intent(this, CircumstancesBavariaDetailsMainActivity::class.java)

                GlobalApplication.circumstancesTintColor = dashboardItem!!.tintcolor.toString()
                intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances as String)
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            // Process and formula links, plain or Bavaria, open in the browser rather than in a
            // detail screen.
            itemChild.urlType == DashboardCitizenModule.PROCESS.citizenType ||
                    itemChild.urlType == DashboardCitizenModule.PROCESS_BAVARIA.citizenType -> {
                Timber.logMessage("PROCESS", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this as Activity,
                    itemChild.url
                )
            }
            itemChild.urlType == DashboardCitizenModule.FORMULA.citizenType ||
                    itemChild.urlType == DashboardCitizenModule.FORMULA_BAVARIA.citizenType -> {
                Timber.logMessage("FORMULA", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this as Activity,
                    itemChild.url
                )
            }
            itemChild.urlType == DashboardCitizenModule.ORGANISATION.citizenType -> {
                Timber.logMessage("ORGANISATION", " " + itemChild.url)
                //Organisation single model page callback
                val intent = Intent(this, OrganisationDetailsMainActivity::class.java)

                GlobalApplication.organisationTintColor = dashboardItem!!.tintcolor.toString()
                GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations as String)

                // The fetch URL extra is added only for a non-empty link; otherwise the detail
                // screen gets no ORGANISATION_FETCH_URL.
                if(itemChild.url.isNotEmpty())
                    intent.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)

                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            itemChild.urlType == DashboardCitizenModule.ORGANISATION_BAVARIA.citizenType -> {
                Timber.logMessage("ORGANISATION_BAVARIA", " " + itemChild.url)
                //Organisation single model page callback
                val intent = Intent(this, OrganisationBavariaDetailsMainActivity::class.java)

                // Same extras as the organisation branch, but the tint goes into the Bavaria
                // organisation field.
                GlobalApplication.organisationBavariaTintColor = dashboardItem!!.tintcolor.toString()
                GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations as String)

                if(itemChild.url.isNotEmpty())
                    intent.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)

                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            // EMPTY links and unknown types only log.
            itemChild.urlType == DashboardCitizenModule.EMPTY.citizenType -> {
                Timber.logMessage("ModuleEmpty", "NoURLFound")
            }
            else -> {
                Timber.logMessage("ModuleNotFound", "NoValidModule")
            }
        }
    }

    // Builds the grid once the two lists are final. The adapter reads dashboardBlockObjectModel,
    // while the touch listener reads dashboardSubmodulesModel at the same position. The item
    // decoration and the touch listener are added rather than replaced, so each call adds one more
    // of each.
    fun setUpLayout() {

        Timber.logMessage("setUpLayoutCalled", "(dashboardContentSizeObjectModel.size).toString()")


        // The adapter gets the recycler, this activity twice, the screen width, the display models
        // and both entities. setClickItem registers this activity for taps on links inside content
        // tiles.
        adapter = DashboardSubModuleAdapter(dashboardSubViewRecyclerView, this, this, screenWidth, dashboardBlockObjectModel, dashboardItem!!, dashboardMicrositeItem)
        adapter.setClickItem(this)

        // Creating Layout type for the Recycler View
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Two vertical columns whose items may differ in height.
        dashboardSubViewRecyclerView.layoutManager = layoutManager



        // Spacing between tiles comes from SpaceItemDecorator.
        dashboardSubViewRecyclerView.addItemDecoration(SpaceItemDecorator(5, 3, 5, 3))
        (dashboardSubViewRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (dashboardSubViewRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // With change animations turned off above, an updated tile redraws in place without a
        // cross-fade. setHasFixedSize tells the recycler that adapter changes do not alter its own
        // size.
        dashboardSubViewRecyclerView.setHasFixedSize(true)

        dashboardSubViewRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen item views bound, so scrolling back to them does not rebind
        // them.
        dashboardSubViewRecyclerView.setItemViewCacheSize(50)

        dashboardSubViewRecyclerView.adapter = adapter

        // Reveal the layout and dismiss the progress indicator after a short delay
        Handler().postDelayed({
            // Handler() binds to the calling thread's looper. setUpLayout is called only on the
            // main thread, so this block runs there 800 ms later and undoes the alpha of 0 set in
            // onCreate.
            mainTopRelativeLayout.alpha = 1f
            dashboardSubViewRecyclerView.alpha = 1f
            // hud is null when no fetch was started, so the safe call then does nothing.
            hud?.dismiss()
        }, 800)

        // Creating an Item Listener for Each Item of Grid Crads
        val itemListener = object : DashboardRecyclerItemClickListener.OnItemClickListener {
            // position indexes dashboardSubmodulesModel, which matches the adapter rows because
            // both lists were built and edited together. Header and footer taps do nothing, and
            // outside a microsite nothing opens. Inside one, moduleType picks the target activity
            // in order, and each target receives the dashboard item, the tapped submodule and the
            // microsite item. An unmatched type opens HomepageMainActivity unless the block is
            // RECTANGLECONTENT.
            override fun onItemClick(view: View, position: Int) {

                val moduleTypeTemp =dashboardSubmodulesModel[position]!!.moduleType
                val blockTypeTemp = dashboardSubmodulesModel[position]!!.block
                val dashboardSubItemEntity = dashboardSubmodulesModel[position]!!

                if (blockTypeTemp == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode || blockTypeTemp == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode ||
                    blockTypeTemp == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode || blockTypeTemp == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode) {

                    Timber.logMessage("Header", "Footer Tapped")

                } else if (dashboardItem!!.microsite) {
                    // CONTENTTILE is checked first, so these tiles never reach the homepage
                    // fallback.
                    if (moduleTypeTemp == DashboardModuleType.CONTENTTILE.moduleType) {
                        // Content tiles open nothing
                    } else if (moduleTypeTemp == DashboardModuleType.CALENDAR.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Calendar", "" + position + " " + dashboardItem!!.title)
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, CalendarMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.NOTDIENSTE.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Notdienste", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, NotdiensteMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.NEWS.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Newssxs", dashboardItem!!.title.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, NewsMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.ABFALLKALENDAR.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Abfall", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, AbfallMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.FIRMENLISTE.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Firmen", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, FirmenlisteMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.GASTRONOMIE.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Gastro", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, GastronomieMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.WETTER.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Weaher", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, WeatherMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.VEREINSLISTE.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Vereins", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, VereinsMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.MITARBEITER.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Mitarbeiter", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, MitarbeiterMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.MAENGELMELDUNG.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Maengel", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, MaengelmeldungsMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }else if (moduleTypeTemp == DashboardModuleType.GEOMAP.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module GeoMap2", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, GeoMapIIMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }else if (moduleTypeTemp == DashboardModuleType.GEOMAPOLD.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module GeoMap1", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, GeoMapIMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }
                    else if (moduleTypeTemp == DashboardModuleType.SERVICES.moduleType) {
                        Timber.logMessage("MainActivityLibrary module Dienstleistungen", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, ServicesMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.CIRCUMSTANCES.moduleType) {
                        Timber.logMessage("MainActivityLibrary module Circumstances", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, CircumstancesMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }else if (moduleTypeTemp == DashboardModuleType.FORMULA.moduleType) {
                        Timber.logMessage("MainActivityLibrary module FORMULA", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, FormulaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.PROCESS.moduleType) {
                        Timber.logMessage("MainActivityLibrary module PROCESS", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, ProcessMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.PROCESSBAVARIAN.moduleType) {
                        Timber.logMessage(" ${position}", "ProcessBavariaViewController")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, ProcessBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.FORMULABAVARIAN.moduleType) {
                        Timber.logMessage(" ${position}", "FormulaBavariaViewController")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, FormulaBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.EMPLOYEESBAVARIA.moduleType) {
                        Timber.logMessage("EMPLOYEESBAVARIA", "EmployeesBavariaMainActivity ${position}")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, EmployeesBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }

                    else if (moduleTypeTemp == DashboardModuleType.ORGANISATIONS.moduleType) {
                        Timber.logMessage(" ${position}", "ORGANISATIONS")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, OrganisationMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.ORGANISATIONSBAVARIA.moduleType) {
                        Timber.logMessage("ORGANISATIONSBAVARIA", "OrganisationBavariaMainActivity ${position}")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, OrganisationBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }
                    else if (moduleTypeTemp == DashboardModuleType.CIRCUMSTANCESBAVARIAN.moduleType) {
                        Timber.logMessage("CIRCUMSTANCESBAVARIAN", "BavarianCircumstancesMainActivity ${position}")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, BavarianCircumstancesMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }
                    else if (moduleTypeTemp == DashboardModuleType.SERVICESBAVARIAN.moduleType) {
                        Timber.logMessage("SERVICESBAVARIAN", "ServicesBavariaMainActivity ${position}")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, ServicesBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }
                    else if (moduleTypeTemp == DashboardModuleType.APPSTORE.moduleType) {
                        // APPSTORE entries need both an Android URL and a bundle id. launchApp
                        // starts the installed app or falls back to the store link. appStoreData
                        // and both of its fields are read with !!, so they must be non-null.
                        Timber.logMessage(" ${position}", "APPSTORE")


                        if (dashboardSubItemEntity!!.appStoreData!!.androidURL!!.isNotEmpty() && dashboardSubItemEntity!!.appStoreData!!.androidBundleId!!.isNotEmpty()) {
                            try {
                                launchApp(dashboardSubItemEntity!!.appStoreData!!.androidBundleId!!, dashboardSubItemEntity!!.appStoreData!!.androidURL!!)

                            } catch (e: PackageManager.NameNotFoundException) {
                                Timber.logMessage("AppNotFound", position.toString())
                            }

                        } else {
                            Timber.logMessage("appStoreDataFetchError", "URL: " + dashboardSubItemEntity.appStoreData!!.androidURL!! + ", bundle: " + dashboardSubItemEntity.appStoreData!!.androidBundleId!!)
                        }
                    }else if (blockTypeTemp == DashboardBlockCode.RECTANGLECONTENT.blockCode) {
                        // Tiles built from the fetch have block RECTANGLECONTENT, and tapping such
                        // a tile opens nothing here.
                        Timber.logMessage("MainACContent", "ContentBlock")
                    } else {
                        // Any other module type opens the homepage screen with the same three
                        // extras.
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Homepage", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, HomepageMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                        return
                    }
                } else {
                    print("not microsite")
                }
            }

            // Long presses only print.
            override fun onItemLongClick(view: View, position: Int) {
                print("wvdveveerv")
            }
        }
        // Registers itemListener for this recycler through DashboardRecyclerItemClickListener.
        dashboardSubViewRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this, dashboardSubViewRecyclerView, itemListener))
    }

    // getLaunchIntentForPackage returns null when the package is not installed or has no launcher
    // entry. The elvis then throws ActivityNotFoundException, so that case shares the store
    // fallback with a failed start. The store link opens with ACTION_VIEW and request code 1, and
    // any error there is only printed.
    private fun launchApp(pack: String, storeLink: String) {
        try {
            Timber.logMessage("launchIntent", "AppFound")
            val intent = packageManager.getLaunchIntentForPackage(pack)
                ?: throw ActivityNotFoundException()
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If the app is not installed, open its store page instead
            Timber.logMessage("AppNotFound", "NameNotFoundException")
            try {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(storeLink)
                    ), 1
                )
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    // Loads the content tiles from detailsUrl and puts them in place of the entry at contentItemIndex
    private fun jsonContentFetch(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {

        Timber.logMessage("jsonContentFetch", "SubTextModuleCalled: $detailsUrl")
        val request = Request.Builder().addHeader(
            "X-App-Version",
            mainConfig.appFrameVersion
        ).url(detailsUrl).build()
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so handler
        // is called off the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The whole response body is read into one string before any parsing.
                response.body?.string()?.let { responseRaw ->
                    GsonBuilder().create()?.let { gson ->
                        try {
                            // A body that starts with "<" is treated as a markup page: the server
                            // error dialog is shown and the handler gets onFailure. Any other body
                            // is parsed as JSON.
                            if (responseRaw.startsWith("<")) {
                                config.showCustomDialogForServerError(this@DashboardSubTextModuleMainActivity)
                                handler.onFailure("failed", "doubleFailed")
                                return@let
                            } else {
                                // Gson maps the body to DashboardContentModel. A null result, such
                                // as for an empty body, reaches onFailure through the elvis below.
                                gson.fromJson(
                                    responseRaw,
                                    DashboardContentModel::class.java
                                )?.let {
                                    Timber.logMessage("contentfeedss", " $it")

                                    // Only the tiles of the first item are used. The content entry
                                    // is removed from both lists, then tile k is inserted at
                                    // contentItemIndex + k. For example, [Header, Content, Footer]
                                    // with index 1 and tiles A and B becomes [Header, Footer],
                                    // then [Header, A, Footer], then [Header, A, B, Footer]. A
                                    // first item with no tiles leaves the entry removed and still
                                    // reports success.
                                    if (it.items.isNotEmpty()) {
                                        val contentArray =
                                            it.items[0].tiles as List<ContentTiles>
                                        if (contentItemIndex != -1) {
                                            dashboardSubmodulesModel.removeAt(contentItemIndex)
                                            dashboardBlockObjectModel.removeAt(contentItemIndex)
                                            Timber.logMessage(
                                                "contentIteremoveAt",
                                                contentItemIndex.toString(),
                                            )
                                        }
                                        // contentItem here is the tile's index, not the entity
                                        // found in onCreate.
                                        for (contentItem in contentArray.indices) {
                                            Timber.logMessage(
                                                "contentItemUuniqueID ${contentItemIndex + contentItem}",
                                                "uniqueID"
                                            )
                                            Timber.logMessage(
                                                "contentTitekdzz ${contentItemIndex + contentItem}",
                                                "${(contentArray[contentItem]).bezeichnung}"
                                            )

                                            // With no content index, nothing is inserted.
                                            if (contentItemIndex != -1) {
                                                // Each tile becomes a RECTANGLECONTENT entity that
                                                // carries bezeichnung and image, plus the
                                                // pushInternalKey of the first content entry.
                                                // singleContentRawItem is set in onCreate before the
                                                // fetch starts, so the !! holds here.
                                                dashboardSubmodulesModel.add(
                                                    contentItemIndex + contentItem,
                                                    SubmodulesEntity(
                                                        DashboardBlockCode.RECTANGLECONTENT.blockCode,
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        0,
                                                        (contentArray[contentItem] as ContentTiles).image,
                                                        "",
                                                        "",
                                                        "",
                                                        "urlDumm",
                                                        singleContentRawItem!!.pushInternalKey
                                                    )
                                                )

                                                // Matching display model: id 0, collapsed, the
                                                // tile's links as child items, the tile image on top
                                                // and the dashboard tint colour.
                                                val createdCollapseContentBlock =
                                                    DashboardCollapseBlockObjectModel(
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        DashboardBlockCode.RECTANGLECONTENT.blockCode,
                                                        0
                                                    )
                                                val newList: MutableList<Any> = ArrayList()
                                                // Links are copied one by one into a
                                                // MutableList<Any> for setChildItems.
                                                for (i in (contentArray[contentItem] as ContentTiles).links.indices) {
                                                    newList.add((contentArray[contentItem] as ContentTiles).links[i])
                                                }
                                                createdCollapseContentBlock.setChildItems(newList)
                                                createdCollapseContentBlock.setExpanded(false)
                                                createdCollapseContentBlock.setTopImageUrl((contentArray[contentItem] as ContentTiles).image)

                                                createdCollapseContentBlock.setTintColorContent(
                                                    "${dashboardItem!!.tintcolor}"
                                                )

                                                dashboardBlockObjectModel.add(
                                                    contentItemIndex + contentItem,
                                                    createdCollapseContentBlock
                                                )
                                            }
                                        }
                                        // Reported once, after every tile is in place in both
                                        // lists.
                                        handler.onSuccess("ContentTilesSuccess")
                                    } else {
                                        Timber.logMessage("NoContentItems", " Empty")
                                        handler.onFailure("failed", "NoContentItems124")
                                    }
                                } ?: handler.onFailure("failed", "doubleFailed")
                            }
                        } catch (e: JSONException) {
                            // Each parse error caught here shows the connection error dialog and
                            // reports onFailure, so the callback in onCreate falls back to the
                            // grid without a content row.
                            e.printStackTrace()
                            showInternetErrorDialog()
                            handler.onFailure("failed", "doubleFailed141")
                        } catch (e: IllegalStateException) {
                            handler.onFailure("failed", "doubleFailed0193")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                            handler.onFailure("failed", "doubleFailed14564")
                        }
                    }
                }
            }

            // Network-level failures such as timeouts or a missing connection land here. The error
            // dialog is shown and the handler is told to fall back.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()

                Timber.logMessage("TimberOut", "failed")

                showInternetErrorDialog()
                handler.onFailure("failed", "doubleFailed7221")

            }
        })
    }

    // The spinner is cancellable, so the user can dismiss it. The instance is kept in hud for the
    // later dismiss.
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f).show()
    }

    // Called from OkHttp worker threads. dismissAlert first posts the removal of any earlier
    // "yesNoAlert" dialog to the main thread, then the new dialog is shown under the same tag; if
    // show throws, the error is only logged. Yes only logs, and No dismisses the spinner on the UI
    // thread.
    private fun showInternetErrorDialog() {
        dismissAlert()

        // Create the yes/no alert dialog
        val firstFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )

        try {
            firstFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        firstFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")

                runOnUiThread {
                    if (hud != null) {
                        hud!!.dismiss()
                    }
                }
            }
        })
    }

    // Affects only a fragment found under "yesNoAlert", which is the tag that
    // showInternetErrorDialog uses.
    private fun dismissAlert() {
        val mainHandler = Handler(Looper.getMainLooper())
        // Posting to the main looper lets this be called from any thread. The tag is looked up
        // there, before a dialog the caller shows next is added; the inner Handler() binds to the
        // main looper and dismisses the fragment found 50 ms later; if none had the tag, nothing
        // is done.
        mainHandler.post {
            val fragmentManager: FragmentManager = supportFragmentManager
            val prev: Fragment? = fragmentManager.findFragmentByTag("yesNoAlert")
            Handler().postDelayed({
                when (prev) {
                    null -> {}
                    else -> {
                        (prev as CustomAlertDialogFragment?)!!.dismiss()
                    }
                }
            }, 50)
        }
    }

    // A URL passes only if java.net.URL accepts it, URLUtil.isValidUrl agrees, and
    // Patterns.WEB_URL matches the whole string. For example, "not a url" has no protocol, so URL
    // throws MalformedURLException and the result is false.
    fun IsValidUrl(url: String?): Boolean {
        return try {
            URL(url)
            URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
        } catch (e: MalformedURLException) {
            false
        }
    }

    // Looks up name as a resource of type defType in this package. getIdentifier returns 0 when
    // nothing matches; both that case and a RuntimeException yield R.drawable.dummy_empty, so the
    // caller always gets a non-zero id.
    private fun getIdFromRes(defType: String?, context: Context, name: String): Int {
        return try {
            val identifier =
                context.resources.getIdentifier(name, defType, context.packageName)
            if (identifier != 0) {
                Timber.logMessage("found", "getIdFromRes")
                identifier
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }

        } catch (e: RuntimeException) {
            Timber.logMessage("eefrfrfrf", e.printStackTrace().toString())
            R.drawable.dummy_empty
        }
    }
}
