package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setStatusBarIconsLight
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import java.util.NoSuchElementException

/**
 * Shows one dashboard entry as a sub-page. It reads the entry and its microsite layout from the
 * intent extras, styles the toolbar, status bar and header text, and builds the block list. If the
 * entry has a content block with a valid URL, the content is fetched before the layout is built.
 */
class DashboardSubTextModuleMainActivity : BaseActivityOrientation(),
    IDashSubModuleContentItemClickListen {

    private val helper = HelperDate()
    private val config = AppConfig()

    /**
     * Stays -1 until a content block is found. It is then the position of that block in both block
     * lists.
     */
    private var contentItemIndex = -1
    private var topNavigationTransparent: Boolean = false
    private var screenWidth: Int = 0

    private var singleContentRawItem: SubmodulesEntity? = null
    private lateinit var dashboardItem: DashboardEntity

    //Used for storing the dashboard blocks
    private var dashboardSubmodulesModel: MutableList<SubmodulesEntity?> = ArrayList()

    /**
     * Kept parallel to dashboardSubmodulesModel, index for index, so one index can remove the same
     * block from both lists.
     */
    private var dashboardBlockObjectModel: MutableList<DashboardCollapseBlockObjectModel?> = ArrayList()
    private lateinit var dashboardMicrositeItem: MicrositelayoutEntity
    private lateinit var backBtnImageView: ImageButton
    private lateinit var detailsTextRelativeLayout: RelativeLayout
    private lateinit var detailsShortTopTextView: TextView
    private lateinit var detailsTopTextView: TextView
    private lateinit var dashboardSubViewBackgroundImageView: ImageView
    private lateinit var mainTopRelativeLayout: RelativeLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dashboard_sub_text_module_main_activity)

        // The cast throws if the extra is missing or has another type. This screen cannot open
        // without both extras.
        dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        dashboardMicrositeItem =
            intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity
        // Cleared before filling, so the list only holds this intent's filtered submodules.
        dashboardSubmodulesModel.clear()
        // Empty headers and footers without a divider line are left out
        for (i in 0 until dashboardItem.submodules.size) {
            // Headers are dropped only when they have no divider and an empty title. Footers are
            // dropped whenever they have no divider, whatever their title. Because &&
            // short-circuits, dividerLine!! is evaluated only for these four block codes, so a
            // null dividerLine on one of them throws.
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
            Timber.logMessage("dashboardItem", dashboardItem.submodules[i].title + " "+ this::class.java.name)

        }

        topNavigationTransparent = dashboardMicrositeItem.topNavigationTransparent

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
        setSupportActionBar(toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let { actionBar ->
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)

            if (topNavigationTransparent == true) {
                // Color.parseColor throws IllegalArgumentException for a colour string it cannot
                // parse. This holds for every colour read from the microsite item.
                toolbar.setTitleTextColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor)) //set title Color
                toolbar.setSubtitleTextColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            } else {
                toolbar.setTitleTextColor(Color.BLACK) //set title Color
                toolbar.setSubtitleTextColor(Color.BLACK)
            }

            actionBar.title = dashboardItem.navTitle

            // Assumes the toolbar's first child is its title TextView. The cast throws
            // ClassCastException otherwise.
            val titleView = toolbar.getChildAt(0) as TextView
            titleView.textSize = 18f
        }

        toolbar.setNavigationOnClickListener {
            this@DashboardSubTextModuleMainActivity.onBackPressed()
        }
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
        if (topNavigationTransparent == true) {
            val stateListAnimator = StateListAnimator()
            // An empty state set matches every state, so the elevation stays at 0.1 whatever
            // AppBarLayout's own lift animation would set. bringToFront makes the app bar draw
            // above siblings that overlap it.
            stateListAnimator.addState(intArrayOf(), ObjectAnimator.ofFloat(appBar, "elevation", 0.1f))
            appBar.stateListAnimator = stateListAnimator
            appBar.bringToFront()
        }
        val window = this@DashboardSubTextModuleMainActivity.window
        val background = window.decorView
        background.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))


        backBtnImageView = findViewById(R.id.dashboard_sub_text_module_toolbar_back_imageView)
        detailsTextRelativeLayout = findViewById(R.id.dashboard_sub_view_text_details_relativeLayout)
        detailsShortTopTextView = findViewById(R.id.dashboard_sub_view_text_short_details_textView)
        detailsTopTextView = findViewById(R.id.dashboard_sub_view_text_details_textView)
        dashboardSubViewBackgroundImageView =
            findViewById<ImageView>(R.id.dashboard_sub_text_module_background_imageView)
        mainTopRelativeLayout =
            findViewById<View>(R.id.dashboard_sub_text_module_main_top_relativelayout) as RelativeLayout
        mainTopRelativeLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))


        // Both branches give the list the same top space: the no-header dimension on top and 10 px
        // at the bottom. The first applies when the header has no height and no text. The second
        // applies when there is no logo and no text.
        if (dashboardMicrositeItem.dashboardHeaderViewHeight == 0 && dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty()) {
            Timber.logMessage("CASEHeader", "AllEmptyWithNoHeader")
//Setting Top space here
            val params = dashboardSubViewRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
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

        // Four cases, chosen by which of title and subtitle are empty. The first two match when
        // both are empty, with and without a logo, and reduce the text block to 5 px.
        if (dashboardMicrositeItem.logoImageName.isEmpty() && dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty()) {

            Timber.logMessage("CaseNothing", "NothingOnTheTopOfHeader")
            detailsShortTopTextView.text =""
            detailsTopTextView.text =""
            val params =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            // With a transparent top bar the gap is 10 dp. Otherwise it is 5 raw pixels.
            if (topNavigationTransparent == true) {
                params.setMargins(
                    0, helper.dpsToPixels(
                        context = this,
                        10
                    ), 0, 0
                )
            } else {
                params.setMargins(0, 5, 0, 0)
            }
            // params is the same object as layoutParams, so this height is kept when params is
            // assigned back below.
            detailsTextRelativeLayout.layoutParams.height = 5
            detailsTextRelativeLayout.layoutParams = params
            detailsTextRelativeLayout.requestLayout()

        } else if (dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isEmpty()) {
            Timber.logMessage("CaseNoTopText", "IAMOnTheStageForNoTextOnTheTop")
            detailsShortTopTextView.text =""
            detailsTopTextView.text =""
            val params =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            if (topNavigationTransparent == true) {
                params.setMargins(
                    0, helper.dpsToPixels(
                        context = this,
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
            // The header paddings are given in dp and converted to pixels, unlike the fixed
            // margins of the text block.
            params.topMargin = helper.dpsToPixels(
                context = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingTop
            )
            detailsShortTopTextView.layoutParams = params
            detailsShortTopTextView.requestLayout()
            val params2 =
                detailsTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            // An empty subtitle gets zero height so it takes no space, while the title keeps its
            // top padding.
            detailsTopTextView.height = 0
            params2.bottomMargin = helper.dpsToPixels(
                context = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingBottom
            )
            detailsTopTextView.layoutParams = params2
            detailsTopTextView.requestLayout()

            val params3 =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            // These margins are raw pixels, not dp: 24 px on top and 50 px on each side.
            params3.topMargin = 24
            params3.bottomMargin = 0
            params3.leftMargin = 50
            params3.rightMargin = 50
            detailsTextRelativeLayout.layoutParams = params3
            detailsTextRelativeLayout.requestLayout()
            detailsShortTopTextView.text = dashboardMicrositeItem.dashboardHeaderTitleText
            detailsTopTextView.text = dashboardMicrositeItem.dashboardHeaderSubTitleText;
        } else if (dashboardMicrositeItem.dashboardHeaderTitleText!!.isEmpty() && dashboardMicrositeItem.dashboardHeaderSubTitleText!!.isNotEmpty()) {
            Timber.logMessage("CaseZTR", "TitleEmt-SubTitle-NotEmt")

            detailsShortTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderTitleTextColor))

            detailsTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderSubTitleTextColor))

            val params = detailsShortTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            // An empty title gets zero height. The subtitle's bottom padding still applies.
            detailsShortTopTextView.height = 0
            params.topMargin = helper.dpsToPixels(
                context = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingTop
            )
            detailsShortTopTextView.layoutParams = params
            detailsShortTopTextView.requestLayout()

            val params2 =
                detailsTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            params2.bottomMargin = helper.dpsToPixels(
                context = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingBottom
            )
            detailsTopTextView.layoutParams = params2
            detailsTopTextView.requestLayout()
            val params3 =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            params3.topMargin = 24
            params3.bottomMargin = 0
            params3.leftMargin = 50
            params3.rightMargin = 50
            detailsTextRelativeLayout.layoutParams = params3
            detailsTextRelativeLayout.requestLayout()
            detailsShortTopTextView.text = dashboardMicrositeItem.dashboardHeaderTitleText
            detailsTopTextView.text = dashboardMicrositeItem.dashboardHeaderSubTitleText
        } else {
            Timber.logMessage("CaseAER", "TitleNot-SubTitle-Not")
            detailsShortTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderTitleTextColor))

            detailsTopTextView.setTextColor(Color.parseColor(dashboardMicrositeItem.dashboardHeaderSubTitleTextColor))

            val params = detailsShortTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = helper.dpsToPixels(
                context = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingTop
            )
            detailsShortTopTextView.layoutParams = params
            detailsShortTopTextView.requestLayout()

            val params2 =
                detailsTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            params2.bottomMargin = helper.dpsToPixels(
                context = this,
                dashboardMicrositeItem.dashboardHeaderTextPaddingBottom
            )
            detailsTopTextView.layoutParams = params2
            detailsTopTextView.requestLayout()
            val params3 =
                detailsTextRelativeLayout.layoutParams as ViewGroup.MarginLayoutParams
            params3.topMargin = 24
            params3.bottomMargin = 0
            params3.leftMargin = 50
            params3.rightMargin = 50
            detailsTextRelativeLayout.layoutParams = params3
            detailsTextRelativeLayout.requestLayout()
            detailsShortTopTextView.text = dashboardMicrositeItem.dashboardHeaderTitleText
            detailsTopTextView.text = dashboardMicrositeItem.dashboardHeaderSubTitleText;
        }

        // The !! throws if the name is null. An empty name collapses the image view to 0 by 0.
        if (dashboardMicrositeItem.backgroundImageNameOnlyDashboard!!.isEmpty() || dashboardMicrositeItem.backgroundImageNameOnlyDashboard == "") {
//Hiding the background image here
            dashboardSubViewBackgroundImageView.layoutParams.height = 0
            dashboardSubViewBackgroundImageView.layoutParams.width = 0
            dashboardSubViewBackgroundImageView.requestLayout()
        } else {
//Setting background image here
            val params =
                dashboardSubViewBackgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            // Height and width from the layout model are used as pixel values as they are.
            params.height = dashboardMicrositeItem.dashboardBackgroundImgHeightConstraint
            params.width = dashboardMicrositeItem.dashboardBackgroundImgWidthConstraint
            dashboardSubViewBackgroundImageView.layoutParams = params
            dashboardSubViewBackgroundImageView.requestLayout()
            val constraintView: ConstraintLayout =
                findViewById(R.id.dashboard_sub_text_module_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            // clone copies the current constraints, so only the END and TOP connections below
            // change. applyTo writes them back.
            constraintSet.clone(constraintView)
            constraintSet.connect(
                dashboardSubViewBackgroundImageView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dashboardMicrositeItem.dashboardBackgroundImgRightConstraint
            )
            // The image offset is measured below the action bar. For example, a top constraint of
            // 20 with an actionBarHeight of 147 gives 167 px.
            val totalAddTopConstraint =
                dashboardMicrositeItem.dashboardBackgroundImgTopConstraint + actionBarHeight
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




        if (topNavigationTransparent == true) {
            Timber.logMessage("TopNavStatusLight", "topNavigationStatusBarIconsLight: " + dashboardMicrositeItem.topNavigationStatusBarIconsLight)
            val window = this@DashboardSubTextModuleMainActivity.window
            val background = window.decorView
            background.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            // From API 30 the light-status-bar flag is set through WindowInsetsController. Both
            // branches set the same status bar colour.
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
            val topNavigationStatusBarIconsLight = dashboardMicrositeItem.topNavigationStatusBarIconsLight
            // Icon appearance is applied once the decor view has been laid out
            window.decorView.post {
                setStatusBarIconsLight(this@DashboardSubTextModuleMainActivity, topNavigationStatusBarIconsLight)
            }
           Timber.logMessage("TopNavStatusLight", "topNavigationStatusBarIconsLight: " + dashboardMicrositeItem.topNavigationStatusBarIconsLight)


            Timber.logMessage("TopNavTrans", "topNavigationTransparentTRUE")
            toolbar.setBackgroundColor(Color.parseColor(dashboardMicrositeItem.dashboardViewBackgroundColor))
            val toolBarLayoutParams = toolbar.layoutParams
            val styledAttributes =
                theme.obtainStyledAttributes(
                    intArrayOf(
                        android.R.attr.actionBarSize
                    )
                )
            // Returns -1 when the theme has no actionBarSize. As a layout height, -1 is
            // MATCH_PARENT.
            val actionBarHeight = styledAttributes.getDimensionPixelSize(0, -1)
            styledAttributes.recycle()
            toolBarLayoutParams.height = actionBarHeight
            toolbar.layoutParams = toolBarLayoutParams
            toolbar.requestLayout()
            backBtnImageView.setColorFilter(Color.parseColor(dashboardItem.tintcolor))
            backBtnImageView.setOnClickListener(View.OnClickListener {
                this@DashboardSubTextModuleMainActivity.onBackPressed()
                Timber.logMessage("TimberOut", "backBtnImageView   "); })
        } else {
            Timber.logMessage("TopNavTrans", "topNavigationTransparentFalse")
            val window = this@DashboardSubTextModuleMainActivity.window
            val background = window.decorView
            // A non-transparent top bar always gets a white window and a white status bar,
            // whatever the microsite colour.
            background.setBackgroundColor(Color.parseColor("#FFFFFF"))
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
            // APPEARANCE_LIGHT_STATUS_BARS gives dark icons, so they stay visible on the white
            // bar.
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
                // first() throws NoSuchElementException when no block matches, and that is turned
                // into null here. A null entry met before a match makes it!! throw instead.
                dashboardSubmodulesModel.first { it!!.block == DashboardBlockCode.RECTANGLECONTENT.blockCode }
            } catch (e: NoSuchElementException) {
                //Does not have content module
                Timber.logMessage("contentDoesNotExist", "noContent")
                null
            }
        if (contentItem != null) {
            Timber.logMessage("contentItemFound", "content")
            // Repeats the search above, so this holds the same element as contentItem.
            singleContentRawItem =
                dashboardSubmodulesModel.first { it!!.block == DashboardBlockCode.RECTANGLECONTENT.blockCode }

            progressLoadingView()
            // Header and list stay invisible while the content is being fetched. Every path below
            // ends in setUpLayout.
            mainTopRelativeLayout.alpha = 0.0f
            dashboardSubViewRecyclerView.alpha = 0.0f

            // indexOf uses equals and returns the first match. This is the same element that
            // first() returned above.
            contentItemIndex = dashboardSubmodulesModel.indexOf(contentItem)
            Timber.logMessage("fetchContentUrlIndex " + contentItemIndex, contentItem.url.toString())
            // One block object per submodule, in list order. This is what keeps the paired
            // removeAt calls aligned. A null title or id throws, and a null imagename becomes the
            // text "null".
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
                // Stored globally so other screens can read the content tint. Each visit
                // overwrites it.
                GlobalApplication.contentItemTintColor = tintString(contentItem)
            }

            if (IsValidUrl(contentItem.url)) {
                val url = contentItem.url!!

                // The fetch is asynchronous. Either callback ends in setUpLayout, so the list is
                // built once the request finishes, with or without content.
                jsonContentFetch(config.dashboardContentUrl(url),
                object : DatabaseService.ResultHandler<String> {
                    override fun onSuccess(data: String) {
                        Timber.logMessage("onSuccesserw", data)
                        Timber.logMessage("fetchitemsmms", dashboardBlockObjectModel.size.toString())
                        for (item in dashboardSubmodulesModel) {
                            Timber.logMessage("onSuccitemsSub", item!!.block)
                            if (item.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode) {
                                Timber.logMessage("ocontentTitlelor", item.subTintcolor!!)
                                // Every content header in the list overwrites this global, so the
                                // last one wins.
                                GlobalApplication.contentTitleTintColor = tintString(item)
                            }
                        }
                        for (titem in dashboardBlockObjectModel) {
                            Timber.logMessage("onBlockCodecon", titem!!.descriptionHtml)
                        }
                        // The result handler may be called off the main thread. runOnUiThread runs
                        // view work on the UI thread, directly if already there.
                        runOnUiThread {
                            dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
                            setUpLayout()
                        }
                    }
                    override fun onFailure(titleMessage: String, message: String) {
                        for (item in dashboardSubmodulesModel) {
                            Timber.logMessage("onFailure", item!!.block)
                            if (item.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode) {
                                GlobalApplication.contentTitleTintColor = tintString(item)
                            }
                        }
                        // Drops the content block when the fetch fails, so the layout is built
                        // without it.
                        if (contentItemIndex != -1) {//we have found content item
                            dashboardSubmodulesModel.removeAt(contentItemIndex)//remove content item
                            // This index is only valid because dashboardBlockObjectModel was built
                            // from dashboardSubmodulesModel in the same order, one object per
                            // entry. Removing from just one list would shift every later block
                            // against its partner.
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
                // An invalid URL takes the same path as a failed fetch, but synchronously, without
                // a network call.
                Timber.logMessage("ContentInvalid", "url")
                for (item in dashboardSubmodulesModel) {
                    Timber.logMessage("onFailure", item!!.block)
                    if (item.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode) {
                        GlobalApplication.contentTitleTintColor = tintString(item)
                    }
                }
                if (contentItemIndex != -1) {//we have found content item
                    dashboardSubmodulesModel.removeAt(contentItemIndex)//remove content item
                    // Same paired removal as in onFailure. Both lists must lose the same index to
                    // stay aligned.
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
        // contentItem is not changed after its search, so exactly one of the two branches above
        // and below runs.
        if (contentItem == null) {
            Timber.logMessage("NoContentUrl", "ExistnoContent")
            // Same mapping as the content path, but dividerLine is not copied here.
            dashboardSubmodulesModel.forEach { entity ->
                dashboardBlockObjectModel.add(
                    DashboardCollapseBlockObjectModel(
                        entity!!.title!!, entity.block, entity.id!!
                    ).also {//Creating Content here for No Content
                        it.dashboardImageName = entity.imagename.toString()
                    }
                )
            }
            // Nested scrolling is turned off before every setUpLayout call, on all paths.
            dashboardSubViewRecyclerView.isNestedScrollingEnabled = false
            setUpLayout()
        }

    }

    /**
     * Returns the submodule's tint when it starts with "#", otherwise black. For example,
     * "#FF0000" is kept, while "FF0000" or a null tint (which becomes "null") gives "#000000".
     * Nothing beyond the prefix is checked.
     */
    private fun tintString(dashboardSubSingleItemIntern: SubmodulesEntity): String {
        if (dashboardSubSingleItemIntern.subTintcolor.toString().startsWith("#")) {
            return dashboardSubSingleItemIntern.subTintcolor.toString()
        } else {
            return "#000000"
        }
    }
}
