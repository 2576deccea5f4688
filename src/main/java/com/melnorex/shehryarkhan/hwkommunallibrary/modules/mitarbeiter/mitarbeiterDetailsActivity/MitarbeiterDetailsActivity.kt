/*
 * Shows one employee record passed in through the launching intent, with a photo header, name,
 * position, contact rows and two HTML sections, and lets the user dial, email or save the person
 * as a device contact. onCreate reads the record and the optional dashboard, submodule and
 * microsite items, sizes and anchors the background image, then hands off to initView. initView
 * binds the views, copies the record into string fields and runs one content method per section;
 * each fills its view or collapses it when its string is empty. Saving a contact passes through a
 * permission check that can resume from a dialog, the permission callback or a return from app
 * settings, and every path ends in addContactEntries.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterDetailsActivity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.util.DisplayMetrics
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DoAsync
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

/**
 * All screen state lives in the fields below. onCreate must run before any other method, because
 * the views, the record and the background image are all set up there and in initView, which
 * onCreate calls as its last step.
 */
class MitarbeiterDetailsActivity : BaseActivityOrientation() {
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var topImageView: ImageView
    /**
     * The only non-private view field. It is bound in onCreate rather than in initView, because
     * both branches of the microsite choice resize it before initView runs.
     */
    lateinit var backgroundImageView: ImageView
    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var curveViewLayout: ArcView
    private lateinit var fullNameTextView: TextView
    private lateinit var buttonsPaddingTextView: TextView
    private lateinit var positionDetailsTextView: TextView
    private lateinit var callBtnLinearLayout: LinearLayout
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var faxTextLinearLayout: LinearLayout
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var webViewSpeakingRelativeLayout: RelativeLayout
    private lateinit var webViewRoleRelativeLayout: RelativeLayout
    private lateinit var locationTxtTextView: TextView
    private lateinit var telephoneTextTextView: TextView
    private lateinit var faxTextTextView: TextView
    private lateinit var emailTextTextView: TextView
    /**
     * The two web views are nullable, so every use goes through a safe call. A layout without
     * these ids leaves them null, and then the HTML setup is skipped quietly while the surrounding
     * container is still padded.
     */
    private var webViewSpeak: WebView? = null
    private var webViewRole: WebView? = null
    private lateinit var curveView: ArcView
    /**
     * Filled by screenSize from the display metrics. imageContent then uses screenWidth as the
     * header height, which makes the photo area as tall as the screen is wide.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * Holds the marker string that noEmailAppFoundResponseReceiver copied from its broadcast. The
     * yes handler of the email dialog compares it and clears it back to empty.
     */
    private var noEmailString: String = ""
    /**
     * Holds the marker from the no-browser broadcast. The yes handler of the browser dialog opens
     * urlIn only while this field still holds that marker, and then clears it, so each broadcast
     * opens the link at most once.
     */
    private var noBrowserString: String = ""
    /**
     * The link taken from the no-browser broadcast. It is opened with ACTION_VIEW when the user
     * confirms the browser dialog.
     */
    private var urlIn: String = ""
    /**
     * The fields from here to webViewRoleContent are copied from mitarbeiterItem in
     * valueInitialization. Every content method and addContactEntries reads these copies, not the
     * record itself, so they must be filled before those methods run.
     */
    private var profileImageUrl: String = ""
    private var firstName: String = ""
    private var lastName: String = ""
    private var genderValue: String = ""
    private var detailsPosition: String = ""
    private var telephoneString: String = ""
    private var emailString: String = ""
    private var locationString: String = ""
    private var faxString: String = ""
    private var webViewSpeakingContent: String = ""
    private var webViewRoleContent: String = ""
    /**
     * Becomes the toolbar title. It comes from the submodule item when a microsite item is
     * present, and from the dashboard item otherwise.
     */
    private var navigationTitle: String = ""
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Non-null only when the intent carried DASHBOARD_MICROSITE_ITEM. It then overrides the
     * GlobalApplication layout values for the background image size, margins, colour and arc flag.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Set to true just before the app settings screen is opened from the snackbar. onResume reads
     * it to retry adding the contact once the user comes back.
     */
    private var goToSettingsFlagForContact: Boolean = false //goToSettingsFlagForContact
    /**
     * Records the outcome of the latest contact permission request, as seen in
     * onRequestPermissionsResult.
     */
    private var mContactPermissionsGranted = false
    private lateinit var mitarbeiterItem: MitarbeiterItemsEntity
    /**
     * The decoded profile picture or the default avatar. It is recycled as soon as its PNG bytes
     * have been written into byteArray.
     */
    private lateinit var profileImageBitmap: Bitmap
    /**
     * PNG bytes of the profile picture, sent as the contact photo. When the photo is downloaded,
     * this field is assigned only inside the DoAsync block, which is why addContactEntries checks
     * isInitialized before reading it.
     */
    private lateinit var byteArray: ByteArray
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    /**
     * The order matters here. The layout must be set before any findViewById call, and
     * dashboardItem must be read before the microsite branch, because the non-microsite branch
     * dereferences it. initView comes last because it needs the parsed items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mitarbeiter_details_activity)

        // The launcher must supply a MitarbeiterItemsEntity under this key. If the extra is
        // missing, null is cast to a non-null type, which throws before the screen is built.
        mitarbeiterItem =
            intent.extras?.get("MITARBEITER_ITEM") as MitarbeiterItemsEntity

        //.let implicitly != null
        intent.extras?.get("DASHBOARD_ITEM")?.let {
            dashboardItem = it as DashboardEntity
            Timber.logMessage(
                "dashboardItem",
                "${dashboardItem?.navTitle} ${javaClass.name}"
            )


        } ?: run {
            Timber.logMessage(
                "dashboardItem",
                "null ${javaClass.name}"
            )
        }

        //.let implicitly != null
        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let {
            dashboardSubSingleItem = it as SubmodulesEntity
            Timber.logMessage(
                "dashboardSubSingleItem",
                "${dashboardSubSingleItem?.navTitle} ${javaClass.name}"
            )
        } ?: run {
            Timber.logMessage(
                "dashboardItem",
                "null ${javaClass.name}"
            )
        }

        // Bound before the microsite branch because both branches resize and re-anchor this image.
        backgroundImageView =
            findViewById(R.id.mitarbeiter_details_background_imageView) as ImageView


        //.let implicitly != null
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let {
            dashboardMicrositeItem = it as MicrositelayoutEntity
            navigationTitle = dashboardSubSingleItem?.navTitle ?: ""
            Timber.logMessage(
                "IAmMicrosite",
                "${dashboardMicrositeItem?.title}${javaClass.name}"
            )


            // getIdFromRes falls back to R.drawable.dummy_empty when the name is unknown, so
            // getDrawable always receives an id from this app's resources.
            var backgroundImageId: Int = getIdFromRes(
                "drawable",
                this,
                dashboardMicrositeItem!!.backgroundImageNameOnlyDetails
            )
            var detailsImage = resources.getDrawable(backgroundImageId)
            backgroundImageView.setImageDrawable(detailsImage)
            backgroundImageView.requestLayout()
            // The cast needs the image's layout params to be margin params. ConstraintLayout
            // children meet this. The size values pass through toInt and are applied as raw
            // pixels, with no dp conversion.
            val params =
                backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams

            params.height =
                dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            params.width =
                dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()
            val constraintLayout =
                findViewById(R.id.mitarbeiter_details_background_image_constraintLayout) as ConstraintLayout
            // clone copies every constraint the layout already has. Only the END and BOTTOM links
            // of the image are then replaced, with the configured margins, so applyTo keeps all
            // other constraints as they were.
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt()
            )
            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt()
            )
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()


        } ?: run {
            Timber.logMessage(
                "IAmNULLMicrosite",
                "${javaClass.name}"
            )
            navigationTitle = dashboardItem!!.navTitle

            var backgroundImageId: Int = getIdFromRes(
                "drawable",
                this,
                GlobalApplication.backgroundImageNameOnlyDetailsLayout
            )
            var detailsImage = resources.getDrawable(backgroundImageId)
            backgroundImageView.setImageDrawable(detailsImage)
            backgroundImageView.requestLayout()
            val params =
                backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams

            params.height =
                GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width =
                GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()
            val constraintLayout =
                findViewById(R.id.mitarbeiter_details_background_image_constraintLayout) as ConstraintLayout
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt()
            )
            constraintSet.connect(
                backgroundImageView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt()
            )
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        }
        initView()
    }

    /**
     * Resolves a resource name to its id in this app's package. getIdentifier returns 0 for an
     * unknown name; for example, a background name with no matching drawable yields 0, and the
     * method then returns R.drawable.dummy_empty instead.
     */
    private fun getIdFromRes(
        defType: String,
        context: Context,
        name: String
    ): Int {
        try {
            val resourceId =
                context.resources.getIdentifier(name, defType, context.packageName)
            if (resourceId != 0) {
                Timber.logMessage("found", "getIdFromRes")
                return resourceId
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
            }
        } catch (ex: RuntimeException) {
            // A RuntimeException during the lookup is logged, and control falls through to the
            // same fallback drawable, so callers never receive 0.
            Timber.logMessage("eefrfrfrf", "${ex.printStackTrace()}")
        }
        return R.drawable.dummy_empty
    }

