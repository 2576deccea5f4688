/*
 * Drives a RecyclerView that shows one employee's detail screen as a vertical stack of differently
 * shaped rows, each chosen by the viewType code stored on its EmployeesBavariaBlockObjectModel
 * entry. getItemViewType reads that code, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder branches on the holder's class to fill it from the entry's generic
 * fields (titleText, details and several row-specific strings). Taps on the phone, mobile, contact
 * and email buttons are forwarded to the IClickItemListen given through setClickItem, which has to
 * be set before any of those is tapped. Colours come from
 * GlobalApplication.employeesBavariaTintColor. The optional dashboard item turns tinting on, and
 * the optional microsite item supplies the top-image curve flag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.adapter

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.EmployeesBavariaBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setHandlesColor
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.IClickItemListen
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

/**
 * The entry list is read by position in every bind. Entries are typed nullable, but each one is
 * dereferenced with !! in getItemViewType and onBindViewHolder, so a null entry throws. A non-null
 * dashboardItem turns on the tint of section titles, arrows and map pins. A non-null
 * dashboardMicrositeItem decides the top-image curve and must carry a non-null
 * backgroundImageNameOnlyDetails.
 */
class EmployeesBavariaDetailsListAdapter(recyclerView: RecyclerView,

                                         private var activity: Activity,
                                         private val employeesBavariaBlockObjectModel: List<EmployeesBavariaBlockObjectModel?>,
                                         private var dashboardItem: DashboardEntity?=null,
                                         private var dashboardMicrositeItem: MicrositelayoutEntity?=null)

    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view-type codes 0 to 9. They are compared against each entry's viewType in
     * getItemViewType and passed from there into onCreateViewHolder. A code outside this set is
     * treated as TYPE_TOP_IMAGE in both places, so changing a value here changes which entries get
     * which layout.
     */
    var TYPE_TOP_IMAGE = 0
        private set
    val TYPE_TITLE_DETAILS = 1
    val TYPE_MAJOR_BUTTON = 2
    val TYPE_CONTACT_BUTTON = 3
    val TYPE_INFORMATION_LABELS = 4
    val TYPE_SPEAKING_WEBVIEW = 5
    val TYPE_RESPONSIBILITIES_WEBVIEW = 6
    val TYPE_HEADER_TITLE = 7
    val TYPE_SERVICES = 8
    val TYPE_ORGANISATION = 9

    /**
     * Supplies the value written as a collapsed height (zeroFloat) and the online-process label
     * text for service rows.
     */
    private var mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()

    /**
     * Every dp-based margin, padding, elevation and height in this adapter is converted through
     * helper.dpsToPixels(activity, n).
     */
    private val helper: HelperDate = HelperDate()

    /**
     * Opens the address in the information-label row directly, without going through clickListen.
     */
    private val emailHelper: EmailComposer = EmailComposer()

    /**
     * Receives row taps. The click lambdas dereference it with !!, so a tap before setClickItem
     * has run throws a NullPointerException.
     */
    internal var clickListen: IClickItemListen? = null

    /**
     * This field is shared by every top-image holder. Each holder's init overwrites it from the
     * microsite item or from GlobalApplication before reading it, so the starting value of true is
     * never what decides the curve.
     */
    private var curveFlag:Boolean = true
    /**
     * Side margin in dp, passed through dpsToPixels for the left and right margins of the
     * section-title, service and organisation rows.
     */
    private val leftRightPadFetch = 23

    /**
     * Must be called before the user can tap a phone, mobile, contact or email button, because
     * those listeners read clickListen with !!.
     */
    fun setClickItem(iClickListen: IClickItemListen) {
        this.clickListen = iClickListen
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class EmployeeTopImageItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var topImageView: ImageView
        var curveViewLayout: ArcView
        var topRelativeLayout: RelativeLayout

        /**
         * Runs once when the holder is created, not on each bind, so the curve settings stay fixed
         * for the life of the holder.
         */
        init {

            topImageView = itemView.findViewById(R.id.employee_details_top_imageView)
            curveViewLayout = itemView.findViewById(R.id.employee_top_image_item_top_curve)
            topRelativeLayout = itemView.findViewById(R.id.employee_top_image_item_main_relativeLayout)

            // The microsite item's curveViewTopFlag takes precedence, and
            // GlobalApplication.curveViewTopFlagLayout is the fallback when no microsite item was
            // passed. Both branches write the adapter-wide curveFlag.
            if(dashboardMicrositeItem != null){
                curveFlag = dashboardMicrositeItem!!.curveViewTopFlag

            }
            else{
                curveFlag = GlobalApplication.curveViewTopFlagLayout

            }

            // With the flag off, none of the elevation or arc setters run and the ArcView keeps
            // the settings from its layout file. With it on, the view gets 2 dp of elevation, a 20
            // dp arc height, and the given arc-position and crop-direction codes.
            if(curveFlag) {

                curveViewLayout.elevation = helper.dpsToPixels(activity,2).toFloat()

                curveViewLayout.setArcPosition(1)
                curveViewLayout.setArcHeight(helper.dpsToPixels(activity,20).toFloat())
                curveViewLayout.setCropDirection(2)

            }
        }
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class EmployeeNameItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the two text lines of the name row: titleText goes to the first and details to the
         * second, and each is hidden when its string is empty.
         */
        var firstNameTextView: TextView
        var lastNameTextView: TextView

        init {
            firstNameTextView = itemView.findViewById(R.id.employee_title_details_items_title_textView)
            lastNameTextView = itemView.findViewById(R.id.employee_title_details_items_subtitle_textView)

        }
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class EmployeeButtonsItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * buttonsPaddingTextView acts as the gap between the two buttons. Its width is set to 7 dp
         * when both buttons show and to 0 in every other case.
         */
        var buttonsPaddingTextView: TextView
        var phoneEmailBtnsLinearLayout: LinearLayout
        var phoneBtnLinearLayout: LinearLayout
        var emailBtnLinearLayout: LinearLayout

        /**
         * Tints both buttons once, at creation. Color.parseColor throws IllegalArgumentException
         * on a string it cannot parse, so inflating this row depends on employeesBavariaTintColor
         * holding a valid colour string.
         */
        init {
            buttonsPaddingTextView = itemView.findViewById(R.id.employee_details_btn_padding_textView)
            phoneEmailBtnsLinearLayout = itemView.findViewById(R.id.employee_details_buttons_linearLayout)
            phoneBtnLinearLayout = itemView.findViewById(R.id.employee_details_phone_btn_linearLayout)
            emailBtnLinearLayout = itemView.findViewById(R.id.employee_details_email_btn_linearLayout)

            phoneBtnLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))
            emailBtnLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))

        }
        /**
         * This is declared after the init block because Kotlin runs property initialisers and init
         * blocks in declaration order. Placed above init, it would read phoneEmailBtnsLinearLayout
         * before that field is assigned. It keeps the layout-file height so a bind can restore it
         * after the both-empty case has set the height to 0 on a recycled holder.
         */
        val phoneEmailBtnsHeight = phoneEmailBtnsLinearLayout.layoutParams.height
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class EmployeeContactAddItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contactBtnRelativeLayout: RelativeLayout

        init {

            contactBtnRelativeLayout = itemView.findViewById(R.id.employee_details_contact_btn_relativeLayout)
            // Follows the same parseColor rule as the button row. The click listener is attached
            // in onBindViewHolder because it needs the bound position and the entry's titleText.
            contactBtnRelativeLayout.setBackgroundColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))

        }
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class EmployeeInfoLabelItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The row has six labels (room, location, telephone, mobile, fax, email), each a
         * LinearLayout wrapper plus its TextView. The bind collapses or restores the wrapper's
         * height, not the TextView's.
         */
        var mainTopCoordinatorLayout: CoordinatorLayout
        var roomTxtLinearLayout: LinearLayout
        var locationTxtLinearLayout: LinearLayout
        var telephoneTextLinearLayout: LinearLayout
        var mobileTextLinearLayout: LinearLayout
        var faxTextLinearLayout: LinearLayout
        var emailTextLinearLayout: LinearLayout
        var roomTxtTextView: TextView
        var locationTxtTextView: TextView
        var telephoneTextTextView: TextView
        var mobileTextTextView: TextView
        var faxTextTextView: TextView
        var emailTextTextView: TextView

        init {

            mainTopCoordinatorLayout = itemView.findViewById(R.id.employees_bavaria_info_details_coordinator_layout)

            roomTxtLinearLayout = itemView.findViewById(R.id.employees_bavaria_info_room_linearLayout)
            locationTxtLinearLayout = itemView.findViewById(R.id.employees_bavaria_info_details_location_linearLayout)
            telephoneTextLinearLayout = itemView.findViewById(R.id.employees_bavaria_info_details_phone_linearLayout)
            mobileTextLinearLayout = itemView.findViewById(R.id.employees_bavaria_info_details_mobile_linearLayout)
            faxTextLinearLayout = itemView.findViewById(R.id.employees_bavaria_info_details_fax_linearLayout)
            emailTextLinearLayout = itemView.findViewById(R.id.employees_bavaria_info_details_email_linearLayout)
            roomTxtTextView = itemView.findViewById(R.id.employees_bavaria_info_room_textView)
            locationTxtTextView = itemView.findViewById(R.id.employees_bavaria_info_details_location_textView)
            telephoneTextTextView = itemView.findViewById(R.id.employees_bavaria_info_details_phone_textView)
            mobileTextTextView = itemView.findViewById(R.id.employees_bavaria_info_details_mobile_textView)
            faxTextTextView = itemView.findViewById(R.id.employees_bavaria_info_details_fax_textView)
            emailTextTextView = itemView.findViewById(R.id.employees_bavaria_info_details_email_textView)

        }
        /**
         * These hold the layout-file height of each wrapper, read after init for the same
         * declaration-order reason as phoneEmailBtnsHeight. A bind restores them when a field is
         * non-empty, which undoes a collapse left on a recycled holder.
         */
        val roomTxtHeight = roomTxtLinearLayout.layoutParams.height
        val locationTxtHeight = locationTxtLinearLayout.layoutParams.height
        val telephoneTextHeight = telephoneTextLinearLayout.layoutParams.height
        val mobileTextHeight = mobileTextLinearLayout.layoutParams.height
        val faxTextHeight = faxTextLinearLayout.layoutParams.height
        val emailTextHeight = emailTextLinearLayout.layoutParams.height
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class EmployeeSpeakingItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the header text and a WebView that renders the entry's details string as HTML.
         */
        var titleTextView: TextView
        var webViewSpeaking: WebView
        var webViewParentLinearLayout: LinearLayout

        init {
            titleTextView = itemView.findViewById(R.id.employee_speaking_header_title_textView)
            webViewSpeaking = itemView.findViewById(R.id.employee_speaking_header_html_webView)
            webViewParentLinearLayout = itemView.findViewById(R.id.employee_speaking_webview_linear_layout)

        }
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class EmployeeRoleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Has the same shape as the speaking row without the extra wrapper, and is filled the same
         * way.
         */
        var titleTextView: TextView
        var webViewRoleContent: WebView

        init {
            titleTextView = itemView.findViewById(R.id.employee_role_header_title_textView)
            webViewRoleContent = itemView.findViewById(R.id.employee_role_header_html_webView)

        }
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class ServiceDetailsTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds a single section-title text, given margins and, when a dashboard item exists, a
         * tint during the bind.
         */
        var titleTextView: TextView

        init {
            titleTextView = itemView.findViewById(R.id.services_items_title_header_textView)

        }
    }

    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class ServicesInternalItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the service title, a label shown or hidden by servicesOnlineProcess, the card
         * layout that receives side margins, and the arrow that is tinted when dashboardItem is
         * set.
         */
        var titleTextView: TextView
        var serviceCategoryTextView: TextView
        var topConstraintLayout: ConstraintLayout
        var arrowIconImageView: ImageView


        init {
            titleTextView = itemView.findViewById(R.id.organisation_details_service_items_title_textView)
            serviceCategoryTextView = itemView.findViewById(R.id.organisation_category_item_textView)
            topConstraintLayout = itemView.findViewById(R.id.organisation_details_service_items_constrain_layout)
            arrowIconImageView = itemView.findViewById(R.id.organisation_details_service_item_arrow_icon_image)

        }
    }


    /**
     * This inner class is used to set the views currently in recycler view as per position
     */
    inner class OrganisationItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The organisation card has a name, up to five address lines each paired with a map-pin
         * icon, and an arrow. Line n and pin n are shown or hidden together, depending on whether
         * organisationModuleAddressN is empty.
         */
        var topConstraintLayout: ConstraintLayout
        var organisationTitleTextView: TextView
        var organisationAddressOneTextView: TextView
        var organisationAddressTwoTextView: TextView
        var organisationAddressThreeTextView: TextView
        var organisationAddressFourTextView: TextView
        var organisationAddressFiveTextView: TextView
        var mapPinOneImageView: ImageView
        var mapPinTwoImageView: ImageView
        var mapPinThreeImageView: ImageView
        var mapPinFourImageView: ImageView
        var mapPinFiveImageView: ImageView
        var arrowIconImageView: ImageView

        init {

            topConstraintLayout = itemView.findViewById(R.id.organisation_employees_bavaria_item_constrain_layout)
            organisationTitleTextView= itemView.findViewById(R.id.organisation_employees_bavaria_item_name_textView)
            organisationAddressOneTextView = itemView.findViewById(R.id.organisation_employees_bavaria_item_address_one_textView)
            organisationAddressTwoTextView = itemView.findViewById(R.id.organisation_employees_bavaria_item_address_two_textView)
            organisationAddressThreeTextView = itemView.findViewById(R.id.organisation_employees_bavaria_item_address_three_textView)
            organisationAddressFourTextView = itemView.findViewById(R.id.organisation_employees_bavaria_item_address_four_textView)
            organisationAddressFiveTextView = itemView.findViewById(R.id.organisation_employees_bavaria_item_address_five_textView)
            mapPinOneImageView = itemView.findViewById(R.id.organisation_employees_bavaria_item_map_pin_imageView)
            mapPinTwoImageView = itemView.findViewById(R.id.organisation_employees_bavaria_item_map_pin_two_imageView)
            mapPinThreeImageView = itemView.findViewById(R.id.organisation_employees_bavaria_item_map_pin_three_imageView)
            mapPinFourImageView = itemView.findViewById(R.id.organisation_employees_bavaria_item_map_pin_four_imageView)
            mapPinFiveImageView = itemView.findViewById(R.id.organisation_employees_bavaria_item_map_pin_five_imageView)
            arrowIconImageView = itemView.findViewById(R.id.organisation_employees_bavaria_item_arrow_icon_image)

        }
    }


    /**
     * Maps each code from getItemViewType to its layout and holder class. onBindViewHolder later
     * identifies the row by holder class rather than by code, so a new row type needs a branch
     * here, a holder class and an is-branch in the bind. Inflating with attachToRoot false lets
     * the parent produce LayoutParams while leaving the attaching to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val itemView: View?
        if (viewType == TYPE_TOP_IMAGE) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.employee_top_image_item,
                    parent, false)
            return EmployeeTopImageItemViewHolder(itemView)
        } else if (viewType == TYPE_TITLE_DETAILS) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.employee_title_details_item,
                    parent, false)
            return EmployeeNameItemViewHolder(itemView)
        } else if (viewType == TYPE_MAJOR_BUTTON) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.employee_details_button_items,
                    parent, false)
            return EmployeeButtonsItemViewHolder(itemView)
        } else if (viewType == TYPE_CONTACT_BUTTON) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.employee_contact_add_item,
                    parent, false)
            return EmployeeContactAddItemViewHolder(itemView)
        } else if (viewType == TYPE_INFORMATION_LABELS) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.employees_bavaria_info_label_items,
                    parent, false)
            return EmployeeInfoLabelItemViewHolder(itemView)
        } else if (viewType == TYPE_SPEAKING_WEBVIEW) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.employee_speaking_items,
                    parent, false)
            return EmployeeSpeakingItemViewHolder(itemView)
        } else if (viewType == TYPE_RESPONSIBILITIES_WEBVIEW) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.employee_role_items,
                    parent, false)
            return EmployeeRoleItemViewHolder(itemView)
        }
        else if (viewType == TYPE_HEADER_TITLE) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.service_details_title_header_item,
                    parent, false)
            return ServiceDetailsTitleViewHolder(itemView)
        }
        else if (viewType == TYPE_SERVICES) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.organisation_details_service_item,
                    parent, false)
            return ServicesInternalItemViewHolder(itemView)
        }
        else if (viewType == TYPE_ORGANISATION) {

            itemView = LayoutInflater.from(activity).inflate(R.layout.organisation_employees_bavaria_item,
                    parent, false)
            return OrganisationItemViewHolder(itemView)
        }
        else {

            // Any other code falls back to the top-image layout, matching the fallback in
            // getItemViewType.
            itemView = LayoutInflater.from(activity).inflate(R.layout.employee_top_image_item, parent, false)
            return EmployeeTopImageItemViewHolder(itemView)

        }
    }

    /**
     * Counts every entry, null ones included. A null entry still gets a position and then throws
     * at the !! in getItemViewType.
     */
    override fun getItemCount(): Int {

        return employeesBavariaBlockObjectModel.size
    }

    /**
     * Binds the item at the given position to the views of its holder type
     */
    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {

        Timber.logMessage("onBindViewHolder", " $position")

        // In the top-image row, details holds the image URL. The row's height depends on
        // orientation, and an empty URL changes the height of both the arc and its container.
        if (holder1 is EmployeeTopImageItemViewHolder) {

            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            val topImageView = holder.topImageView

            val topImageUrl = item!!.details

            Timber.logMessage("profileImageUrl", " $topImageUrl")

            Timber.logMessage("getOrientationNoe", " ${activity.resources.configuration.orientation}")

            // With a URL present, the heights come from the entry: landscape uses
            // item.screenHeight, and any other orientation uses item.screenWidth. For example, an
            // entry with screenWidth 1080 and screenHeight 1920 makes the banner 1920 px tall in
            // landscape and 1080 px tall in portrait. Both the ArcView and its RelativeLayout get
            // the same height, and requestLayout makes the next layout pass pick it up.
            if (topImageUrl.isNotEmpty()) {

                if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    Timber.logMessage("getOrientationNoe", " TabletLandscape")

                    Timber.logMessage("getscreenHeight", "${item.screenHeight}")
                    Timber.logMessage("getscreenWidth", "${item.screenWidth}")

                    holder.curveViewLayout.layoutParams.height = item.screenHeight
                    holder.curveViewLayout.requestLayout()

                    holder.topRelativeLayout.layoutParams.height = item.screenHeight
                    holder.topRelativeLayout.requestLayout()

                } else {

                    Timber.logMessage("getOrientationNoe", " TabletPortrait")

                    Timber.logMessage("getscreenHeightP", "${item.screenHeight}")
                    Timber.logMessage("getscreenWidthP", "${item.screenWidth}")

                    holder.curveViewLayout.layoutParams.height = item.screenWidth
                    holder.curveViewLayout.requestLayout()

                    holder.topRelativeLayout.layoutParams.height = item.screenWidth
                    holder.topRelativeLayout.requestLayout()
                }


                // Both policies bypass Picasso's caches, so the image is requested again on every
                // bind instead of being reused from memory or the HTTP cache. The callback only
                // logs on success.
                Picasso.get().load(topImageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(topImageView, object : Callback {
                            override fun onSuccess() {
                                Timber.logMessage("profileImageLoaded", " $topImageUrl")
                            }

                            // Leaves the ImageView without a drawable after a failed load, so
                            // nothing from an earlier bind is shown.
                            override fun onError(e: Exception?) {
                                Timber.logMessage("profileImageError", " $topImageUrl ${e?.message}")
                                topImageView.setImageDrawable(null)
                            }
                        })

            }
             else{

                Timber.logMessage("EmployeeTopImgEmpty", "TopEmployee")

                // For an empty URL, no request is made and both views get mainConfig.zeroFloat as
                // their height instead of a screen dimension. The next bind of this holder with a
                // URL sets a screen-based height again.
                holder.curveViewLayout.layoutParams.height = mainConfig.zeroFloat
                holder.curveViewLayout.requestLayout()

                holder.topRelativeLayout.layoutParams.height = mainConfig.zeroFloat
                holder.topRelativeLayout.requestLayout()

            }
        }
        else if(holder1 is EmployeeNameItemViewHolder) {

            // In the name row, titleText fills the first line and details the second. An empty
            // string clears the text and sets GONE, so the remaining line moves up. A non-empty
            // string sets VISIBLE again, because an earlier bind of a recycled holder may have
            // hidden the view.
            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            val firstNameTextView = holder.firstNameTextView
            val SubtitleTextView = holder.lastNameTextView
            val firstNameTxt = item!!.titleText
            val lastNameTxt = item.details

            if (firstNameTxt.isEmpty() || firstNameTxt.length == 0) {
                firstNameTextView.text = ""
                firstNameTextView.visibility = View.GONE
            } else {
                firstNameTextView.visibility = View.VISIBLE
                firstNameTextView.text = firstNameTxt
            }


            if (lastNameTxt.isEmpty() || lastNameTxt.length == 0) {
                SubtitleTextView.text = ""
                SubtitleTextView.visibility = View.GONE
            }
            else {
                SubtitleTextView.visibility = View.VISIBLE
                SubtitleTextView.text = lastNameTxt
            }

        }
        else if(holder1 is EmployeeButtonsItemViewHolder) {

            // In the button row, titleText is the phone number and details the email address.
            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            val phoneBtnLinearLayout = holder.phoneBtnLinearLayout
            val emailBtnLinearLayout = holder.emailBtnLinearLayout
            val buttonsPaddingTextView = holder.buttonsPaddingTextView
            val phoneEmailBtnsLinearLayout = holder.phoneEmailBtnsLinearLayout
            // Restores the layout-file height first, because an earlier bind of this holder may
            // have set it to 0 in the both-empty case below.
            phoneEmailBtnsLinearLayout.layoutParams.height = holder.phoneEmailBtnsHeight
            phoneEmailBtnsLinearLayout.requestLayout()

            val phoneStg = item!!.titleText
            val emailStg = item.details

            // The phone listener fires even when the number is empty, while the email listener
            // ignores taps when the address is empty. Both pass the bound position and a tag
            // string to onItemClickDash.
            phoneBtnLinearLayout.setOnClickListener {
                clickListen!!.onItemClickDash(position, "EMPLOYEE_PHONE", phoneStg)
            }

            emailBtnLinearLayout.setOnClickListener {
                if (emailStg.isNotEmpty()) {
                    clickListen!!.onItemClickDash(position, "EMPLOYEE_EMAIL", emailStg)
                }
            }

            // The four cases cover every combination of empty and non-empty strings. Empty phone
            // with an email gives weights 2 and 0, and an empty email with a phone gives 0 and 2.
            // Both present gives 1 and 1 with a 7 dp gap. Both empty sets the strip's height to 0
            // and does not call buttonsWeightInLayout. See buttonsWeightInLayout for how the
            // weights become widths.
            if (phoneStg.isEmpty() && emailStg.isNotEmpty()) {

                buttonsWeightInLayout(phoneBtnLinearLayout, emailBtnLinearLayout, 2, 0)
                buttonsPaddingTextView.layoutParams.width = 0


            } else if (phoneStg.isNotEmpty() && emailStg.isEmpty()) {

                Timber.logMessage("TimberOut", "jnekjnc")
                buttonsWeightInLayout(phoneBtnLinearLayout, emailBtnLinearLayout, 0, 2)
                buttonsPaddingTextView.layoutParams.width = 0

            } else if (phoneStg.isEmpty() && emailStg.isEmpty()) {

                Timber.logMessage("TimberOut", "both empty")
                // Collapses the whole button strip instead of hiding the buttons. The height reset
                // at the top of this branch undoes it on the holder's next bind.
                phoneEmailBtnsLinearLayout.layoutParams.height = 0
                buttonsPaddingTextView.layoutParams.width = 0
                buttonsPaddingTextView.requestLayout()

            } else if (phoneStg.isNotEmpty() && emailStg.isNotEmpty()) {

                buttonsWeightInLayout(phoneBtnLinearLayout, emailBtnLinearLayout, 1, 1)
                // The 7 dp spacer between the buttons is used only when both strings are present.
                buttonsPaddingTextView.layoutParams.width = helper.dpsToPixels(activity, 7)
                buttonsPaddingTextView.requestLayout()

            }

        }
        else if(holder1 is EmployeeContactAddItemViewHolder){

            // The contact row's click sends the entry's titleText with the EMPLOYEE_CONTACT tag.
            // The lambda captures this bind's item and position, so a tap reports the entry bound
            // at that moment.
            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            val contactBtnRelativeLayout = holder.contactBtnRelativeLayout

            contactBtnRelativeLayout.setOnClickListener {
                clickListen!!.onItemClickDash(position, "EMPLOYEE_CONTACT", item!!.titleText)
            }

        }
        else if(holder1 is EmployeeInfoLabelItemViewHolder){

            // Maps the information-label fields: roomString goes to room, buildingString to
            // location, titleText to telephone, mobileString to mobile, faxString to fax and
            // details to email.
            val item = employeesBavariaBlockObjectModel[position]

            val roomTxt = item!!.roomString
            val locationTxt = item.buildingString
            val telephoneTxt = item.titleText
            val mobileTxt = item.mobileString
            val faxTxt = item.faxString
            val emailTxt = item.details

            val holder = holder1

            val mainTopCoordinatorLayout = holder.mainTopCoordinatorLayout

            val roomTxtTextView = holder.roomTxtTextView
            val locationTxtTextView = holder.locationTxtTextView
            val telephoneTextTextView = holder.telephoneTextTextView
            val mobileTextTextView = holder.mobileTextTextView
            val faxTextTextView = holder.faxTextTextView
            val emailTextTextView = holder.emailTextTextView

            val roomTxtLinearLayout = holder.roomTxtLinearLayout
            val locationTxtLinearLayout = holder.locationTxtLinearLayout
            val telephoneTextLinearLayout = holder.telephoneTextLinearLayout
            val mobileTextLinearLayout = holder.mobileTextLinearLayout
            val faxTextLinearLayout = holder.faxTextLinearLayout
            val emailTextLinearLayout = holder.emailTextLinearLayout

            // Makes each label selectable, with the highlight colours set on every bind.
            textViewHighlight(roomTxtTextView)
            textViewHighlight(locationTxtTextView)
            textViewHighlight(telephoneTextTextView)
            textViewHighlight(mobileTextTextView)
            textViewHighlight(faxTextTextView)
            textViewHighlight(emailTextTextView)

            // Puts a fixed 20 dp gap under the whole label block.
            val layoutTopParams = mainTopCoordinatorLayout.layoutParams as ViewGroup.MarginLayoutParams
            layoutTopParams.bottomMargin = helper.dpsToPixels(activity, 20)
            mainTopCoordinatorLayout.requestLayout()

            // Telephone and mobile taps go to clickListen with the EMPLOYEE_PHONE and
            // EMPLOYEE_MOBILE tags. Email taps instead call EmailComposer.emailOpenInDefault, so
            // that path does not need setClickItem. The listeners are attached whether or not a
            // field is empty.
            telephoneTextTextView.setOnClickListener { clickListen!!.onItemClickDash(position, "EMPLOYEE_PHONE", telephoneTxt) }
            telephoneTextTextView.setLinkTextColor(activity.resources.getColor(R.color.colorDarkTintGray))

            mobileTextTextView.setOnClickListener { clickListen!!.onItemClickDash(position, "EMPLOYEE_MOBILE", mobileTxt) }
            mobileTextTextView.setLinkTextColor(activity.resources.getColor(R.color.colorDarkTintGray))

            emailTextTextView.setLinkTextColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))
            emailTextTextView.setOnClickListener {
                Timber.logMessage("TimberOut", "emailstgg $emailTxt")
                emailHelper.emailOpenInDefault(activity, emailTxt)
            }

            // Each field follows the same pattern. When it is non-empty, the text is set, the
            // wrapper's layout-file height is restored from the holder and it gets 10 dp of top
            // padding. When it is empty, the empty text is set, the height becomes
            // mainConfig.zeroFloat and the padding is removed. For example, an entry with a room
            // and an empty fax shows the room line with padding and gives the fax wrapper the
            // zeroFloat height.
            if (roomTxt.isNotEmpty()) {
                roomTxtTextView.text = roomTxt
                roomTxtLinearLayout.layoutParams.height = holder.roomTxtHeight
                roomTxtLinearLayout.setPadding(0, helper.dpsToPixels(activity, 10), 0, 0)
                roomTxtLinearLayout.requestLayout()
            } else {
                roomTxtTextView.text = roomTxt
                roomTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat
                roomTxtLinearLayout.setPadding(0, 0, 0, 0)
                roomTxtLinearLayout.requestLayout()
            }

            // The location line comes from buildingString and follows the same height and padding
            // rule as the room line.
            if (locationTxt.isNotEmpty()) {
                locationTxtTextView.text = locationTxt
                locationTxtLinearLayout.layoutParams.height = holder.locationTxtHeight
                locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(activity, 10), 0, 0)
                locationTxtLinearLayout.requestLayout()
            } else {
                locationTxtTextView.text = locationTxt
                locationTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat
                locationTxtLinearLayout.setPadding(0, 0, 0, 0)
                locationTxtLinearLayout.requestLayout()
            }

            // The telephone line comes from titleText. Its click listener stays attached in both
            // branches.
            if (telephoneTxt.isNotEmpty()) {
                telephoneTextTextView.text = telephoneTxt
                telephoneTextLinearLayout.layoutParams.height = holder.telephoneTextHeight
                telephoneTextLinearLayout.setPadding(0, helper.dpsToPixels(activity, 10), 0, 0)
                telephoneTextLinearLayout.requestLayout()
            } else {
                telephoneTextTextView.text = telephoneTxt
                telephoneTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
                telephoneTextLinearLayout.setPadding(0, 0, 0, 0)
                telephoneTextLinearLayout.requestLayout()
            }

            // The mobile line comes from mobileString and follows the same rule.
            if (mobileTxt.isNotEmpty()) {
                mobileTextTextView.text = mobileTxt
                mobileTextLinearLayout.layoutParams.height = holder.mobileTextHeight
                mobileTextLinearLayout.setPadding(0, helper.dpsToPixels(activity, 10), 0, 0)
                mobileTextLinearLayout.requestLayout()
            }
            else {
                mobileTextTextView.text = mobileTxt
                mobileTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
                mobileTextLinearLayout.setPadding(0, 0, 0, 0)
                mobileTextLinearLayout.requestLayout()
            }

            // The fax line has no click listener and follows the same height rule.
            if (faxTxt.isNotEmpty()) {
                faxTextTextView.text = faxTxt
                faxTextLinearLayout.layoutParams.height = holder.faxTextHeight
                faxTextLinearLayout.setPadding(0, helper.dpsToPixels(activity, 10), 0, 0)
                faxTextLinearLayout.requestLayout()
            }
            else {
                faxTextTextView.text = faxTxt
                faxTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
                faxTextLinearLayout.setPadding(0, 0, 0, 0)
                faxTextLinearLayout.requestLayout()
            }

            // The email line comes from details, and its link colour is the tint colour set above.
            if (emailTxt.isNotEmpty()) {
                emailTextTextView.text = emailTxt
                emailTextLinearLayout.layoutParams.height = holder.emailTextHeight
                emailTextLinearLayout.setPadding(0, helper.dpsToPixels(activity, 10), 0, 0)
                emailTextLinearLayout.requestLayout()
            }
            else {
                emailTextTextView.text = emailTxt
                emailTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
                emailTextLinearLayout.setPadding(0, 0, 0, 0)
                emailTextLinearLayout.requestLayout()
            }

        }
        else if(holder1 is EmployeeSpeakingItemViewHolder) {

            // The speaking row puts titleText into the tinted header and loads details into the
            // WebView as an HTML string.
            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            val titleTextView = holder.titleTextView
            val webViewSpeaking = holder.webViewSpeaking
            val webViewParentLinearLayout = holder.webViewParentLinearLayout

            // Adds a 10 dp bottom margin below the WebView on every bind.
            val webviewLayoutParams = webViewSpeaking.layoutParams as ViewGroup.MarginLayoutParams
            webviewLayoutParams.bottomMargin = helper.dpsToPixels(activity, 10)
            webViewSpeaking.requestLayout()

            val titleText = item!!.titleText

            val htmlMainText = item.details

            titleTextView.text = titleText
            titleTextView.setTextColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))

            // Set back to VISIBLE on every bind, so no earlier state of a recycled holder hides
            // the WebView.
            webViewSpeaking.visibility = View.VISIBLE

            // settings is typed nullable here, so the setters are skipped if it is null.
            // JavaScript is enabled and may open windows automatically for the HTML supplied in
            // details.
            val webSettings: WebSettings? = webViewSpeaking.settings
            webSettings?.javaScriptEnabled = true
            webSettings?.javaScriptCanOpenWindowsAutomatically = true

            // New client objects are created on every bind and replace the previous ones. The HTML
            // string is loaded with null base and history URLs, as UTF-8 text/html.
            webViewSpeaking.webViewClient = CustomWebViewClient(activity, webViewSpeaking)
            webViewSpeaking.webChromeClient = CustomWebChromeClient(activity)
            webViewSpeaking.loadDataWithBaseURL(null, htmlMainText, "text/html", "UTF-8", null)
            // A transparent background lets the row's own background show through the page.
            webViewSpeaking.setBackgroundColor(Color.TRANSPARENT)

        }
        else if(holder1 is EmployeeRoleItemViewHolder) {

            // The responsibilities row is bound like the speaking row, without the margin change:
            // titleText becomes the tinted header and details is loaded as HTML.
            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            val titleTextView = holder.titleTextView
            val webViewRoleContent = holder.webViewRoleContent

            val titleText = item!!.titleText

            val htmlMainText = item.details

            titleTextView.text = titleText
            titleTextView.setTextColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))

            webViewRoleContent.visibility = View.VISIBLE

            val webSettings: WebSettings? = webViewRoleContent.settings
            webSettings?.javaScriptEnabled = true
            webSettings?.javaScriptCanOpenWindowsAutomatically = true

            webViewRoleContent.webViewClient = CustomWebViewClient(activity, webViewRoleContent)
            webViewRoleContent.webChromeClient = CustomWebChromeClient(activity)
            webViewRoleContent.loadDataWithBaseURL(null, htmlMainText, "text/html", "UTF-8", null)
            webViewRoleContent.setBackgroundColor(Color.TRANSPARENT)

        }
        else if(holder1 is ServiceDetailsTitleViewHolder) {

            // The section-title row shows the entry's titleText.
            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            holder.titleTextView.visibility = View.VISIBLE

            val titleTextView = holder.titleTextView
            titleTextView.text = item!!.titleText

            // Sets the margins in dp to 10 top, 25 bottom and leftRightPadFetch on both sides. The
            // params object is written back and requestLayout is called so the new margins are
            // measured.
            val titleLayoutParams = holder.titleTextView.layoutParams as ViewGroup.MarginLayoutParams
            titleLayoutParams.topMargin = helper.dpsToPixels(activity, 10)
            titleLayoutParams.bottomMargin = helper.dpsToPixels(activity, 25)
            titleLayoutParams.leftMargin = helper.dpsToPixels(activity, leftRightPadFetch)
            titleLayoutParams.rightMargin = helper.dpsToPixels(activity, leftRightPadFetch)
            holder.titleTextView.layoutParams = titleLayoutParams
            holder.titleTextView.requestLayout()

            // The tint is applied only when a dashboardItem was passed. Otherwise the title keeps
            // the colour from its layout file.
            if(dashboardItem!=null){
                holder.titleTextView.setTextColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))
            }
            else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+this.javaClass.name)

            }

            // With a microsite item, this branch reads backgroundImageNameOnlyDetails with !!, so
            // that field must be non-null whenever dashboardMicrositeItem is set or binding
            // throws. Apart from that read, the branch only logs.
            if(dashboardMicrositeItem!=null){
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: "+this.javaClass.name)

                val backgroundImageName = dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!

                if(backgroundImageName.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){

                    Timber.logMessage("BackgroundIMGEMty","dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n "+this.javaClass.name)

                }

            }
            else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+this.javaClass.name)

            }

        }
        else if(holder1 is ServicesInternalItemViewHolder) {

            // The service row shows titleText, and servicesOnlineProcess decides its secondary
            // label.
            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            val titleTextView = holder.titleTextView
            titleTextView.text = item!!.titleText

            // Gives the card a 15 dp bottom margin and leftRightPadFetch on the left and right.
            val titleLayoutParams = holder.topConstraintLayout.layoutParams as ViewGroup.MarginLayoutParams
            titleLayoutParams.bottomMargin = helper.dpsToPixels(activity, 15)
            titleLayoutParams.leftMargin = helper.dpsToPixels(activity, leftRightPadFetch)
            titleLayoutParams.rightMargin = helper.dpsToPixels(activity, leftRightPadFetch)
            holder.topConstraintLayout.layoutParams = titleLayoutParams
            holder.topConstraintLayout.requestLayout()

            val servicesCategoryTextView = holder.serviceCategoryTextView
            // When servicesOnlineProcess is true, the label shows
            // mainConfig.servicesModuleOnlineProcessText at full opacity, with 16 dp above and 28
            // dp below. Otherwise the text is cleared, alpha is 0 and dpsToPixels receives -30 for
            // the top margin, which moves the hidden label up. Both branches write the text, alpha
            // and both margins, so a recycled holder does not keep the other branch's values.
            if(item.servicesOnlineProcess) {
                servicesCategoryTextView.text = mainConfig.servicesModuleOnlineProcessText
                servicesCategoryTextView.alpha = 1f

                val layoutParamsCategory = servicesCategoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParamsCategory.bottomMargin = helper.dpsToPixels(activity, 28)
                layoutParamsCategory.topMargin = helper.dpsToPixels(activity, 16)
                servicesCategoryTextView.layoutParams = layoutParamsCategory
                servicesCategoryTextView.requestLayout()

            }
            else {
                servicesCategoryTextView.text = ""
                servicesCategoryTextView.alpha = 0f

                val layoutParamsCategory = servicesCategoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParamsCategory.bottomMargin = helper.dpsToPixels(activity, 0)
                layoutParamsCategory.topMargin = helper.dpsToPixels(activity, -30)
                servicesCategoryTextView.layoutParams = layoutParamsCategory

                servicesCategoryTextView.requestLayout()

            }

            // SRC_ATOP draws the tint only where the arrow icon has pixels and keeps the
            // transparent parts. No tint is applied when there is no dashboardItem.
            if(dashboardItem!=null){
                holder.arrowIconImageView.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+this.javaClass.name)

            }

            // This is the same microsite read as in the section-title row:
            // backgroundImageNameOnlyDetails must be non-null whenever a microsite item is
            // present. Otherwise the branch only logs.
            if(dashboardMicrositeItem!=null){
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: "+this.javaClass.name)

                val backgroundImageName = dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!

                if(backgroundImageName.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){

                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails","isEmpty check\n "+this.javaClass.name)

                }

            }
            else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+this.javaClass.name)

            }

        }
        else if(holder1 is OrganisationItemViewHolder) {

            // The organisation row shows titleText as the name, plus up to five address lines.
            val item = employeesBavariaBlockObjectModel[position]

            val holder = holder1

            // Uses the same card margins as the service row: 15 dp bottom and leftRightPadFetch on
            // each side.
            val titleLayoutParams = holder.topConstraintLayout.layoutParams as ViewGroup.MarginLayoutParams
            titleLayoutParams.bottomMargin = helper.dpsToPixels(activity, 15)
            titleLayoutParams.leftMargin = helper.dpsToPixels(activity, leftRightPadFetch)
            titleLayoutParams.rightMargin = helper.dpsToPixels(activity, leftRightPadFetch)
            holder.topConstraintLayout.layoutParams = titleLayoutParams
            holder.topConstraintLayout.requestLayout()

            // The arrow is set VISIBLE on every bind.
            holder.arrowIconImageView.visibility = View.VISIBLE

            val titleTextView = holder.organisationTitleTextView
            titleTextView.text = item!!.titleText

            // All five address fields are handled alike. A non-empty field shows its text and its
            // pin, and an empty one clears the text and sets both views GONE, so the lines below
            // move up. For example, an entry with only addresses one and three filled shows two
            // lines and two pins, and lines two, four and five are gone.
            if(item.organisationModuleAddressOne.isNotEmpty()){
                holder.organisationAddressOneTextView.visibility = View.VISIBLE
                holder.organisationAddressOneTextView.text = item.organisationModuleAddressOne
                holder.mapPinOneImageView.visibility = View.VISIBLE
            }else{
                holder.organisationAddressOneTextView.text = ""
                holder.organisationAddressOneTextView.visibility = View.GONE
                holder.mapPinOneImageView.visibility = View.GONE
            }

            if(item.organisationModuleAddressTwo.isNotEmpty()){
                holder.organisationAddressTwoTextView.visibility = View.VISIBLE
                holder.organisationAddressTwoTextView.text = item.organisationModuleAddressTwo
                holder.mapPinTwoImageView.visibility = View.VISIBLE
            }
            else{
                holder.organisationAddressTwoTextView.text = ""
                holder.organisationAddressTwoTextView.visibility = View.GONE
                holder.mapPinTwoImageView.visibility = View.GONE
            }

            if(item.organisationModuleAddressThree.isNotEmpty()){
                holder.organisationAddressThreeTextView.visibility = View.VISIBLE
                holder.organisationAddressThreeTextView.text = item.organisationModuleAddressThree
                holder.mapPinThreeImageView.visibility = View.VISIBLE
            }
            else{
                holder.organisationAddressThreeTextView.text = ""
                holder.organisationAddressThreeTextView.visibility = View.GONE
                holder.mapPinThreeImageView.visibility = View.GONE
            }

            if(item.organisationModuleAddressFour.isNotEmpty()){
                holder.organisationAddressFourTextView.visibility = View.VISIBLE
                holder.organisationAddressFourTextView.text = item.organisationModuleAddressFour
                holder.mapPinFourImageView.visibility = View.VISIBLE
            }
            else{
                holder.organisationAddressFourTextView.text = ""
                holder.organisationAddressFourTextView.visibility = View.GONE
                holder.mapPinFourImageView.visibility = View.GONE
            }

            if(item.organisationModuleAddressFive.isNotEmpty()){
                holder.organisationAddressFiveTextView.visibility = View.VISIBLE
                holder.organisationAddressFiveTextView.text = item.organisationModuleAddressFive
                holder.mapPinFiveImageView.visibility = View.VISIBLE
            }
            else{
                holder.organisationAddressFiveTextView.text = ""
                holder.organisationAddressFiveTextView.visibility = View.GONE
                holder.mapPinFiveImageView.visibility = View.GONE
            }

            // With a dashboardItem, the arrow and all five pins are tinted with SRC_ATOP,
            // including pins that are GONE in this bind. A later bind that shows them finds them
            // already tinted.
            if(dashboardItem!=null){
                holder.arrowIconImageView.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinOneImageView.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinTwoImageView.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinThreeImageView.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinFourImageView.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinFiveImageView.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)

            }
            else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+this.javaClass.name)

            }

            // This is the same microsite read as in the other rows and has the same non-null
            // requirement on backgroundImageNameOnlyDetails.
            if(dashboardMicrositeItem!=null){
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: "+this.javaClass.name)

                val backgroundImageName = dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!

                if(backgroundImageName.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){

                    Timber.logMessage("BackgroundIMGEMty","dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n "+this.javaClass.name)

                }

            }
            else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+this.javaClass.name)

            }

        }

    }


    /**
     * Replaces both buttons' LayoutParams with new ones: MATCH_PARENT width, 50 dp height and the
     * given weights. The 2f passed to each constructor is overwritten by the weight assignment. If
     * the parent lays its children out horizontally, LinearLayout gives each match_parent child
     * the full width and then shares the negative leftover by weight, so a larger weight means a
     * narrower button. For a row W wide, weights 1 and 1 take W/2 from each, leaving W/2 each.
     * Weights 2 and 0 take the whole W from the first button, leaving it 0 wide and the second W
     * wide.
     */
    private fun buttonsWeightInLayout(phoneBtnLinearLayout: LinearLayout, emailBtnLinearLayout: LinearLayout,
                                      buttonFirst: Int, buttonSecond: Int) {

        val phoneBtnLinearLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, helper.dpsToPixels(activity, 50), 2f)
        phoneBtnLinearLayoutParams.weight = buttonFirst.toFloat()
        phoneBtnLinearLayout.layoutParams = phoneBtnLinearLayoutParams

        val emailBtnLinearLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, helper.dpsToPixels(activity, 50), 2f)
        emailBtnLinearLayoutParams.weight = buttonSecond.toFloat()
        emailBtnLinearLayout.layoutParams = emailBtnLinearLayoutParams

    }

    /**
     * Makes the label selectable without showing a cursor, with highlight and selection-handle
     * colours from resources and a transparent background. setHandlesColor is an extension
     * function from the helper package.
     */
    private fun textViewHighlight(textViewCustom: TextView) {
        textViewCustom.setTextIsSelectable(true)
        textViewCustom.highlightColor = ContextCompat.getColor(activity, R.color.colorHighlighted)
        textViewCustom.isCursorVisible = false
        textViewCustom.setBackgroundColor(Color.TRANSPARENT)

        textViewCustom.setHandlesColor(ContextCompat.getColor(activity, R.color.colorHighlightedBubbles))
    }

    /**
     * Reads viewType from the entry, which throws if the entry is null, and returns it unchanged
     * when it is one of the ten codes. Any other value becomes TYPE_TOP_IMAGE. For example, an
     * entry with viewType 12 is shown as a top-image row, and its details string is then loaded as
     * an image URL.
     */
    override fun getItemViewType(position: Int): Int {

        val viewType = employeesBavariaBlockObjectModel[position]!!.viewType

        if (viewType == TYPE_TOP_IMAGE) {

            return TYPE_TOP_IMAGE
        } else if (viewType == TYPE_TITLE_DETAILS) {

            return TYPE_TITLE_DETAILS
        } else if (viewType == TYPE_MAJOR_BUTTON) {

            return TYPE_MAJOR_BUTTON
        } else if (viewType == TYPE_CONTACT_BUTTON) {

            return TYPE_CONTACT_BUTTON
        } else if (viewType == TYPE_INFORMATION_LABELS) {

            return TYPE_INFORMATION_LABELS
        } else if (viewType == TYPE_SPEAKING_WEBVIEW) {

            return TYPE_SPEAKING_WEBVIEW
        } else if (viewType == TYPE_RESPONSIBILITIES_WEBVIEW) {

            return TYPE_RESPONSIBILITIES_WEBVIEW
        }
        else if (viewType == TYPE_HEADER_TITLE) {

            return TYPE_HEADER_TITLE
        }
        else if (viewType == TYPE_SERVICES) {

            return TYPE_SERVICES
        }
        else if (viewType == TYPE_ORGANISATION) {

            return TYPE_ORGANISATION
        }
        else {

            return TYPE_TOP_IMAGE
        }

    }

    /**
     * Ids equal positions, so the same id means the same index in the list, not the same entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
