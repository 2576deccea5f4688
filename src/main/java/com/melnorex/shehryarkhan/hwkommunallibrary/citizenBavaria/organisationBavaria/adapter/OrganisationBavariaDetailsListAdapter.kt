/*
 * Shows an organisation's details as one RecyclerView list built from a flat list of block models,
 * where each model's viewType picks the row: top header, title, addresses, parent or child address
 * block, contact person, footer line or service. getItemViewType maps the model's viewType to one
 * of the TYPE_ constants, onCreateViewHolder inflates the matching layout and holder for that
 * code, and onBindViewHolder fills the holder from the model at the same position. Most rows are
 * tinted with GlobalApplication.organisationBavariaTintColor only when a DashboardEntity was
 * passed in. A tapped phone number opens the dialer. The top email button reports through the
 * IClickItemListen given to setClickItem, so that call must come before the button can be tapped.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.shape.MaterialShapeDrawable
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model.OrganisationBavariaBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setHandlesColor
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter.FooterLineViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.IClickItemListen
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

 /**
  * Every row reads organisationBavariaBlockObjectModel by position: getItemCount returns its size,
  * and getItemViewType and onBindViewHolder both index into it. dashboardItem decides whether
  * icons and titles get the tint colour. dashboardMicrositeItem and dashboardSubSingleItem choose
  * which CustomWebViewClient the expanded holder builds. All three are only read here, apart from
  * dashboardMicrositeItem being assigned its own value during binding.
  */
 class OrganisationBavariaDetailsListAdapter(recyclerView: androidx.recyclerview.widget.RecyclerView, private var activity: Activity,
                                             private val organisationBavariaBlockObjectModel:List<OrganisationBavariaBlockObjectModel>,
                                             private var dashboardItem: DashboardEntity? = null,
                                             private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
                                             private var dashboardSubSingleItem: SubmodulesEntity? = null) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(){

    /**
     * Row type codes. A model's viewType is compared against these, so they must match the values
     * the block models were built with. Only the top header code has a setter, and it is private;
     * it keeps the value 0 in all the code here.
     */
    var TYPE_TOP_HEADER = 0
        private set
    /**
     * Gets the top email button taps. It stays null until setClickItem is called, and the email
     * click handler reads it with !!.
     */
    internal var clickListen: IClickItemListen? = null
    val TYPE_ADDRESSES: Int = 1
    val TYPE_FOOTER_LINE: Int = 2
    val TYPE_HEADER_TITLE: Int = 3
    val TYPE_PARENT: Int = 4
    val TYPE_CHILDREN: Int = 5
    val TYPE_CONTACT_PERSON: Int = 6
    val TYPE_SERVICES: Int = 7
    /**
     * Passed to helper.dpsToPixels as both the left and the right margin of every parent and child
     * address block.
     */
    private val leftRightPadFetch = 19

    /**
     * config supplies the two gender strings that choose the fallback contact image. mainConfig
     * supplies the online-process label for service rows. helper supplies dpsToPixels for every
     * margin set during binding.
     */
    private val config = AppConfig()
    private val emailHelper = EmailComposer()
    private var mainConfig = MainConfig()
    private val helper = HelperDate()

    /**
     * Must be called before a top header email button is tapped, because the click handler
     * dereferences the listener with !!.
     */
    fun setClickItem(iClickListen: IClickItemListen) {
        this.clickListen = iClickListen
    }

    /**
     * Maps each type code to a layout and a holder class. getItemViewType only returns the codes 0
     * to 7, but any other code would also get the service layout, the same as TYPE_SERVICES.
     * onBindViewHolder later tells the rows apart by holder class, so a code and its holder must
     * stay paired here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return if (viewType === TYPE_TOP_HEADER){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_bavaria_details_item_top_header, parent, false)
            OrganisationDetailsTopHeaderViewHolder(view)
        } else if (viewType === TYPE_FOOTER_LINE){
            val view = LayoutInflater.from(activity).inflate(R.layout.bottom_footer_line_separation, parent, false)
            // The footer row reuses the shared FooterLineViewHolder from the services adapter
            // package, with its own separator layout.
            FooterLineViewHolder(view)
        } else if (viewType === TYPE_ADDRESSES){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_bavaria_details_addressed_item, parent, false)
            OrganisationBavariaDetailsAddressesViewHolder(view)
        } else if (viewType === TYPE_PARENT){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_bavaria_parent_addresses_item, parent, false)
            OrganisationDetailsParentViewHolder(view)
        } else if (viewType === TYPE_HEADER_TITLE){
            val view = LayoutInflater.from(activity).inflate(R.layout.service_details_title_header_item, parent, false)
            OrganisationDetailsTitleViewHolder(view)
        } else if (viewType === TYPE_CHILDREN){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_bavaria_children_addresses_item, parent, false)
            OrganisationDetailsChildViewHolder(view)
        } else if (viewType === TYPE_CONTACT_PERSON){
            val view = LayoutInflater.from(activity).inflate(R.layout.contact_person_item, parent, false)
            ContactPersonItemViewHolder(view)
        } else if (viewType === TYPE_SERVICES){
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_details_service_item, parent, false)
            ServicesInternalItemViewHolder(view)
        } else{
            val view = LayoutInflater.from(activity).inflate(R.layout.organisation_details_service_item, parent, false)
            ServicesInternalItemViewHolder(view)
        }
    }

    //.......................................................Organisation Details expanded Holder
    inner class OrganisationDetailsExpandedViewHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){
        /**
         * Holds a title, a drop-down arrow button, an expandable layout and a web view. The
         * styling in init runs once per created holder, not on every bind, so the tint colour is
         * read when the holder is built.
         */
        val titleTextView:TextView = itemView.findViewById(R.id.organisation_details_expand_title_textView)
        val imageButtonView:ImageButton = itemView.findViewById(R.id.organisation_details_expand_viewMoreBtn)
        val expandLayout: LinearLayout = itemView.findViewById(R.id.organisation_details_expand_layoutExpand)
        val webView: WebView = itemView.findViewById(R.id.organisation_details_expand_html_webView)

        /**
         * Color.parseColor throws IllegalArgumentException when it cannot parse its string, so
         * organisationBavariaTintColor must hold a parseable colour whenever a holder is built.
         */
        init {
            //-----------------------------------Color Mods
            titleTextView.setTextColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor)) //color tint

            //------------------------------------------image tinting
            val arrowDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_drop_down_arrow)
            // The !! requires R.drawable.ic_drop_down_arrow to resolve. The wrapped copy is then
            // tinted through DrawableCompat.
            val wrappedMarkerDrawable = DrawableCompat.wrap(arrowDrawable!!)
            DrawableCompat.setTint(wrappedMarkerDrawable, Color.parseColor(GlobalApplication.organisationBavariaTintColor)) //color tint
            //--------------------------------------------Add icon and tint icon
            imageButtonView.setImageResource(R.drawable.ic_drop_down_arrow)
            // SRC_IN keeps the arrow's shape and paints it fully in the tint colour.
            imageButtonView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_IN)

            //--------------------------------------------------------------InitWebViews
            webView.settings?.javaScriptEnabled = true
            // Scripts in the loaded page may run and may open windows without a user gesture.
            webView.settings?.javaScriptCanOpenWindowsAutomatically = true
            // The five-argument client is used only when both the sub-item and the microsite item
            // are set. For example, a microsite item without a sub-item falls back to the
            // three-argument client, which gets only dashboardItem.
            if (dashboardSubSingleItem != null && dashboardMicrositeItem != null){
                webView.webViewClient = CustomWebViewClient(activity, webView, dashboardItem, dashboardSubSingleItem, dashboardMicrositeItem)
            } else{
                webView.webViewClient = CustomWebViewClient(activity, webView, dashboardItem)
            }
            // CustomWebChromeClient takes the activity, so the chrome callbacks can work against
            // that activity.
            webView.webChromeClient = CustomWebChromeClient(activity)

            //--------------------------------------------------Set Back Color Transparent
            webView.setBackgroundColor(Color.TRANSPARENT)

        }

    }

    //.......................................................Parent Viewholder
    inner class OrganisationDetailsParentViewHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){
        /**
         * Has six fixed address slots, each a text view paired with a map pin, plus a title and an
         * arrow icon. The parent branch of onBindViewHolder fills the slots from parentAddressOne
         * to parentAddressSix, so at most six addresses appear per block.
         */
        var topConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_constrain_layout)
        var organisationTitleTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_name_textView)
        var organisationAddressOneTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_address_one_textView)
        var organisationAddressTwoTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_address_two_textView)
        var organisationAddressThreeTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_address_three_textView)
        var organisationAddressFourTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_address_four_textView)
        var organisationAddressFiveTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_address_five_textView)
        var organisationAddressSixTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_address_six_textView)

        var mapPinOneImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_map_pin_imageView)
        var mapPinTwoImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_map_pin_two_imageView)
        var mapPinThreeImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_map_pin_three_imageView)
        var mapPinFourImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_map_pin_four_imageView)
        var mapPinFiveImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_map_pin_five_imageView)
        var mapPinSixImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_map_pin_six_imageView)
        /**
         * Made visible on every bind and tinted only when dashboardItem is set.
         */
        var arrowIconImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_parent_addresses_item_arrow_icon_image)

    }

    //.......................................................Child Viewholder
    inner class OrganisationDetailsChildViewHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){
        /**
         * Mirrors the parent holder with the children_ view ids. The child branch of
         * onBindViewHolder fills it from childAddressOne to childAddressSix.
         */
        var topConstraintLayout: ConstraintLayout = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_constrain_layout)
        var organisationTitleTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_name_textView)
        var organisationAddressOneTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_one_textView)
        var organisationAddressTwoTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_two_textView)
        var organisationAddressThreeTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_three_textView)
        var organisationAddressFourTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_four_textView)
        var organisationAddressFiveTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_five_textView)
        var organisationAddressSixTextView: TextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_six_textView)

        var mapPinOneImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_imageView)
        var mapPinTwoImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_two_imageView)
        var mapPinThreeImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_three_imageView)
        var mapPinFourImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_four_imageView)
        var mapPinFiveImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_five_imageView)
        var mapPinSixImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_six_imageView)
        var arrowIconImageView: ImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_arrow_icon_image)

    }

    //.........................................................services item VH
    inner class ServicesInternalItemViewHolder(itemView: View):androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){
        /**
         * Shows a service title, a category pill and an arrow. The pill's text, alpha and margins
         * are set on every bind, depending on servicesOnlineProcess.
         */
        val titleTextView: TextView = itemView.findViewById(R.id.organisation_details_service_items_title_textView)
        val categoryTextView: TextView = itemView.findViewById(R.id.organisation_category_item_textView)

        val arrowImageView: ImageView = itemView.findViewById(R.id.organisation_details_service_item_arrow_icon_image)

        /**
         * Runs once per created holder. The category text starts empty, and binding sets it again
         * for every row.
         */
        init {
            //------------------------------------------------------category disabled by default
            categoryTextView.text = ""
            //--------------------------------------------------------Make rounded drawable
            val shape = MaterialShapeDrawable()
            // The GradientDrawable gets a corner radius of 29, which GradientDrawable reads as
            // pixels. It becomes the pill background only when dashboardItem is set.
            val border = GradientDrawable()
            border.cornerRadius = 29.0f
            if (dashboardItem != null){
                // The plain colour background is replaced two lines later by the rounded border,
                // which carries the same tint colour.
                categoryTextView.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor)) //tinting color
                border.setColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor)) //tinting color
                categoryTextView.background = border
            }else{
                // With no dashboardItem, this branch only logs, and the category view keeps the
                // background from its layout.
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }

            // Centres the label text inside the pill.
            categoryTextView.gravity = Gravity.CENTER
        }
    }


    /**
     * Opens the dialer with the number filled in but does not place the call; ACTION_DIAL needs no
     * call permission. A plain number is passed through unchanged. A string with any Latin letter
     * is cut at its labels, and only the first non-blank piece is dialled.
     */
    private fun callPhoneOnNumber(phoneNumber: String){
        //REGEX checks there is at least one letter
        Timber.logMessage("atLeastOneAlpha", "atLeastOneAlpha  " + phoneNumber.matches(".*[a-zA-Z]+.*".toRegex()))
        // For example, "+49 871 123" has no Latin letter and is dialled as it is, while "Tel: 0871
        // 123" has letters and goes through the split below.
        if (phoneNumber.matches(".*[a-zA-Z]+.*".toRegex())){
            // Splits on each run of letters or colons plus any spaces after it. Example: "0871 123
            // Fax: 0871 124" gives ["0871 123 ", "0871 124"]. If the string starts with a label
            // such as "Tel: 0871", the first piece is "", so the first non-blank piece is used.
            val words = phoneNumber.split("[a-zA-Z:]+\\s*".toRegex())
            // If every piece is blank, main is "". For example, "Fax:" splits into ["", ""], so
            // the dialer opens with the bare URI "tel:".
            val main = words.firstOrNull { it.isNotBlank() } ?: ""
            // Only logs each piece; the dialled value comes from main alone.
            for (str in words){
                Timber.logMessage("str", "str  "+str)
            }
            // main keeps any trailing space left by the split, for example "0871 123 ", and goes
            // into Uri.parse as it is.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$main"))
            activity.startActivity(callIntent)
        }else{
            // The whole string goes into the tel: URI unchanged, spaces and a leading plus
            // included.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            activity.startActivity(callIntent)
        }

    }

    /**
     * Makes a text view selectable so its text can be copied, using the app's highlight and handle
     * colours. It also hides the cursor and sets a transparent background, which replaces any
     * background the layout gave the view. Binding calls it again on each bind, so recycled views
     * get the same state.
     */
    private fun textViewHighlight(textViewCustom: TextView){
        textViewCustom.setTextIsSelectable(true)
        textViewCustom.highlightColor = ContextCompat.getColor(activity, R.color.colorHighlighted)
        textViewCustom.isCursorVisible = false
        textViewCustom.setBackgroundColor(Color.TRANSPARENT)
        // setHandlesColor is the helper package's extension on TextView; it takes the bubbles
        // colour resolved from resources.
        textViewCustom.setHandlesColor(ContextCompat.getColor(activity, R.color.colorHighlightedBubbles))
    }

    /**
     * Clears a web view and app-wide web data. Loading empty HTML first replaces the page on
     * screen before the caches go. CookieManager.getInstance and WebStorage.getInstance are
     * process-wide singletons, so cookies and web storage are removed for every WebView in the
     * app, not just this one.
     */
    private fun clearWebViewCache(context: Context, webView: WebView) {
        Timber.logMessage("clearWebViewCa", "Calledpppcheeddede")
        // Clear assets and all resources etc from the last loaded data.
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
        // Clear the resource cache.
        webView.clearCache(true)
        // Clear all the cookies
        CookieManager.getInstance().removeAllCookies(null)
        // Clear the form data.
        webView.clearFormData()
        // Clear the history.
        webView.clearHistory()
        // Clear the Web Storage API values set by the web application.
        WebStorage.getInstance().deleteAllData()
        // Delete the databases WebView uses internally.
        context.deleteDatabase("webview.db")
        // Context.deleteDatabase returns false when the named database does not exist and does not
        // throw, so it is fine to call this when nothing was stored.
        context.deleteDatabase("webviewCache.db")
    }

    /**
     * Returns the model's viewType when it is one of the codes 0 to 6; any other value becomes
     * TYPE_SERVICES. For example, a model with viewType 9 is shown as a service row. position must
     * be inside the list, because get throws IndexOutOfBoundsException otherwise.
     */
    override fun getItemViewType(position: Int): Int {
        return if (organisationBavariaBlockObjectModel.get(position).viewType === TYPE_TOP_HEADER){
            TYPE_TOP_HEADER
        }else if (organisationBavariaBlockObjectModel.get(position).viewType === TYPE_FOOTER_LINE){
            TYPE_FOOTER_LINE
        }else if (organisationBavariaBlockObjectModel.get(position).viewType === TYPE_ADDRESSES){
            TYPE_ADDRESSES
        }else if (organisationBavariaBlockObjectModel.get(position).viewType === TYPE_PARENT){
            TYPE_PARENT
        }else if (organisationBavariaBlockObjectModel.get(position).viewType === TYPE_HEADER_TITLE){
            TYPE_HEADER_TITLE
        }else if (organisationBavariaBlockObjectModel.get(position).viewType === TYPE_CHILDREN){
            TYPE_CHILDREN
        }else if (organisationBavariaBlockObjectModel.get(position).viewType === TYPE_CONTACT_PERSON){
            TYPE_CONTACT_PERSON
        }else{
            TYPE_SERVICES
        }
    }

    /**
     * An empty block list shows an empty screen; nothing is bound and no holder is created.
     */
    override fun getItemCount(): Int {
        return organisationBavariaBlockObjectModel.size
    }

    /**
     * The id is just the position, so after an insert or removal the same block gets a different
     * id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }



    /**
     * Picks the branch by holder class, then reads the model at position. Holders are recycled
     * across rows, so each branch sets visibility, text and layout values in both the shown and
     * the hidden case instead of relying on what the layout started with.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is OrganisationDetailsTopHeaderViewHolder){
            // The top header shows the title in the tint colour, an optional description and an
            // optional email button.
            val model = organisationBavariaBlockObjectModel[position]
            Timber.logMessage("orgaToptitle", "TextTop " + model.titleText)
            // titleText is set without an empty check, so the title view stays visible even when
            // the text is empty.
            holder.view.findViewById<TextView>(R.id.organisation_bavaria_details_top_header_title_textView).text = model.titleText
            holder.view.findViewById<TextView>(R.id.organisation_bavaria_details_top_header_title_textView).setTextColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor)) //tinting color
            textViewHighlight(holder.view.findViewById(R.id.organisation_bavaria_details_top_header_title_textView))

            // An empty description hides the subtitle. Its old text is left in place, but nothing
            // shows while the view is GONE.
            if (model.descriptionText.isEmpty()){
                holder.view.findViewById<TextView>(R.id.organisation_bavaria_details_subtitle_textView).visibility = View.GONE
            }  else {
                holder.view.findViewById<TextView>(R.id.organisation_bavaria_details_subtitle_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.organisation_bavaria_details_subtitle_textView).text = model.descriptionText
            }
            // Called after the visibility choice, so the subtitle is made selectable whether it is
            // shown or not.
            textViewHighlight(holder.view.findViewById(R.id.organisation_bavaria_details_subtitle_textView))

            // The button text doubles as the payload of the click. An empty text hides the button,
            // and a non-empty one shows it on a tint-coloured background.
            if (model.topEmailButtonText.isEmpty()){
                holder.view.findViewById<RelativeLayout>(R.id.organisation_bavaria_email_btn_relativeLayout).visibility = View.GONE
            }  else {
                holder.view.findViewById<RelativeLayout>(R.id.organisation_bavaria_email_btn_relativeLayout).visibility = View.VISIBLE
                holder.view.findViewById<RelativeLayout>(R.id.organisation_bavaria_email_btn_relativeLayout).setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor)) //tinting color
            }
            // The listener is attached even when the button is hidden. position and model are
            // captured at bind time, so a tap reports the values from the latest bind of this
            // holder.
            holder.view.findViewById<RelativeLayout>(R.id.organisation_bavaria_email_btn_relativeLayout).setOnClickListener {
                Timber.logMessage("emailBtn", "EmailButtonPressed")
                // Sends the position, the fixed tag "EMPLOYEE_EMAIL" and the button text. It
                // throws if setClickItem has not been called.
                clickListen!!.onItemClickDash(position, "EMPLOYEE_EMAIL", model.topEmailButtonText)
            }

        } else if (holder is FooterLineViewHolder){
            // The separator is forced visible on every bind. The footer row has no model data.
            holder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).visibility = View.VISIBLE
        }
        else if (holder is OrganisationBavariaDetailsAddressesViewHolder){
            // One address block: an optional name, one full address with a map pin, telephone and
            // fax each with an icon, and optional opening times HTML in a web view.
            val model = organisationBavariaBlockObjectModel[position]

            // An empty titleText hides the name line; otherwise the name is shown.
            if (model.titleText.isEmpty()){
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_name_textView).visibility = View.GONE
            }  else {
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_name_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_name_textView).text = model.titleText
            }

            // The address text and its map pin are shown or hidden together, so a pin never
            // appears without an address.
            if (model.completeAddress.isEmpty()){
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_address_one_textView).visibility = View.GONE
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_map_pin_imageView).visibility = View.GONE
            }  else {
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_address_one_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_address_one_textView).text = model.completeAddress
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_map_pin_imageView).visibility = View.VISIBLE
            }

            // The telephone text and icon follow the same rule, keyed on addressArrayTelephone
            // being empty.
            if (model.addressArrayTelephone.isEmpty()){
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_telephone_textView).visibility = View.GONE
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_telephone_imageView).visibility = View.GONE
            }  else {
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_telephone_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_telephone_textView).text = model.addressArrayTelephone
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_telephone_imageView).visibility = View.VISIBLE
            }
            // A tapped number opens the dialer, as in the service details.
            holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_telephone_textView).setOnClickListener {
                // Passes the raw stored string, labels included; callPhoneOnNumber strips them
                // before dialling. The listener is set even when the text is hidden, but a GONE
                // view gets no taps.
                callPhoneOnNumber(model.addressArrayTelephone)
            }

            // The fax text and icon follow the same show-or-hide rule. Fax gets no click listener,
            // so tapping it dials nothing.
            if (model.addressArrayFax.isEmpty()){
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_fax_textView).visibility = View.GONE
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_fax_imageView).visibility = View.GONE
            }  else {
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_fax_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.organisation_addresses_bavaria_item_fax_textView).text = model.addressArrayFax
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_fax_imageView).visibility = View.VISIBLE
            }

            // Only the name, address and fax become selectable. The telephone text keeps its dial
            // click listener and is not made selectable here.
            textViewHighlight(holder.view.findViewById(R.id.organisation_addresses_bavaria_item_name_textView))
            textViewHighlight(holder.view.findViewById(R.id.organisation_addresses_bavaria_item_address_one_textView))
            textViewHighlight(holder.view.findViewById(R.id.organisation_addresses_bavaria_item_fax_textView))

            //---------------------------------------Check if final html webview is this hidden
            if (model.addressArrayWebViewHidden){
                // When the flag is set, the web view is only hidden. No HTML is loaded into it, so
                // a recycled view keeps whatever page it held before.
                Timber.logMessage("OpeningTimes", "EmptyNoContent")
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).visibility = View.GONE

            } else{
                Timber.logMessage("OpeningTimes", "Content:")
                // The visible path sets up the web view fresh on every bind, with new client
                // instances each time, and then loads the opening times.
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).visibility = View.VISIBLE
                //--------------------------------------------------------------InitWebViews
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).settings?.javaScriptEnabled = true
                // The same script settings as in the expanded holder, applied on every bind rather
                // than once per holder.
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).settings?.javaScriptCanOpenWindowsAutomatically = true
                if (dashboardMicrositeItem != null){
                    holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).webViewClient = CustomWebViewClient(activity, holder.view.findViewById(R.id.organisation_addresses_bavaria_item_html_webView), dashboardItem)
                } else{
                    holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).webViewClient = CustomWebViewClient(activity, holder.view.findViewById(R.id.organisation_addresses_bavaria_item_html_webView), dashboardItem)
                }
                // The chrome client is rebuilt with the activity on every bind, as with the view
                // client above.
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).webChromeClient = CustomWebChromeClient(activity)

                //-----------------------------------------------------Load the opening times html
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).loadDataWithBaseURL(null, model.addressArrayOpeningTimes, "text/html", "UTF-8", null)

                //-----------------------------------------------------remove webview background color
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).setBackgroundColor(0x00000000)
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).layoutParams = (holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).layoutParams as ViewGroup.MarginLayoutParams).apply {
                }
                // Asks for a new layout pass after the layout params are reassigned, so the web
                // view is measured again with its loaded HTML.
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).requestLayout()
                // Full opacity is set explicitly, so the web view is fully visible whatever alpha
                // a recycled view carried.
                holder.view.findViewById<WebView>(R.id.organisation_addresses_bavaria_item_html_webView).alpha = 1F
            }

            //-----------------------------------------------Color logic
            if (dashboardItem != null){
                // The three icons are tinted only when dashboardItem is set. dashboardItem is
                // fixed when the adapter is built, so all rows of one adapter take the same
                // branch.
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_map_pin_imageView).setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_telephone_imageView).setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.view.findViewById<ImageView>(R.id.organisation_addresses_bavaria_item_fax_imageView).setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
            } else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }

        }
        else if (holder is OrganisationDetailsParentViewHolder){
            // A parent block: a title, up to six addresses each with a pin, and an arrow icon,
            // inset from the sides.
            val model = organisationBavariaBlockObjectModel[position]

            // The left and right margins come from helper.dpsToPixels with 19. requestLayout
            // follows so the new margins take effect on a holder that is already laid out.
            holder.topConstraintLayout.layoutParams = (holder.topConstraintLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = helper.dpsToPixels(activity, leftRightPadFetch)
                rightMargin = helper.dpsToPixels(activity, leftRightPadFetch)
            }
            holder.topConstraintLayout.requestLayout()

            // The arrow is made visible on every bind, whatever a recycled holder showed before.
            holder.arrowIconImageView.visibility = View.VISIBLE

            // The title is set without an empty check, so an empty title leaves an empty but
            // visible line.
            holder.organisationTitleTextView.text = model.titleText
            // Each slot is decided on its own. For example, One = "Main St 1", Two = "" and Three
            // = "Side St 2" show slots one and three with pins and hide slot two, so a gap does
            // not shift the later addresses up.
            if (model.parentAddressOne.isNotEmpty()){
                holder.organisationAddressOneTextView.visibility = View.VISIBLE
                holder.organisationAddressOneTextView.text = model.parentAddressOne
                holder.mapPinOneImageView.visibility = View.VISIBLE
            } else{
                // The text is cleared as well as hidden, so a recycled holder keeps no address
                // from an earlier row.
                holder.organisationAddressOneTextView.text = ""
                holder.organisationAddressOneTextView.visibility = View.GONE
                holder.mapPinOneImageView.visibility = View.GONE
            }

            if (model.parentAddressTwo.isNotEmpty()){
                holder.organisationAddressTwoTextView.visibility = View.VISIBLE
                holder.organisationAddressTwoTextView.text = model.parentAddressTwo
                holder.mapPinTwoImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressTwoTextView.text = ""
                holder.organisationAddressTwoTextView.visibility = View.GONE
                holder.mapPinTwoImageView.visibility = View.GONE
            }

            if (model.parentAddressThree.isNotEmpty()){
                holder.organisationAddressThreeTextView.visibility = View.VISIBLE
                holder.organisationAddressThreeTextView.text = model.parentAddressThree
                holder.mapPinThreeImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressThreeTextView.text = ""
                holder.organisationAddressThreeTextView.visibility = View.GONE
                holder.mapPinThreeImageView.visibility = View.GONE
            }

            if (model.parentAddressFour.isNotEmpty()){
                holder.organisationAddressFourTextView.visibility = View.VISIBLE
                holder.organisationAddressFourTextView.text = model.parentAddressFour
                holder.mapPinFourImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressFourTextView.text = ""
                holder.organisationAddressFourTextView.visibility = View.GONE
                holder.mapPinFourImageView.visibility = View.GONE
            }

            if (model.parentAddressFive.isNotEmpty()){
                holder.organisationAddressFiveTextView.visibility = View.VISIBLE
                holder.organisationAddressFiveTextView.text = model.parentAddressFive
                holder.mapPinFiveImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressFiveTextView.text = ""
                holder.organisationAddressFiveTextView.visibility = View.GONE
                holder.mapPinFiveImageView.visibility = View.GONE
            }

            if (model.parentAddressSix.isNotEmpty()){
                holder.organisationAddressSixTextView.visibility = View.VISIBLE
                holder.organisationAddressSixTextView.text = model.parentAddressSix
                holder.mapPinSixImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressSixTextView.text = ""
                holder.organisationAddressSixTextView.visibility = View.GONE
                holder.mapPinSixImageView.visibility = View.GONE
            }

            // All seven text views are made selectable, hidden ones included, so their state stays
            // the same across recycling.
            textViewHighlight(holder.organisationTitleTextView)
            textViewHighlight(holder.organisationAddressOneTextView)
            textViewHighlight(holder.organisationAddressTwoTextView)
            textViewHighlight(holder.organisationAddressThreeTextView)
            textViewHighlight(holder.organisationAddressFourTextView)
            textViewHighlight(holder.organisationAddressFiveTextView)
            textViewHighlight(holder.organisationAddressSixTextView)

            //---------------------------------------------------------------Color Logic
            if (dashboardItem != null){
                // The arrow and all six pins, hidden ones included, are tinted with SRC_ATOP.
                // Without a dashboardItem they keep their layout colours.
                holder.arrowIconImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinOneImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinTwoImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinThreeImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinFourImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinFiveImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinSixImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
            } else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }


            // The field is assigned its own value, so this block changes no state and shows
            // nothing on screen; it only logs. When dashboardMicrositeItem is set, its
            // backgroundImageNameOnlyDetails must not be null, because it is read with !!.
            if (dashboardMicrositeItem != null){
                this.dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this.javaClass.name)
                // The check is true only for an empty string, and then it only logs.
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage(
                        "dashboardMicrositeItem backgroundImageNameOnlyDetails",
                        "isEmpty check\n " + this.javaClass.name
                    )
                }
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }

        }
        else if (holder is OrganisationDetailsTitleViewHolder){
            // A section title row: the text view is forced visible, and titleText is set through
            // toString.
            val model = organisationBavariaBlockObjectModel[position]

            holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).visibility = View.VISIBLE
            val text = holder.view.findViewById<TextView>(R.id.services_items_title_header_textView)
            text.text = model.titleText.toString()

            // The title takes the tint colour only when dashboardItem is set; otherwise it keeps
            // the colour from the layout.
            if (dashboardItem != null){
                holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).setTextColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor)) //tinting color
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }
            // Same logging-only check as in the parent branch. It needs a non-null
            // backgroundImageNameOnlyDetails whenever dashboardMicrositeItem is set.
            if (dashboardMicrositeItem != null){
                this.dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this.javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage(
                        "dashboardMicrositeItem backgroundImageNameOnlyDetails",
                        "isEmpty check\n " + this.javaClass.name
                    )
                }
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }

        }
        else if (holder is OrganisationDetailsChildViewHolder){
            // A child block is bound like a parent block, with the same 19 inset, forced-visible
            // arrow and six independent slots, but reads the childAddress fields. Its text views
            // are not made selectable here.
            val model = organisationBavariaBlockObjectModel[position]

            holder.topConstraintLayout.layoutParams = (holder.topConstraintLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = helper.dpsToPixels(activity, leftRightPadFetch)
                rightMargin = helper.dpsToPixels(activity, leftRightPadFetch)
            }
            holder.topConstraintLayout.requestLayout()
            holder.arrowIconImageView.visibility = View.VISIBLE

            holder.organisationTitleTextView.text = model.titleText
            // For example, childAddressOne = "" with childAddressTwo = "Hall B" hides slot one,
            // clears its text and shows slot two with its pin.
            if (model.childAddressOne.isNotEmpty()){
                holder.organisationAddressOneTextView.visibility = View.VISIBLE
                holder.organisationAddressOneTextView.text = model.childAddressOne
                holder.mapPinOneImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressOneTextView.text = ""
                holder.organisationAddressOneTextView.visibility = View.GONE
                holder.mapPinOneImageView.visibility = View.GONE
            }

            if (model.childAddressTwo.isNotEmpty()){
                holder.organisationAddressTwoTextView.visibility = View.VISIBLE
                holder.organisationAddressTwoTextView.text = model.childAddressTwo
                holder.mapPinTwoImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressTwoTextView.text = ""
                holder.organisationAddressTwoTextView.visibility = View.GONE
                holder.mapPinTwoImageView.visibility = View.GONE
            }

            if (model.childAddressThree.isNotEmpty()){
                holder.organisationAddressThreeTextView.visibility = View.VISIBLE
                holder.organisationAddressThreeTextView.text = model.childAddressThree
                holder.mapPinThreeImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressThreeTextView.text = ""
                holder.organisationAddressThreeTextView.visibility = View.GONE
                holder.mapPinThreeImageView.visibility = View.GONE
            }

            if (model.childAddressFour.isNotEmpty()){
                holder.organisationAddressFourTextView.visibility = View.VISIBLE
                holder.organisationAddressFourTextView.text = model.childAddressFour
                holder.mapPinFourImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressFourTextView.text = ""
                holder.organisationAddressFourTextView.visibility = View.GONE
                holder.mapPinFourImageView.visibility = View.GONE
            }

            if (model.childAddressFive.isNotEmpty()){
                holder.organisationAddressFiveTextView.visibility = View.VISIBLE
                holder.organisationAddressFiveTextView.text = model.childAddressFive
                holder.mapPinFiveImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressFiveTextView.text = ""
                holder.organisationAddressFiveTextView.visibility = View.GONE
                holder.mapPinFiveImageView.visibility = View.GONE
            }

            if (model.childAddressSix.isNotEmpty()){
                holder.organisationAddressSixTextView.visibility = View.VISIBLE
                holder.organisationAddressSixTextView.text = model.childAddressSix
                holder.mapPinSixImageView.visibility = View.VISIBLE
            } else{
                holder.organisationAddressSixTextView.text = ""
                holder.organisationAddressSixTextView.visibility = View.GONE
                holder.mapPinSixImageView.visibility = View.GONE
            }

            //---------------------------------------------------------------Color Logic
            if (dashboardItem != null){
                // The arrow and all six pins get the tint colour when dashboardItem is set, the
                // same as in the parent branch.
                holder.arrowIconImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinOneImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinTwoImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinThreeImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinFourImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinFiveImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
                holder.mapPinSixImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }


            // Logging only, the same as in the other branches; when the microsite item is set, it
            // needs a non-null backgroundImageNameOnlyDetails.
            if (dashboardMicrositeItem != null){
                this.dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this.javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage(
                        "dashboardMicrositeItem backgroundImageNameOnlyDetails",
                        "isEmpty check\n " + this.javaClass.name
                    )
                }
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }
        }
        else if (holder is ContactPersonItemViewHolder){
            // A contact person: name, function and a profile picture. The picture comes from a URL
            // when there is one, and from a gender-based default image otherwise.
            val model = organisationBavariaBlockObjectModel[position]
            //----------------------------------------------------------------Load image if available
            holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).visibility = View.VISIBLE
            // Name and function are set without empty checks, so empty strings leave blank but
            // visible lines.
            holder.view.findViewById<TextView>(R.id.contact_person_item_name_textView).text = model.contactFullName
            holder.view.findViewById<TextView>(R.id.contact_person_item_details_textView).text = model.contactFunction
            // Compared later with the two config strings using ==, so the match is exact and
            // case-sensitive.
            val contactGender: String = model.contactGender

            //-------------------------------------------------------Loading logic
            val imageView = holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView)
            // A non-empty value is handed to Glide as the load source; an empty one switches to
            // the default images.
            val imageUrl: String = model.contactProfileImageUrl

            //---------------------------------------------------------Load Image if available otherwise default by gender
            if (imageUrl.isNotEmpty()) {
                // Glide shows the default profile drawable while loading and also when the load
                // fails, and crops the result to a circle. Both memory and disk caching are turned
                // off, so the image is fetched again on every bind.
                Glide.with(activity)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_profile_default)
                    .error(R.drawable.ic_profile_default)
                    .transform(CircleCrop())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView)
            } else{
                // Each fallback sets a bottom margin from helper.dpsToPixels with 5 and pads the
                // image before setting the drawable. For example, a gender equal to
                // genderBavariaManString gets ic_man_default.
                if (contactGender == config.genderBavariaManString){
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams = (holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams as ViewGroup.MarginLayoutParams).apply {
                        bottomMargin = helper.dpsToPixels(activity, 5)
                    }
                    // setPadding takes raw pixels: 30 on the left, right and bottom and 0 on top.
                    // These are not passed through dpsToPixels.
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setPadding(30, 0, 30, 30)
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).requestLayout()
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setImageResource(R.drawable.ic_man_default)

                }else if (contactGender == config.genderBavariaWomanString){
                    // The woman branch gets the same margin and padding as the man branch, and
                    // only the image resource differs.
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams = (holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams as ViewGroup.MarginLayoutParams).apply {
                        bottomMargin = helper.dpsToPixels(activity, 5)
                    }
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setPadding(30, 0, 30, 30)
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).requestLayout()
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setImageResource(R.drawable.ic_woman_default)
                }else{
                    // Any gender matching neither config string, an empty one included, gets the
                    // generic profile image with the same margin and padding.
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams = (holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).layoutParams as ViewGroup.MarginLayoutParams).apply {
                        bottomMargin = helper.dpsToPixels(activity, 5)
                    }
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setPadding(30, 0, 30, 30)
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).requestLayout()
                    holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView).setImageResource(R.drawable.ic_profile_default)
                }
            }

            //---------------------------------------------------------tinting image
            if (dashboardItem != null){
                // Only the arrow is tinted; the profile picture keeps its own colours.
                holder.view.findViewById<ImageView>(R.id.contact_person_item_arrow_icon_image).setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }
            // Logging only; the same non-null requirement on backgroundImageNameOnlyDetails
            // applies when the microsite item is set.
            if (dashboardMicrositeItem != null){
                this.dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this.javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage(
                        "dashboardMicrositeItem backgroundImageNameOnlyDetails",
                        "isEmpty check\n " + this.javaClass.name
                    )
                }
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }

        }
        else if (holder is ServicesInternalItemViewHolder){
            // A service row: a title, a category pill whose text, alpha and margins depend on
            // servicesOnlineProcess, and an arrow.
            val model = organisationBavariaBlockObjectModel[position]

            // The title is set without an empty check, so an empty title leaves an empty visible
            // line.
            holder.titleTextView.text = model.titleText

            // For online processes, the category label shows the configured text, with a 16 dp top
            // and a 28 dp bottom margin. Otherwise the text is cleared and alpha is set to 0, so
            // the view keeps its place in the layout; a negative value is passed for its top
            // margin.
            if (model.servicesOnlineProcess){
                // The label text comes from mainConfig.servicesModuleOnlineProcessText, the same
                // for every online-process row.
                holder.categoryTextView.text = mainConfig.servicesModuleOnlineProcessText
                holder.categoryTextView.alpha = 1F
                holder.categoryTextView.layoutParams = (holder.categoryTextView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // The margins come from helper.dpsToPixels with 28 and 16. requestLayout then
                    // applies them to a holder that may already be laid out.
                    bottomMargin = helper.dpsToPixels(activity, 28)
                    topMargin = helper.dpsToPixels(activity, 16)
                }
                holder.categoryTextView.requestLayout()
            }else{
                holder.categoryTextView.text = ""
                // Alpha 0 hides the pill but keeps it in the layout. Both margins are set again,
                // so a recycled online-process holder loses its 16 and 28 spacing.
                holder.categoryTextView.alpha = 0F
                holder.categoryTextView.layoutParams = (holder.categoryTextView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = helper.dpsToPixels(activity, 0)
                    // The pill is still laid out, so the -30 top margin moves it upward instead of
                    // adding space above it.
                    topMargin = helper.dpsToPixels(activity, -30)
                }
                holder.categoryTextView.requestLayout()
            }

            //-------------------------Arrow color Tinting
            if (dashboardItem != null){
                // The arrow is tinted only when dashboardItem is set. The pill was already
                // coloured once in the holder's init.
                holder.arrowImageView.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP) //tintColor
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }
            // Logging only, as in the other branches; when the microsite item is set,
            // backgroundImageNameOnlyDetails must not be null, because it is read with !!.
            if (dashboardMicrositeItem != null){
                this.dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this.javaClass.name)
                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage(
                        "dashboardMicrositeItem backgroundImageNameOnlyDetails",
                        "isEmpty check\n " + this.javaClass.name
                    )
                }
            }else{
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }
        }

    }
}