    /**
     * Binds the views and fills the screen. screenSize must run before imageContent, which reads
     * screenWidth. valueInitialization must run before every content method, because they all read
     * the string fields it fills.
     */
    private fun initView() {

        // Both observers are removed again in onDestroy. The receiver fields they use are
        // initialised when the activity is constructed, so they already exist here even though
        // they are declared further down.
        NotificationCenter.addObserver(
            this,
            NotificationType.NoEmailAppFound,
            noEmailAppFoundResponseReceiver
        )
        NotificationCenter.addObserver(
            this,
            NotificationType.NoBrowserAppFound,
            noBrowserAppFoundResponseReceiver
        )

        val toolbar = findViewById(R.id.mitarbeiter_details_toolbar) as Toolbar

        mainTopCoordinatorLayout =
            findViewById(R.id.mitarbeiter_details_coordinator_layout) as CoordinatorLayout

        topImageView = findViewById(R.id.mitarbeiter_details_top_imageView) as ImageView

        phoneEmailBtnsLinearLayout =
            findViewById(R.id.mitarbeiter_details_buttons_linearLayout) as LinearLayout

        phoneBtnLinearLayout =
            findViewById(R.id.mitarbeiter_details_phone_btn_linearLayout) as LinearLayout


        emailBtnLinearLayout =
            findViewById(R.id.mitarbeiter_details_email_btn_linearLayout) as LinearLayout

        // curveViewLayout and curveView are bound to the same view id. The arc settings below and
        // the height changes made in imageContent therefore act on one ArcView.
        curveViewLayout =
            findViewById(R.id.mitarbeiter_details_top_curve) as ArcView

        fullNameTextView =
            findViewById(R.id.mitarbeiter_details_name_textView) as TextView

        buttonsPaddingTextView =
            findViewById(R.id.mitarbeiter_details_btn_padding_textView) as TextView

        positionDetailsTextView =
            findViewById(R.id.mitarbeiter_details_details_textView) as TextView

        callBtnLinearLayout =
            findViewById(R.id.mitarbeiter_details_phone_btn_linearLayout) as LinearLayout

        contactBtnRelativeLayout =
            findViewById(R.id.mitarbeiter_details_contact_btn_relativeLayout) as RelativeLayout

        locationTxtLinearLayout =
            findViewById(R.id.mitarbeiter_details_location_linearLayout) as LinearLayout

        telephoneTextLinearLayout =
            findViewById(R.id.mitarbeiter_details_phone_linearLayout) as LinearLayout

        faxTextLinearLayout =
            findViewById(R.id.mitarbeiter_details_fax_linearLayout) as LinearLayout

        emailTextLinearLayout =
            findViewById(R.id.mitarbeiter_details_email_linearLayout) as LinearLayout

        webViewSpeakingRelativeLayout =
            findViewById(R.id.mitarbeiter_details_webView_speak_relativeLayout) as RelativeLayout

        webViewRoleRelativeLayout =
            findViewById(R.id.mitarbeiter_details_webView_role_relativeLayout) as RelativeLayout

        locationTxtTextView =
            findViewById(R.id.mitarbeiter_details_location_textView) as TextView

        telephoneTextTextView =
            findViewById(R.id.mitarbeiter_details_phone_textView) as TextView

        faxTextTextView =
            findViewById(R.id.mitarbeiter_details_fax_textView) as TextView

        emailTextTextView =
            findViewById(R.id.mitarbeiter_details_email_textView) as TextView

        curveView = findViewById(R.id.mitarbeiter_details_top_curve) as ArcView

        //set curveView top true
        val curveViewTopFlagTemp =
            dashboardMicrositeItem?.curveViewTopFlag ?: GlobalApplication.curveViewTopFlagLayout
        if (curveViewTopFlagTemp) {
            curveView.elevation = helper.dpsToPixels(this, 2).toFloat()
            curveView.setArcPosition(1)
            curveView.arcHeight = helper.dpsToPixels(this, 20)
            curveView.setCropDirection(2)
        }
        webViewSpeak = findViewById(R.id.mitarbeiter_details_speak_webView) as WebView
        webViewRole = findViewById(R.id.mitarbeiter_details_role_webView) as WebView

        // Must come before imageContent, because the header height is taken from screenWidth.
        screenSize()

        //function calling
        valueInitialization()

        //background tint for phone and email button
        phoneBtnLinearLayout.setBackgroundColor(
            Color.parseColor(
                GlobalApplication.employeeTintColor
            )
        )
        emailBtnLinearLayout.setBackgroundColor(
            Color.parseColor(
                GlobalApplication.employeeTintColor
            )
        )
        //background tint for add to contacts button
        contactBtnRelativeLayout.setBackgroundColor(
            Color.parseColor(
                GlobalApplication.employeeTintColor
            )
        )

        // The page background follows the same rule as the image: the microsite colour when a
        // microsite item is present, and the global layout colour otherwise.
        if (dashboardMicrositeItem == null) {
            mainTopCoordinatorLayout.setBackgroundColor(
                Color.parseColor(
                    GlobalApplication.detailViewBackgroundColorLayout
                ))
        } else {
            mainTopCoordinatorLayout.setBackgroundColor(
                Color.parseColor(
                    dashboardMicrositeItem!!.detailViewBackgroundColor
                )
            )
        }

        setSupportActionBar(toolbar)
        val bar = supportActionBar
        if (bar != null) {
            setSupportActionBar(toolbar)
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // This second block sets the black title and subtitle colours and the navigationTitle
        // text. It then shrinks the title to 18 sp, which relies on the toolbar's first child
        // being its title TextView once a title has been set.
        setSupportActionBar(toolbar)
        val bar1 = supportActionBar
        if (bar1 != null) {
            setSupportActionBar(toolbar)
            bar1.setDisplayHomeAsUpEnabled(true)
            bar1.setDisplayShowHomeEnabled(true)

            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            bar1.title = navigationTitle

            //set toolbar title font size
            val textView = toolbar.getChildAt(0) as TextView
            textView.textSize = 18.0f
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        //back button color tint
        val upArrow = toolbar.navigationIcon
        // The navigation icon can be null, and the safe call then skips the tint. Otherwise
        // SRC_ATOP recolours the arrow's opaque pixels with the employee tint.
        upArrow?.setColorFilter(
            Color.parseColor(
                GlobalApplication.employeeTintColor
            ), PorterDuff.Mode.SRC_ATOP
        )
        //function calling
        imageContent()
        titleNameContent()
        detailsRoleContent()
        telephoneEmailContent()
        contactAddBtnContent()
        locationContent()
        telephoneTextContent()
        faxTextContent()
        emailTextContent()
        webViewContent()
    }

    //get device screen size height and width
    private fun screenSize() {
        // Reads the default display's metrics in pixels. For example, a 1080 × 2340 panel gives
        // screenWidth 1080 and screenHeight 2340.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage(
            "TimberOut",
            ("screenHeight  " + screenHeight)
        )
        Timber.logMessage(
            "TimberOut",
            ("screenWidth  " + screenWidth)
        )
    }

    //get data from mitarbeiterItem and save it in the different relative variables, also get profile image bitmap
    private fun valueInitialization() {
        // The record's fields keep their own names. Each one is copied once into the matching
        // screen field, and nothing changes these copies later.
        profileImageUrl = mitarbeiterItem.bild
        firstName = mitarbeiterItem.vorname
        lastName = mitarbeiterItem.nachname
        genderValue = mitarbeiterItem.anrede
        detailsPosition = mitarbeiterItem.position
        telephoneString = mitarbeiterItem.telefon
        emailString = mitarbeiterItem.email
        locationString = mitarbeiterItem.gebaeude
        faxString = mitarbeiterItem.fax
        webViewSpeakingContent = mitarbeiterItem.sprechzeiten
        webViewRoleContent = mitarbeiterItem.zustaendigkeit
        //function calling
        bitmapProfileImageForContactAdd()
    }

    /**
     * Shows the profile picture in the header, or hides the header when there is no picture. An
     * empty URL shrinks the curve container to the mainConfig.zeroFloat height. Otherwise the
     * container is made as tall as the screen is wide, and the picture is loaded into
     * topImageView.
     */
    private fun imageContent() {
        Timber.logMessage(
            "profileImageUrl",
            profileImageUrl
        )
        if (profileImageUrl.isEmpty()) {
            //filed empty toggle visibility of views
            curveViewLayout.layoutParams.height = (mainConfig.zeroFloat).toInt()
            curveViewLayout.requestLayout()
        } else {
            //filed not empty
            curveViewLayout.layoutParams.height = screenWidth
            curveViewLayout.requestLayout()
            // Both cache policies are turned off, so each visit fetches the picture again rather
            // than reusing a stored copy.
            val picasso = Picasso.get()
                .load(profileImageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
            picasso.into(topImageView, object : Callback {
                override fun onSuccess() {
                    Timber.logMessage(
                        "PicssoSuccess",
                        profileImageUrl
                    )
                }

                // A failed first load gets exactly one retry, this time with default caching and
                // one_dash as the error image. The inner callbacks are empty, so a second failure
                // simply leaves that image in place.
                override fun onError(e: Exception) {
                    val picasso = Picasso.get()
                        .load(profileImageUrl)
                        .error(R.drawable.one_dash)
                    picasso.into(topImageView, object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception) {
                        }
                    })
                }
            })
        }
    }

