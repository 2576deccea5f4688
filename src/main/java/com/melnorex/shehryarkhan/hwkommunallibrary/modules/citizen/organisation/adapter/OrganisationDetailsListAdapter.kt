/*
 * Renders an organisation's detail page as a RecyclerView list built from
 * OrganisationCollapseBlockObjectModel rows. Each row's viewType is mapped by getItemViewType to
 * one of the TYPE constants, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder picks its branch by holder class and fills the views from the model at that
 * position. The shared model list is also the state for expandable blocks: click listeners flip a
 * row's isExpanded flag and call notifyItemChanged, so the row is rebound in its new state.
 * Tinting follows GlobalApplication.organisationTintColor and is applied only when dashboardItem
 * is non-null. Phone and email rows hand off to the dialer and the email helper.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.shape.MaterialShapeDrawable
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter.ContactPersonItemViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter.OrganisationDetailsTitleViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter.OrganisationDetailsTopHeaderViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setHandlesColor
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter.FooterLineViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.animation.AnimationsExpand
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * Every position that gets bound must hold a non-null model, because each bind branch and
 * getItemViewType use !! on the entry. A non-null dashboardItem turns on tinting of titles,
 * arrows, pins and badges. When dashboardSubSingleItem and dashboardMicrositeItem are both
 * non-null, expandable rows get the web view client built with all three dashboard objects.
 */