    //function purpose -> to prepare profile image bitmap and send it big to user contacts if ImageUrl empty get bitmap from drawable
    private fun bitmapProfileImageForContactAdd() {
        // A non-empty URL is downloaded with a 7-second connect timeout and a 5-second read
        // timeout. The result is decoded, PNG-encoded into byteArray and recycled. byteArray stays
        // uninitialised until the DoAsync block has finished, and for good when the download fails
        // or the image cannot be decoded.
        if (profileImageUrl.isNotEmpty()) {
            //get bitmap for contact add fun
            DoAsync {
                val url = URL(profileImageUrl)
                val image: Bitmap
                val connection = (url.openConnection() as HttpURLConnection).apply {
                    readTimeout = 5000
                    connectTimeout = 7000
                    requestMethod = "GET"
                    doInput = true

                }
                image = try {
                    connection.connect()
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } catch (e: IOException) {
                    null
                } finally {
                    connection.disconnect()
                } ?: return@DoAsync
                //save it in global bitmap
                profileImageBitmap = image
                //bitmap to byte array for intent
                val stream = ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not affect the output. The
                // bitmap is recycled right after encoding, because only byteArray is read from
                // then on.
                profileImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                byteArray = stream.toByteArray();

                profileImageBitmap.recycle()
            }
        } else {
            // With no URL, a default avatar is rendered from a vector drawable. Only an exact
            // match with config.genderManString picks the man icon, so any other salutation,
            // including an empty one, gives the woman icon. The non-null assertion needs both
            // drawables to resolve.
            profileImageBitmap = config.genderManString.let {
                if (genderValue == it) {
                    //show man profile image
                    getBitmapFromVectorDrawable(
                        this,
                        R.drawable.ic_man_default
                    )!!
                } else {
                    //show woman profile image
                    getBitmapFromVectorDrawable(
                        this,
                        R.drawable.ic_woman_default
                    )!!
                }
            }
            val stream = ByteArrayOutputStream();
            profileImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byteArray = stream.toByteArray();

            profileImageBitmap.recycle()
        }
    }

    /**
     * Rasterises a drawable at its intrinsic size into an ARGB_8888 bitmap. A vector's intrinsic
     * size is already in pixels for this screen. The method returns null when the resource cannot
     * be loaded. Bitmap.createBitmap rejects a width or height of zero or less, so the drawable
     * needs a positive intrinsic size.
     */
    private fun getBitmapFromVectorDrawable(
        context: Context,
        drawableId: Int
    ): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null

        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        ) ?: return null

        val canvas = Canvas(bitmap)
        // The bounds cover the whole canvas, so the drawable fills the bitmap exactly.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }

    //title and name content check if is null or Empty and set it to textViews
    private fun titleNameContent() {
        Timber.logMessage(
            "TimberOut",
            "firstName $firstName"
        )
        // The name is shown surname first. For example, lastName "X" and firstName "Y" give "X,
        // Y". An empty first name clears the text, even when a last name exists.
        if (firstName.isNotEmpty()) {
            fullNameTextView.text = ("$lastName, $firstName")
        } else {
            fullNameTextView.text = ("")
        }
    }

    //details position content check if is null or Empty and set it to textView
    private fun detailsRoleContent() {
        Timber.logMessage(
            "TimberOut",
            "detailsPosition $detailsPosition"
        )
        if (detailsPosition.isNotEmpty()) {
            positionDetailsTextView.text = detailsPosition
        } else {
            positionDetailsTextView.text = ("")
        }
    }

    //logic for showing phone and email buttons, according to contact available and not

    private fun telephoneEmailContent() {
        Timber.logMessage(
            "TimberOut",
            "telephoneString $telephoneString"
        )
        Timber.logMessage(
            "TimberOut",
            "emailString $emailString"
        )

        val activity = this@MitarbeiterDetailsActivity
        // Both click listeners are attached whatever the data. The email tap also checks for an
        // address, while the phone button relies on being hidden or shrunk when there is no
        // number.
        phoneBtnLinearLayout.setOnClickListener {
            Timber.logMessage(
                "TimberOut",
                "phoneBtnLinearLayout tapped"
            )
            activity.callPhoneOnNumber()
        }
        emailBtnLinearLayout.setOnClickListener {
            Timber.logMessage(
                "TimberOut",
                "emailBtnLinearLayout tapped"
            )
            if (emailString.isNotEmpty()) {
                activity.openEmailComposer()
            }
        }
        // The button weights are chosen from which fields are present. Both buttons use
        // MATCH_PARENT widths, so in a horizontal row the weights share out a negative leftover.
        // In a 1000 px row with a zero gap, the pair (2, 0) gives the phone button 1000 − 1000 ×
        // 2/2 = 0 px and the email button the full 1000 px.
        if (telephoneString.isEmpty() && emailString.isNotEmpty()) {
            buttonsWeightInLayout(2, 0)
            buttonsPaddingTextView.layoutParams.width = 0
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty()) {
            Timber.logMessage(
                "TimberOut",
                "jnekjnc"
            )

            // Only a phone number is present: the reversed weights shrink the email button to
            // nothing and leave the phone button full width.
            buttonsWeightInLayout(0, 2)
            buttonsPaddingTextView.layoutParams.width = 0
        } else if (telephoneString.isEmpty() && emailString.isEmpty()) {
            Timber.logMessage(
                "TimberOut",
                "both empty"
            )

            // With neither field present, the whole button row collapses to zero height, so
            // neither button can be tapped.
            phoneEmailBtnsLinearLayout.layoutParams.height = 0
            buttonsPaddingTextView.layoutParams.width = 0
            buttonsPaddingTextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty()) {
            // With both fields present, equal weights and a 7 dp gap view give each button half of
            // what the gap leaves. For example, a 1000 px row with a 21 px gap gives each button
            // (1000 − 21) / 2, about 489 px.
            buttonsWeightInLayout(1, 1)
            buttonsPaddingTextView.layoutParams.width = helper.dpsToPixels(this, 7)
            buttonsPaddingTextView.requestLayout()
        }

    }


    //click event to add Contacts
    private fun contactAddBtnContent() {
        Timber.logMessage("TimberOut", "telephoneString $telephoneString")

        val activity = this@MitarbeiterDetailsActivity
        // A tap only starts the permission check. The contact itself is added by
        // getContactsPermission or by one of the later permission paths.
        contactBtnRelativeLayout.setOnClickListener {
            activity.getContactsPermission()
        }
    }

    private fun locationContent() {
        Timber.logMessage("TimberOut", "locationString $locationString")
        // Every contact row follows the same pattern. Non-empty text is shown with 10 dp of top
        // padding; empty text collapses the row to the mainConfig.zeroFloat height and removes its
        // padding.
        if (locationString.isNotEmpty()) {
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            locationTxtLinearLayout.requestLayout()
        } else {
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.layoutParams.height = (mainConfig.zeroFloat).toInt()
            locationTxtLinearLayout.setPadding(0, 0, 0, 0)
            locationTxtLinearLayout.requestLayout()

        }
    }

    private fun telephoneTextContent() {
        Timber.logMessage(
            "TimberOut",
            "profileImageUrl $profileImageUrl"
        )
        // Same show-or-collapse rule for the phone row, driven by telephoneString.
        if (telephoneString.isNotEmpty()) {
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            telephoneTextLinearLayout.requestLayout()
        } else {
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.layoutParams.height = (mainConfig.zeroFloat).toInt()
            telephoneTextLinearLayout.setPadding(0, 0, 0, 0)
            telephoneTextLinearLayout.requestLayout()

        }
    }

    private fun faxTextContent() {
        Timber.logMessage("TimberOut", "faxString $faxString")
        // Same show-or-collapse rule for the fax row, driven by faxString.
        if (faxString.isNotEmpty()) {
            faxTextTextView.text = faxString
            faxTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            faxTextLinearLayout.requestLayout()
        } else {
            faxTextTextView.text = faxString
            faxTextLinearLayout.layoutParams.height = (mainConfig.zeroFloat).toInt()
            faxTextLinearLayout.setPadding(0, 0, 0, 0)
            faxTextLinearLayout.requestLayout()
        }
    }

    private fun emailTextContent() {
        Timber.logMessage(
            "TimberOut",
            "profileImageUrl $profileImageUrl"
        )
        // Same show-or-collapse rule for the email row, driven by emailString.
        if (emailString.isNotEmpty()) {
            emailTextTextView.text = emailString
            emailTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            emailTextLinearLayout.requestLayout()
        } else {
            emailTextTextView.text = emailString
            emailTextLinearLayout.layoutParams.height = (mainConfig.zeroFloat).toInt()
            emailTextLinearLayout.setPadding(0, 0, 0, 0)
            emailTextLinearLayout.requestLayout()
        }
    }

    private fun webViewContent() {
        Timber.logMessage(
            "TimberOut",
            "webViewSpeakingContent $webViewSpeakingContent"
        )
        // The speaking-times HTML is rendered as a string with a null base URL and UTF-8 encoding,
        // and with JavaScript allowed to run and open windows. The transparent background lets the
        // page colour behind show through. Empty content collapses the container instead.
        if (webViewSpeakingContent.isNotEmpty()) {
            //................for WebView Speaking...............
            webViewSpeak?.settings?.javaScriptEnabled = true
            webViewSpeak?.settings?.javaScriptCanOpenWindowsAutomatically = true
            // The client is built only when the web view exists, because let yields null
            // otherwise. Both clients receive this activity as their context.
            webViewSpeak?.webViewClient = webViewSpeak?.let { CustomWebViewClient(this, it) }
            val customWebChromeClient = CustomWebChromeClient(this@MitarbeiterDetailsActivity)
            webViewSpeak?.webChromeClient = customWebChromeClient
            webViewSpeak?.loadDataWithBaseURL(
                null,
                webViewSpeakingContent,
                "text/html",
                "UTF-8",
                null
            )
            webViewSpeak?.setBackgroundColor(Color.TRANSPARENT)
            webViewSpeakingRelativeLayout.setPadding(0, helper.dpsToPixels(this, 15), 0, 0)

            webViewSpeakingRelativeLayout.requestLayout()
        } else {
            webViewSpeakingRelativeLayout.layoutParams.height = (mainConfig.zeroFloat).toInt()
            webViewSpeakingRelativeLayout.setPadding(0, 0, 0, 0)
            webViewSpeakingRelativeLayout.requestLayout()

        }
        // Run here rather than from initView, so the role section is always handled right after
        // the speaking section.
        webViewRoleContent()


    }

    private fun webViewRoleContent() {
        Timber.logMessage(
            "TimberOut",
            "webViewRoleContent $webViewRoleContent"
        )
        // Same rendering as the speaking section, but with 10 dp of padding above and below
        // instead of 15 dp above only.
        if (webViewRoleContent.isNotEmpty()) {
            //................for WebView Role...............
            webViewRole?.settings?.javaScriptEnabled = true
            webViewRole?.settings?.javaScriptCanOpenWindowsAutomatically = true
            webViewRole?.webViewClient = webViewRole?.let { CustomWebViewClient(this, it) }
            val customWebChromeClient = CustomWebChromeClient(this@MitarbeiterDetailsActivity)
            webViewRole?.webChromeClient = customWebChromeClient
            webViewRole?.loadDataWithBaseURL(
                null,
                webViewRoleContent,
                "text/html",
                "UTF-8",
                null
            )
            webViewRole?.setBackgroundColor(Color.TRANSPARENT)
            webViewRoleRelativeLayout.setPadding(
                0,
                helper.dpsToPixels(this, 10),
                0,
                helper.dpsToPixels(this, 10)
            )

            webViewRoleRelativeLayout.requestLayout()
        } else {
            webViewRoleRelativeLayout.layoutParams.height = (mainConfig.zeroFloat).toInt()
            webViewRoleRelativeLayout.setPadding(0, 0, 0, 0)
            webViewRoleRelativeLayout.requestLayout()

        }

    }

    /**
     * Opens the system insert-contact screen already filled in. Each data row goes into a list of
     * ContentValues that is passed under Insert.DATA. The phone, email and street rows are always
     * added, even when their strings are empty.
     */
    private fun addContactEntries() {
        val contactData = ArrayList<ContentValues>()

        // Sample contact's mobile number
        val phoneRow: ContentValues =
            ContentValues()
        phoneRow.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        )
        phoneRow.put(
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            telephoneString
        ) //Adding the  mobile number to contact
        contactData.add(phoneRow)

        // Sample contact's email address
        val emailRow: ContentValues =
            ContentValues()
        emailRow.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
        )
        emailRow.put(ContactsContract.CommonDataKinds.Email.ADDRESS, emailString)
        contactData.add(emailRow)

        // Sample contact's postal address
        val postalRow: ContentValues =
            ContentValues()
        postalRow.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
        )
        postalRow.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, locationString)
        contactData.add(postalRow)


        // Sample contact's image; the downloaded image may not be ready yet
        if (::byteArray.isInitialized) {
            val imageRow: ContentValues =
                ContentValues()
            imageRow.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
            )
            imageRow.put(
                ContactsContract.CommonDataKinds.Photo.PHOTO,
                byteArray
            )
            contactData.add(imageRow)
        }


        //intent for add contact directly .. ready state
        val intent: Intent =
            Intent(ContactsContract.Intents.Insert.ACTION)
        // Combined with Insert.ACTION, this MIME type opens the contacts app's own editor for a
        // new raw contact. The user still confirms the save there.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE)

        // Uses the same "last, first" order as the on-screen name. The street text is also sent as
        // the POSTAL extra, besides the structured postal row.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, "${lastName}, ${firstName}")
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, "")
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, "$detailsPosition")
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, locationString)
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData)
        // The editor starts in a new task and is kept out of the recents list.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        startActivity(intent)

    }

    //intent to phone apps for call from detail screen
    private fun callPhoneOnNumber() {
        // A number that contains any ASCII letter is cut at each run of letters or colons,
        // together with the spaces that follow it, and only the first non-blank piece is dialled. For
        // example, "0123 45 Tel: 678" splits into "0123 45 " and "678", and "0123 45 " is dialled.
        // ACTION_DIAL only opens the dialer, so no call permission is needed.
        val pattern = Pattern.compile(".*[a-zA-Z]+.*")
        val matcher = pattern.matcher(telephoneString)
        val atLeastOneAlpha = matcher.matches()
        Timber.logMessage(
            "atLeastOneAlpha",
            ("atLeastOneAlpha  $atLeastOneAlpha")
        )
        if (atLeastOneAlpha) {
            val str = telephoneString.split("[a-zA-Z:]+\\s*".toRegex())
                .toTypedArray()
            val phoneNumber = str.firstOrNull { it.isNotBlank() } ?: ""
            for (str1 in str) {
                Timber.logMessage(
                    "str",
                    "str  $str1"
                )
            }
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
        } else {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneString")))
        }
    }

    //Open Email composer
    private fun openEmailComposer() {
        Timber.logMessage(
            "TimberOut",
            "emailstgg $emailString"
        )
        // Only reached from the email button when emailString is not empty. The address is handed
        // to EmailComposer unchanged.
        emailHelper.emailOpenInDefault(this, emailString)


    }

    //for changing button layout weight, according to list showing
    private fun buttonsWeightInLayout(buttonFirst: Int, buttonSecond: Int) {
        // The 2.0f passed to the constructor is overwritten by the weight set on the next line, so
        // each call uses only buttonFirst and buttonSecond. Both buttons get a fixed height of 50
        // dp.
        val params =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                helper.dpsToPixels(
                    this,
                    50
                ), 2.0f
            )
        params.weight = buttonFirst.toFloat()

        phoneBtnLinearLayout.layoutParams = params

        val params1 =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                helper.dpsToPixels(
                    this,
                    50
                ), 2.0f
            )
        params1.weight = buttonSecond.toFloat()

        emailBtnLinearLayout.layoutParams = params1
    }

    //dialog no email app found dialog
    private fun showNoEmailAppErrorDialog() {
        val fragment: CustomAlertDialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertEmailServicesTitle,
                mainConfig.alertEmailServicesMessage,
                mainConfig.emailServicesActionTitleOne,
                mainConfig.emailServicesActionTitleTwo,
                1
            )

        try {
            fragment.show(getSupportFragmentManager(), "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", "${e.printStackTrace()}")
        }

        fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage(
                    "TimberOut",
                    "onYesClicked"
                )
                // A yes tap only clears the marker left by the broadcast, and only when it
                // matches.
                if (noEmailString == "noEmailApp") {
                    noEmailString = ""
                }
            }

            override fun onNoClicked() {
                Timber.logMessage(
                    "TimberOut",
                    "onNoClicked"
                )
            }
        })
    }


    //dialog no browser app found dialog
    private fun showNoBrowserAppErrorDialog() {
        // Same dialog pattern as the email version, filled with the browser texts.
        val fragment: CustomAlertDialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertBrowserServicesTitle,
                mainConfig.alertBrowserServicesMessage,
                mainConfig.browserServicesActionTitleOne,
                mainConfig.browserServicesActionTitleTwo,
                2
            )

        try {
            fragment.show(getSupportFragmentManager(), "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", "${e.printStackTrace()}")
        }

        fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage(
                    "TimberOut",
                    "onYesClicked"
                )
                // The link is opened only while the marker from the latest broadcast is still
                // present. Clearing it afterwards stops a repeated yes from opening the link
                // again.
                if (noBrowserString == "noBrowserApp") {

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(intent)
                    noBrowserString = ""
                }
            }

            override fun onNoClicked() {
                Timber.logMessage(
                    "TimberOut",
                    "onNoClicked"
                )
            }
        })
    }


    //-----------------------------------------------------------------------------------------------
    //****************************************for contacts*******************************************
    private fun getContactsPermission() {
        // Check contact permissions before adding the contact
        val contactPermissions = arrayOf(READ_CONTACTS, WRITE_CONTACTS)

        // Both READ_CONTACTS and WRITE_CONTACTS must already be granted to go straight to the
        // insert screen. If either is missing, the user sees a dialog first, and the system
        // request is made only after a yes.
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(applicationContext, WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
        ) {
            //add Contact Entries
            addContactEntries()
        } else {
            Timber.logMessage(
                "TimberOut",
                "getLocationPermission: called 4"
            )

            val fragment: CustomAlertDialogFragment =
                CustomAlertDialogFragment.newInstance(
                    mainConfig.alertContactServicesTitle,
                    mainConfig.alertContactServicesMessage,
                    mainConfig.contactServicesActionTitleOne,
                    mainConfig.contactServicesActionTitleTwo,
                    2
                )

            try {
                fragment.show(getSupportFragmentManager(), "yesNoAlert")
            } catch (e: Exception) {
                Timber.logMessage("e", "${e.printStackTrace()}")
            }

            fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    Timber.logMessage(
                        "TimberOut",
                        "onYesClicked"
                    )
                    // The request code must match the one checked in onRequestPermissionsResult,
                    // because that callback continues the flow.
                    ActivityCompat.requestPermissions(
                        this@MitarbeiterDetailsActivity,
                        contactPermissions,
                        PERMISSIONS_REQUEST_WRITE_CONTACT
                    )
                }

                override fun onNoClicked() {
                    Timber.logMessage(
                        "TimberOut",
                        "onNoClicked"
                    )
                }
            })

        }
    }

    //permissions for contacts
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        Timber.logMessage(
            "TimberOut",
            "onRequestPermissionsResult: called"
        )
        // Only the contact request code is handled, and any other code is ignored here. The result
        // arrays are empty when the request is cancelled, in which case nothing is added.
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_CONTACT -> {
                // If request is cancelled, the result arrays are empty.
                Timber.logMessage(
                    "TimberOut",
                    "PERMISSIONS_REQUEST_WRITE_CONTACT"
                )

                mContactPermissionsGranted = false

                if (grantResults.isNotEmpty()) {
                    // if permission is granted PERMISSION_GRANTED is returned
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage(
                            "TimberOut",
                            "onRequestPermissionsResult: permission granted"
                        )
                        mContactPermissionsGranted = true

                        // add Contact Entries()
                        addContactEntries()
                    } else {
                        Timber.logMessage(
                            "TimberOut",
                            "onRequestPermissionsResult: permission not granted"
                        )
                        mContactPermissionsGranted = false

                        var someForeverDenied: Boolean = false
                        // After a denial, a permission that is neither granted nor eligible for a
                        // rationale is treated as permanently denied. Only that case leads to the
                        // settings snackbar.
                        for (permission in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    permission
                                )
                            ) {
                                Timber.logMessage(
                                    "TimberOut",
                                    "denied  $permission"
                                )
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, permission)
                                    == PackageManager.PERMISSION_GRANTED
                                ) {
                                    Timber.logMessage(
                                        "TimberOut",
                                        "allowed  $permission"
                                    )
                                } else {
                                    Timber.logMessage(
                                        "TimberOut",
                                        "set to never ask again  $permission"
                                    )
                                    someForeverDenied = true
                                }
                            }
                        }

                        if (someForeverDenied) {
                            Timber.logMessage(
                                "TimberOut",
                                "somePermissionsForeverDenied"
                            )
                            val activity: Activity = this


                            val snackbar: Snackbar = Snackbar.make(
                                mainTopCoordinatorLayout,
                                mainConfig.snackbarContactMessage,
                                Snackbar.LENGTH_LONG
                            )
                                .setAction(mainConfig.snackbarContactBtnTitle) {
                                    // The flag is set before leaving for app settings, so that
                                    // onResume retries the contact once the user returns.
                                    goToSettingsFlagForContact = true
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                                    intent.data = Uri.parse("package:" + activity.packageName)
                                    intent.flags =
                                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                    activity.startActivity(intent)
                                }

                            val snackbarView: View = snackbar.view
                            val textView: TextView =
                                snackbarView.findViewById(com.google.android.material.R.id.snackbar_text)

                            // The line limit comes from mainConfig, so the contact message can use
                            // more lines than the snackbar would otherwise allow.
                            textView.maxLines = mainConfig.maxLinesSnackBar


                            snackbar.setCallback(object : Snackbar.Callback() {})
                            snackbar.show()
                        }
                    }
                }
            }
        }
    }


    //resume state of Activity
    override fun onResume() {
        super.onResume()

        Timber.logMessage(
            "TimberOut",
            "mit onResume"
        )


        //back from the app settings: add the contact if the permissions are granted now
        if (goToSettingsFlagForContact) {
            goToSettingsFlagForContact = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                //add Contact Entries()
                addContactEntries()
            } else {
                Timber.logMessage(
                    "TimberOut",
                    "nop permission"
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "mit onDestroy")
        // Removes the two observers registered in initView, so no broadcasts are delivered once
        // the activity is gone.
        NotificationCenter.removeObserver(
            this,
            noEmailAppFoundResponseReceiver
        )
        NotificationCenter.removeObserver(
            this,
            noBrowserAppFoundResponseReceiver
        )
    }

    ///////////////////////////////////////////////////////
    //NotificationCenter
    ///////////////////////////////////////////////////////
    private val noEmailAppFoundResponseReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                // Stores the marker when the extra is present and then always shows the dialog. A
                // broadcast without the extra still shows it, but a yes tap then has no marker to
                // clear.
                val noEmail = intent.getStringExtra("noEmailApp")
                if (noEmail != null) {
                    noEmailString = noEmail
                }

                showNoEmailAppErrorDialog()
                Timber.logMessage(
                    "TimberOut",
                    "noEmailApp$noEmail"
                )
            }
        }

    private val noBrowserAppFoundResponseReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                // The link is read from the isUrl extra before the dialog is shown, so the yes
                // handler opens the link from this broadcast.
                val noBrowserApp = intent.getStringExtra("noBrowserApp")
                urlIn = intent.getStringExtra("isUrl").toString()
                if (noBrowserApp != null) {
                    noBrowserString = noBrowserApp
                }

                showNoBrowserAppErrorDialog()
                Timber.logMessage(
                    "TimberOut",
                    "noBrowserApp$noBrowserApp"
                )
                Timber.logMessage(
                    "TimberOut",
                    "urlIn$urlIn"
                )

            }
        }

    companion object {
        /**
         * Checked again in onRequestPermissionsResult to recognise the answer to the contact
         * request.
         */
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT = 573
        private const val READ_CONTACTS = android.Manifest.permission.READ_CONTACTS
        private const val WRITE_CONTACTS = android.Manifest.permission.WRITE_CONTACTS
    }

}