class OrganisationDetailsListAdapter(recyclerView: RecyclerView, private var activity: Activity, private val organisationCollapesBlockObjectModel:List<OrganisationCollapseBlockObjectModel?>, private var dashboardItem: DashboardEntity? = null ,private var dashboardMicrositeItem: MicrositelayoutEntity? = null, private var dashboardSubSingleItem:SubmodulesEntity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These values must equal the viewType numbers stored in the models, since getItemViewType
     * compares against them directly; for example, a model with viewType 4 is shown as an address
     * row.
     */
    var TYPE_TOP_HEADER:Int = 0
        private set
    val TYPE_COLLAPSE = 1
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_ADDRESS = 4
    val TYPE_POSTAL_ADDRESS = 5
    val TYPE_PARENT = 6
    val TYPE_CHILDREN = 7
    val TYPE_CONTACT_PERSON = 8
    val TYPE_SERVICES = 9
    /**
     * Supplies the two gender strings that contact rows compare against the model's titleText to
     * pick a default portrait.
     */
    private val config: AppConfig = AppConfig()
    /**
     * Used by the email row's click listener to open the address in the default email app.
     */
    private val emailHelper: EmailComposer = EmailComposer()
    /**
     * Holds the badge text shown on services rows whose servicesOnlineProcess flag is set.
     */
    private var mainConfig:MainConfig = MainConfig()
    /**
     * Converts dp values to pixels for the margins set on contact and services rows.
     */
    private val helper:HelperDate = HelperDate()
    /**
     * Each type inflates its own layout. TYPE_PARENT and TYPE_CHILDREN share the
     * organisation_service_item layout but get different holder classes, and that class alone
     * decides which bind branch runs. getItemViewType returns only the ten listed constants, so
     * the final else branch runs only for a view type outside that set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_TOP_HEADER){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_details_item_top_header,parent,false)
            return OrganisationDetailsTopHeaderViewHolder(view)
        }
        else if (viewType == TYPE_FOOTER_LINE){
            val view = LayoutInflater.from(activity).inflate(R.layout.bottom_footer_line_separation,parent,false)
            return FooterLineViewHolder(view)
        }
        else if (viewType == TYPE_ADDRESS){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_details_item_address,parent,false)
            return OrganisationDetailsAddressViewHolder(view)
        }
        else if (viewType == TYPE_POSTAL_ADDRESS){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_details_item_postal_address,parent,false)
            return OrganisationDetailsPostalAddressViewHolder(view)
        }
        else if (viewType == TYPE_COLLAPSE){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_details_item_expand,parent,false)
            return OrganisationDetailsExpandedViewHolder(view)
        }
        else if (viewType == TYPE_PARENT){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_service_item,parent,false)
            return OrganisationDetailsParentViewHolder(view)
        }
        else if (viewType == TYPE_HEADER_TITLE){
            val view = LayoutInflater.from(activity).inflate(R.layout.service_details_title_header_item,parent,false)
            return OrganisationDetailsTitleViewHolder(view)
        }

        else if (viewType == TYPE_CHILDREN){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_service_item,parent,false)
            return OrganisationDetailsChildViewHolder(view)
        }
        else if (viewType == TYPE_CONTACT_PERSON){
            val view = LayoutInflater.from(activity).inflate(R.layout.contact_person_item,parent,false)
            return ContactPersonItemViewHolder(view)
        }
        else if (viewType == TYPE_SERVICES){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_details_service_item,parent,false)
            return ServicesInternalItemViewHolder(view)
        }
        else {
            val view = LayoutInflater.from(activity).inflate(R.layout.service_details_item_expand,parent,false)
            return OrganisationDetailsExpandedViewHolder(view)
        }

    }

    /**
     * Dispatch goes by holder class, not by view type, so each holder class must match exactly one
     * branch. Every branch reads the model at the given position with !!, so a null entry throws
     * NullPointerException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OrganisationDetailsTopHeaderViewHolder){
            val model = organisationCollapesBlockObjectModel[position]!!
            Timber.logMessage("orgaToptitle","eee ${model.titleText}")
            holder.view.findViewById<TextView>(R.id.organisation_details_top_header_title_textView).text = model.titleText
            // Color.parseColor throws IllegalArgumentException if organisationTintColor is not a
            // valid colour string; the same holds for every tint call in this adapter.
            holder.view.findViewById<TextView>(R.id.organisation_details_top_header_title_textView).setTextColor(Color.parseColor(GlobalApplication.organisationTintColor))
            holder.view.findViewById<WebView>(R.id.organisation_details_top_header_html_webView).visibility = View.VISIBLE
            // JavaScript and both clients are set up before the HTML is loaded, so scripts in
            // descriptionHtml run and link handling goes through CustomWebViewClient from the
            // first load.
            holder.view.findViewById<WebView>(R.id.organisation_details_top_header_html_webView).settings?.javaScriptEnabled = true
            holder.view.findViewById<WebView>(R.id.organisation_details_top_header_html_webView).settings?.javaScriptCanOpenWindowsAutomatically = true
            holder.view.findViewById<WebView>(R.id.organisation_details_top_header_html_webView).webViewClient = CustomWebViewClient(
                activity,holder.view.findViewById<WebView>(R.id.organisation_details_top_header_html_webView))
            holder.view.findViewById<WebView>(R.id.organisation_details_top_header_html_webView).webChromeClient = CustomWebChromeClient(activity)
            // A null base URL makes the content load with about:blank as its base, so relative
            // links in descriptionHtml have no site to resolve against.
            holder.view.findViewById<WebView>(R.id.organisation_details_top_header_html_webView).loadDataWithBaseURL(null,model.descriptionHtml,"text/html","UTF-8",null)
            // A transparent background lets the row's own background show through the HTML.
            holder.view.findViewById<WebView>(R.id.organisation_details_top_header_html_webView).setBackgroundColor(Color.TRANSPARENT)

        }

        else if (holder is FooterLineViewHolder){
            // The footer row has no model data; binding only makes its separator line visible.
            holder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).visibility = View.VISIBLE
        }
        else if (holder is OrganisationDetailsAddressViewHolder){
            val model = organisationCollapesBlockObjectModel[position]!!
            holder.view.findViewById<TextView>(R.id.organisation_details_address_title_textView).apply {
                this.text =  model.titleText
                this.setTextColor(Color.parseColor(GlobalApplication.organisationTintColor))
            }
            // The address is three lines: title, then street and house number, then postal code
            // and place. For example, "Town Hall", "Main St", "1", "12345", "Springfield" gives
            // "Town Hall\nMain St 1\n12345 Springfield".
            var addressContent : String =
                model.addressModuleTitle + "\n" + model.addressModuleStreet + " " + model.addressModuleHouseNumber + "\n" + model.addressModulePostalCode + " " + model.addressModulePlace

            holder.view.findViewById<TextView>(R.id.organisation_details_location_textView).apply {
                this.text =  addressContent
                textViewHighlight(this)
            }

            // The phone text is underlined and clickable. The click passes the raw telephone
            // string, not the displayed text, to callPhoneOnNumber.
            holder.view.findViewById<TextView>(R.id.organisation_details_phone_textView).apply {
            this.text =  model.addressModuleTelephone.toString()
                textViewHighlight(this)
                this.setLinkTextColor(ContextCompat.getColor(activity, R.color.colorDarkTintGray))
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    setOnClickListener {
                        callPhoneOnNumber(model.addressModuleTelephone)
                    }
            }
            holder.view.findViewById<TextView>(R.id.organisation_details_fax_textView).apply {
                this.text =  model.addressModuleFax.toString()
                textViewHighlight(this)
            }


            holder.view.findViewById<TextView>(R.id.organisation_details_email_textView).apply {
                this.text =  model.addressModuleEmail.toString()
                textViewHighlight(this)
            }

            // The email row uses the tint colour for link text, and a tap hands the raw address to
            // the email helper.
            holder.view.findViewById<TextView>(R.id.organisation_details_email_textView).setLinkTextColor(Color.parseColor(
                GlobalApplication.organisationTintColor))
            holder.view.findViewById<TextView>(R.id.organisation_details_email_textView).setOnClickListener {
                Timber.logMessage("TimberOut","emailstgg "+ model.addressModuleEmail)
                emailHelper.emailOpenInDefault(activity, model.addressModuleEmail)
            }

            // An empty telephone, fax or email collapses its row by setting its height to
            // MainConfig().zeroFloat and removing its padding. Only an exact empty string counts,
            // so a value holding only spaces keeps its row.
            if (model.addressModuleTelephone == ""){
               holder.view.findViewById<LinearLayout>(R.id.organisation_details_address_layoutExpand_telephone).apply {
                   this.layoutParams.height = MainConfig().zeroFloat
                   this.setPadding(0,0,0,0)
                   requestLayout()
               }

            }

            if(model.addressModuleFax == ""){
                Timber.logMessage("TimberOut","checkEmpty FaxISEMPT")
                holder.view.findViewById<LinearLayout>(R.id.organisation_details_address_layoutExpand_fax).apply {
                    this.layoutParams.height = MainConfig().zeroFloat
                    this.setPadding(0,0,0,0)
                    requestLayout()
                }

            }

            if (model.addressModuleEmail == ""){
                holder.view.findViewById<LinearLayout>(R.id.organisation_details_address_layoutExpand_email).apply {
                    this.layoutParams.height = MainConfig().zeroFloat
                    this.setPadding(0,0,0,0)
                    requestLayout()
                }

            }
        }

        else if (holder is OrganisationDetailsPostalAddressViewHolder){
            // The postal block reads the addressL* fields and joins them in the same three-line
            // layout as the street address above.
            val model = organisationCollapesBlockObjectModel[position]!!
            holder.view.findViewById<TextView>(R.id.organisation_details_postal_address_title_textView).apply {
                this.text =  model.titleText
                this.setTextColor(Color.parseColor(GlobalApplication.organisationTintColor))
            }

            var postalAddressContent : String = model.addressLModuleTitle + "\n" + model.addressLModuleStreet + " " + model.addressLModuleHouseNumber + "\n" + model.addressLModulePostalCode + " " + model.addressLModulePlace

            holder.view.findViewById<TextView>(R.id.organisation_details_postal_location_textView).apply {
                this.text =  postalAddressContent
                textViewHighlight(this)
            }
        }

        else if (holder is OrganisationDetailsExpandedViewHolder) {
            // isExpanded is read once per bind. The expanded case loads the HTML, shows the layout
            // and fades the web view to full opacity over 800 ms. A later click changes the model
            // flag, and notifyItemChanged rebinds the row so that it takes the other branch.
            val model = organisationCollapesBlockObjectModel[position]!!
            holder.titleTextView.text = model.titleText
            val isExpanded = model.isExpanded
            if (isExpanded){
                holder.webView.loadDataWithBaseURL(null, model.descriptionHtml, "text/html","UTF-8",null)
                holder.expandLayout.visibility = View.VISIBLE
                val fadeInWeb = ObjectAnimator.ofFloat(holder.webView, "alpha", 1f)
                fadeInWeb.duration = 800
                fadeInWeb.start()
            }
            else {
                // A collapsed block drops its HTML before the 500 ms fade to
                // transparent, and its expand layout is set to GONE.
                holder.webView.loadDataWithBaseURL(null, "","text/html","UTF-8",null)
                val fadeInWeb = ObjectAnimator.ofFloat(holder.webView, "alpha", 0f)
                fadeInWeb.duration = 500
                fadeInWeb.start()
                holder.expandLayout.visibility = View.GONE
            }

            // A tap anywhere on the row turns the arrow toward the new state, flips the model
            // flag, starts an 800 ms fade to full opacity and asks for a rebind. The rebind then
            // loads or clears the HTML to match the new flag. position is the value captured at
            // bind time.
            holder.itemView.setOnClickListener {
                if (!isExpanded){
                    holder.webView.loadDataWithBaseURL(null, "","text/html","UTF-8",null)
                }
                Timber.logMessage("SelectBefore"+ model.titleText, "wwww")
                AnimationsExpand.toggleArrow(holder.imageButtonView, !model.isExpanded)
                model.isExpanded = !model.isExpanded
                val fadeInWeb = ObjectAnimator.ofFloat(holder.webView, "alpha", 1f)
                fadeInWeb.duration = 800
                fadeInWeb.start()
                notifyItemChanged(position)
            }
            // The arrow button has its own listener, so a tap on it does not reach the row
            // listener. It does the same toggle and rebind, without the extra fade.
            holder.imageButtonView.setOnClickListener {
                Timber.logMessage("SelectBefore"+ model.titleText, "wwww")
                AnimationsExpand.toggleArrow(it, !model.isExpanded)
                model.isExpanded = !model.isExpanded
                notifyItemChanged(position)
            }

        }
        else if (holder is OrganisationDetailsParentViewHolder) {

            // A parent row hides the street line and map pin when all four address parts are
            // empty. The place line stays visible but blank, with no bottom margin. Otherwise both
            // lines are shown with comma joins, for example "Main St, 1" and "12345, Springfield",
            // and the place line gets the organisation_details_bottom_margin dimension.
            val model = organisationCollapesBlockObjectModel[position]!!
            holder.view.findViewById<ImageView>(R.id.organisation_item_arrow_icon_image).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.organisation_item_name_textView).text = model.titleText
            if (model.organisationModuleStreet.isEmpty() && model.organisationModuleHouseNumber.isEmpty() && model.organisationModulePost.isEmpty() && model.organisationModulePlace.isEmpty()){
                holder.view.findViewById<TextView>(R.id.organisation_item_details_street_textView).text =""
                holder.view.findViewById<TextView>(R.id.organisation_item_details_street_textView).visibility = View.GONE
                holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).text = ""
                holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).visibility = View.VISIBLE
                holder.view.findViewById<ImageView>(R.id.organisation_item_map_pin_imageView).visibility = View.GONE
                val paramSample: ViewGroup.MarginLayoutParams = holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).layoutParams as ViewGroup.MarginLayoutParams
                paramSample.bottomMargin =0
                holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).layoutParams = paramSample
                holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).requestLayout()
            }
            else {
                holder.view.findViewById<TextView>(R.id.organisation_item_details_street_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.organisation_item_details_street_textView).text = model.organisationModuleStreet + ", " + model.organisationModuleHouseNumber
                holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).text = model.organisationModulePost + ", " + model.organisationModulePlace
                holder.view.findViewById<ImageView>(R.id.organisation_item_map_pin_imageView).visibility = View.VISIBLE
                val dropBottomMargin: ViewGroup.MarginLayoutParams = holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).layoutParams as ViewGroup.MarginLayoutParams
                dropBottomMargin.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.organisation_details_bottom_margin)
                holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).layoutParams = dropBottomMargin
                holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).requestLayout()


            }
            // Arrow and pin are tinted only when dashboardItem is non-null. Otherwise the branch
            // only logs and the icons keep their drawable colours.
            if (dashboardItem != null){
                holder.view.findViewById<ImageView>(R.id.organisation_item_arrow_icon_image).setColorFilter(Color.parseColor(GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.view.findViewById<ImageView>(R.id.organisation_item_map_pin_imageView).setColorFilter(Color.parseColor(GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

            // This block only logs. The !! on backgroundImageNameOnlyDetails throws
            // NullPointerException if the microsite item is present but that field is null.
            if (dashboardMicrositeItem != null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check\n " + javaClass.name)
                }

            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }



        }

        else if (holder is OrganisationDetailsTitleViewHolder) {
            // A title row shows the model's titleText in the header text view and tints it only
            // when dashboardItem is non-null.
            val model = organisationCollapesBlockObjectModel[position]!!
            holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).text = model.titleText
            if (dashboardItem != null) {
                holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).setTextColor(Color.parseColor(GlobalApplication.organisationTintColor))
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

            if (dashboardMicrositeItem != null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check\n " + javaClass.name)
                }

            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }


        }

        else if (holder is OrganisationDetailsChildViewHolder) {
            // Unlike parent rows, child rows join the address parts with spaces, for example "Main
            // St 1" and "12345 Springfield". They have no handling for an empty address and leave
            // the visibility of the street, place and pin views as the layout or an earlier bind
            // set it.
            val model = organisationCollapesBlockObjectModel[position]!!
            holder.view.findViewById<ImageView>(R.id.organisation_item_arrow_icon_image).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.organisation_item_name_textView).text = model.titleText
            holder.view.findViewById<TextView>(R.id.organisation_item_details_street_textView).text = model.organisationModuleStreet + " " + model.organisationModuleHouseNumber
            holder.view.findViewById<TextView>(R.id.organisation_item_details_place_textView).text = model.organisationModulePost + " " + model.organisationModulePlace

            if (dashboardItem != null){
                holder.view.findViewById<ImageView>(R.id.organisation_item_arrow_icon_image).setColorFilter(Color.parseColor(
                    GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.view.findViewById<ImageView>(R.id.organisation_item_map_pin_imageView).setColorFilter(Color.parseColor(
                    GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

            if (dashboardMicrositeItem != null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check\n " + javaClass.name)
                }

            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }


        }
        else if (holder is ContactPersonItemViewHolder) {
            // A contact row shows the name as "LastName, FirstName" with the position beneath it.
            // The portrait is chosen in this order: the image URL if it is non-empty, then a man
            // or woman drawable when titleText equals the matching config string, else the generic
            // profile drawable.
            val model = organisationCollapesBlockObjectModel[position]!!

            holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.contact_person_item_name_textView).text = model.contactModuleLastName + ", " + model.contactModuleFirstName
            holder.view.findViewById<TextView>(R.id.contact_person_item_details_textView).text = model.contactModuleposition

            val gender = model.titleText
            val imageUrl = model.contactModuleImageUrl
            // Clearing the ImageView first cancels any Glide load still pending for a recycled
            // holder, so an earlier contact's picture cannot arrive late and overwrite this row.
            Glide.with(activity).clear(holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView))
            if (imageUrl.isNotEmpty()) {
                // The remote portrait is circle-cropped and bypasses both Glide's memory cache and
                // its disk cache, so it is fetched again on every bind. The default profile
                // drawable shows while it loads and if the load fails.
                Glide
                    .with(activity)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_profile_default)
                    .error(R.drawable.ic_profile_default)
                    .transform(CircleCrop())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView))
            } else if (gender == config.genderManString) {
                val bottomMargin: ViewGroup.MarginLayoutParams = holder.view.findViewById<ImageView>(
                    R.id.contact_person_item_profile_imageView
                ).layoutParams as ViewGroup.MarginLayoutParams
                // The bottom margin is converted from 5 dp. The padding of 30 on left, right and
                // bottom is in raw pixels, so its on-screen size depends on screen density.
                bottomMargin.bottomMargin = helper.dpsToPixels(activity, 5)
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setPadding(30, 0, 30, 30)
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams = bottomMargin
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).requestLayout()
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setImageResource(R.drawable.ic_man_default)
            } else if (gender == config.genderWomanString) {
                val bottomMargin: ViewGroup.MarginLayoutParams = holder.view.findViewById<ImageView>(
                    R.id.contact_person_item_profile_imageView
                ).layoutParams as ViewGroup.MarginLayoutParams
                bottomMargin.bottomMargin = helper.dpsToPixels(activity, 5)
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setPadding(30, 0, 30, 30)
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams = bottomMargin
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).requestLayout()
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setImageResource(R.drawable.ic_woman_default)
            } else {
                val bottomMargin: ViewGroup.MarginLayoutParams = holder.view.findViewById<ImageView>(
                    R.id.contact_person_item_profile_imageView
                ).layoutParams as ViewGroup.MarginLayoutParams
                bottomMargin.bottomMargin = helper.dpsToPixels(activity, 5)
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setPadding(30, 0, 30, 30)
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams = bottomMargin
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).requestLayout()
                holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setImageResource(R.drawable.ic_profile_default)
            }
            // The contact arrow is tinted only when dashboardItem is non-null.
            if (dashboardItem != null){
                holder.view.findViewById<ImageView>(R.id.contact_person_item_arrow_icon_image).setColorFilter(Color.parseColor(
                    GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

            if (dashboardMicrositeItem != null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check\n " + javaClass.name)
                }

            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }
        }
        else if (holder is ServicesInternalItemViewHolder) {
            val model = organisationCollapesBlockObjectModel[position]!!
            holder.titleTextView.text = model.titleText
            // Online-process services show the badge text with a 28 dp bottom margin and a 16 dp
            // top margin.
            if (model.servicesOnlineProcess) {
                holder.categoryTextView.text = mainConfig.servicesModuleOnlineProcessText
                holder.categoryTextView.alpha = 1f

                val bottomMargin: ViewGroup.MarginLayoutParams = holder.categoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                bottomMargin.bottomMargin = helper.dpsToPixels(activity, 28)
                bottomMargin.topMargin = helper.dpsToPixels(activity, 16)
                holder.categoryTextView.layoutParams = bottomMargin
                holder.categoryTextView.requestLayout()


            } else {
                // With no online process, the badge is emptied and made fully transparent. Its -30
                // dp top margin pulls it up into the space above, so the hidden badge takes less
                // room in the row.
                holder.categoryTextView.text = ""
                holder.categoryTextView.alpha = 0f
                val bottomMargin: ViewGroup.MarginLayoutParams = holder.categoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                bottomMargin.bottomMargin = helper.dpsToPixels(activity, 0)
                bottomMargin.topMargin = helper.dpsToPixels(activity, -30)
                holder.categoryTextView.layoutParams = bottomMargin
                holder.categoryTextView.requestLayout()

            }

            // The services arrow is tinted only when dashboardItem is non-null.
            if (dashboardItem != null){
                holder.arrowImageView.setColorFilter(Color.parseColor(
                    GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

            if (dashboardMicrositeItem != null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check\n " + javaClass.name)
                }

            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }
        }
    }

    // Opens the dialer; if the number contains letters, only the first non-blank part between runs of letters is dialed
    private fun callPhoneOnNumber(phoneNumber : String) {
        // The regex is true when the whole string holds at least one ASCII letter anywhere, for
        // example "0123 ext 7". Digits, spaces, "+" and "/" alone do not count.
        val check: Boolean = phoneNumber.matches(".*[a-zA-Z]+.*".toRegex())
        Timber.logMessage("atLeastOneAlpha", "atLeastOneAlpha  $check")
        if (check) {


            val str : String = phoneNumber

            // The split drops each run of letters or colons plus the whitespace after it, and only
            // the first non-blank part is dialed. Example: "0123 456 ext 7" splits into
            // ["0123 456 ", "7"], so "tel:0123 456 " is dialed.
            val parts: List<String> =  str.split("[a-zA-Z:]+\\s*".toRegex())

            // When every part is blank, for example a value of only letters such as "n/a" split
            // into blank and "/" parts, the first non-blank part is "/". A value like "abc" yields
            // only blank parts, and the dialer opens with an empty "tel:" number.
            val dialNumber : String = parts.firstOrNull { it.isNotBlank() } ?: ""
            for (str in parts) {
                Timber.logMessage("str", "str  $str")
            }
            // ACTION_DIAL only opens the dialer with the number filled in. It does not place the
            // call, so it needs no call permission.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$dialNumber"))
            activity.startActivity(callIntent)


        }

        else
        {
            // A number without letters is passed unchanged; "+49 123 45" becomes "tel:+49 123 45".
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            activity.startActivity(callIntent)
        }
    }
    /**
     * Makes an address, phone, fax or email text view selectable so its text can be copied. It
     * sets the app's highlight colour for the selection, hides the cursor, keeps the background
     * transparent and colours the selection handles through the setHandlesColor extension.
     */
    private fun textViewHighlight(textViewCustom: TextView) {
        textViewCustom.setTextIsSelectable(true)
        textViewCustom.highlightColor = ContextCompat.getColor(activity, R.color.colorHighlighted)
        textViewCustom.isCursorVisible = false
        textViewCustom.setBackgroundColor(Color.TRANSPARENT)
        textViewCustom.setHandlesColor(ContextCompat.getColor(activity, R.color.colorHighlightedBubbles))
    }

    // Empties the web view and wipes its cache, cookies, form data, history and web storage
    private fun clearWebViewCache(context: Context, webView: WebView) {
        // CookieManager and WebStorage are process-wide, so removing cookies and deleting web
        // storage affects every WebView in the app, not only the one passed in. deleteDatabase
        // simply returns false when a named database does not exist.
        Timber.logMessage("clearWebViewCa", "Calledpppcheeddede")
            webView.loadDataWithBaseURL(null, "","text/html","UTF-8",null)
            webView.clearCache(true)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookies(null)
            webView.clearFormData()
            webView.clearHistory()
            WebStorage.getInstance().deleteAllData()
            context.deleteDatabase("webview.db")
            context.deleteDatabase("webviewCache.db")
    }

    /**
     * Each model's viewType is checked against the constants in turn. Any value that matches none
     * of them, for example 42, falls back to TYPE_COLLAPSE and is shown as an expandable block.
     */
    override fun getItemViewType(position: Int): Int {
        if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_TOP_HEADER){
            return TYPE_TOP_HEADER
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_FOOTER_LINE){
            return TYPE_FOOTER_LINE
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_ADDRESS){
            return TYPE_ADDRESS
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_POSTAL_ADDRESS){
            return TYPE_POSTAL_ADDRESS
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_COLLAPSE){
            return TYPE_COLLAPSE
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_PARENT){
            return TYPE_PARENT
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_HEADER_TITLE){
            return TYPE_HEADER_TITLE
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_CHILDREN){
            return TYPE_CHILDREN
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_CONTACT_PERSON){
            return TYPE_CONTACT_PERSON
        }
        else if (organisationCollapesBlockObjectModel[position]!!.viewType == TYPE_SERVICES){
            return TYPE_SERVICES
        }
        return TYPE_COLLAPSE
    }

    /**
     * The count includes null entries, but binding or typing such a position throws at the !!
     * dereference.
     */
    override fun getItemCount(): Int {
        return organisationCollapesBlockObjectModel.size
    }

    /**
     * The id is the position itself, so a row's id changes whenever rows are inserted or removed
     * before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * An inner class, so it reads the adapter's activity and dashboard fields. init runs once per
     * created holder, so the tint, the JavaScript settings and both web clients are set once and
     * reused on every later bind of that holder.
     */
    inner class OrganisationDetailsExpandedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView : TextView = itemView.findViewById(R.id.organisation_details_expand_title_textView)
        val imageButtonView : ImageButton = itemView.findViewById(R.id.organisation_details_expand_viewMoreBtn)
        val expandLayout: LinearLayout = itemView.findViewById(R.id.organisation_details_expand_layoutExpand)
        val webView = itemView.findViewById<WebView>(R.id.organisation_details_expand_html_webView)


        init {

            titleTextView.setTextColor(Color.parseColor(GlobalApplication.organisationTintColor))
            val arrowDrawable = AppCompatResources.getDrawable(
                activity,
                R.drawable.ic_drop_down_arrow
            )
            val tintedArrow = DrawableCompat.wrap(arrowDrawable!!)
            DrawableCompat.setTint(tintedArrow, Color.parseColor(GlobalApplication.organisationTintColor))
            // The button shows the drop-down arrow resource, and the SRC_IN colour filter paints
            // its visible pixels in the tint colour.
            imageButtonView.setImageResource(R.drawable.ic_drop_down_arrow)
            imageButtonView.setColorFilter(Color.parseColor(GlobalApplication.organisationTintColor),
                android.graphics.PorterDuff.Mode.SRC_IN)
            webView.settings?.javaScriptEnabled = true
            webView.settings?.javaScriptCanOpenWindowsAutomatically = true
            // The client built with all three dashboard objects is used only when the sub item and
            // the microsite item are both present. Otherwise the client gets only dashboardItem,
            // which may be null.
            if (dashboardSubSingleItem != null && dashboardMicrositeItem != null){
                webView.webViewClient = CustomWebViewClient(
                    activity,webView,dashboardItem, dashboardSubSingleItem, dashboardMicrositeItem)
            }
            else{
                webView.webViewClient = CustomWebViewClient(
                    activity,webView,dashboardItem)
            }

            webView.webChromeClient = CustomWebChromeClient(
                activity)
            webView.setBackgroundColor(Color.TRANSPARENT)

        }

    }
    /**
     * Holder for services rows. init styles the badge once per holder, and onBindViewHolder later
     * sets the badge's text, opacity and margins for each service.
     */
    inner class ServicesInternalItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView : TextView = itemView.findViewById(R.id.organisation_details_service_items_title_textView)
        val categoryTextView : TextView = itemView.findViewById(R.id.organisation_category_item_textView)
        val arrowImageView : ImageView = itemView.findViewById(R.id.organisation_details_service_item_arrow_icon_image)

        init {
            categoryTextView.text = ""
            val shapeAppearanceModel = MaterialShapeDrawable()
            val shapeDrawable = GradientDrawable()
            // The corner radius is in raw pixels, so it is not scaled for screen density.
            shapeDrawable.cornerRadius = 29f
            // Without a dashboardItem, the badge keeps the layout's background. With one,
            // setBackgroundColor is replaced at once by the rounded shape in the same tint colour.
            if (dashboardItem != null){
                categoryTextView.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                shapeDrawable.setColor(Color.parseColor(GlobalApplication.organisationTintColor))
                categoryTextView.background = shapeDrawable
            }
            else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

            categoryTextView.gravity = Gravity.CENTER
        }

    }


}
