/*
 * Renders the detail page of one service as a single scrolling list that mixes collapsible HTML
 * sections, headers, separator lines, document and legal-basis blocks, form links, organisation
 * addresses, related-topic rows and contact persons. The adapter holds a flat list of
 * ServicesBavariaCollapseBlockObjectModel entries. getItemViewType maps each entry's viewType onto
 * one of the TYPE_ constants, onCreateViewHolder inflates the matching layout and holder class,
 * and onBindViewHolder picks its branch by the holder's class and fills the views from that entry.
 * The only state that changes after construction is each entry's isExpanded flag: click handlers
 * flip it and call notifyItemChanged so the row is bound again. Icon tints come from
 * GlobalApplication.servicesBavariaTintColor or dashboardItem.tintcolor.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter.FooterLineViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.adapter.EmployeesBavariaItemsListAdapter.EmployeesBavariaCustomViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model.ServicesBavariaCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setHandlesColor
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.animation.AnimationsExpand
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.IClickItemListen
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * Adapter over a fixed list of detail entries; the list reference is never replaced, so only
 * in-place changes to an entry (such as isExpanded) followed by a notify call change what is
 * shown. The dashboard, microsite and submodule entities decide which CustomWebViewClient
 * constructor the web views get, and dashboardItem also supplies the tint colour for several rows.
 */
@SuppressWarnings("UnusedPrivateMember", "TooManyFunctions")
class ServiceBavarianDetailsListAdapter(
        recyclerView: RecyclerView,
        private var activity: Activity,
        private val serviceCollapesBlockObjectModel: List<ServicesBavariaCollapseBlockObjectModel?>,
        private var dashboardItem: DashboardEntity? = null,
        private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
        private var dashboardSubSingleItem: SubmodulesEntity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes, which must equal the values stored in each entry's viewType;
     * getItemViewType passes codes 0 to 15 through unchanged and sends every other value to
     * TYPE_COLLAPSE. TYPE_TOP_HEADER is 0 and can only be reassigned from inside this class.
     */
    var TYPE_TOP_HEADER = 0
        private set
    val TYPE_COLLAPSE = 1
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_REQUIRED_DOCUMENTS = 4
    val TYPE_LEGAL_BASIS = 5
    val TYPE_PROCESS = 6
    val TYPE_FORMULA = 7
    val TYPE_SUPPLEMENTARY_FORMS = 8
    val TYPE_FURTHER_LINKS = 9
    val TYPE_RESPONSIBILITY = 10
    val TYPE_RELATED_TOPICS = 11
    val TYPE_RELATED_LIFE_SITUATIONS = 12
    val TYPE_CONTACT_PERSON = 13
    val TYPE_ORGANISATION = 14
    val TYPE_RESPONSIBLE_AUTHORITY = 15
    /**
     * A MainConfig instance created per adapter; nothing in this class reads it.
     */
    private var mainConfig: MainConfig = MainConfig()
    /**
     * Supplies genderBavariaManString and genderBavariaWomanString, which the contact-person
     * branch compares against contactModuleSaturation to choose a default portrait.
     */
    private val config: AppConfig = AppConfig()
    /**
     * Used only for dpsToPixels, which turns the dp margins in this class into pixel values for
     * the current activity.
     */
    private val helper = HelperDate()
    /**
     * Left and right margin in dp applied to every organisation row before conversion with
     * dpsToPixels.
     */
    private val leftRightPadFetch = 19
    /**
     * Receives telephone taps from organisation address rows; it must be set through setClickItem
     * before such a tap, because the handler dereferences it with !!.
     */
    internal var clickListen: IClickItemListen? = null

    /**
     * Stores the listener used by the telephone click handler; calling it again replaces the
     * previous listener.
     */
    fun setClickItem(iClickListen: IClickItemListen) {
        this.clickListen = iClickListen
    }


    /**
     * Holder for a collapsible section: a tinted title, an arrow button and a layout that holds a
     * WebView with the section's HTML. All web settings and clients are set once here, when the
     * holder is created, rather than on every bind.
     */
    inner class ServiceDetailsExpandedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView
        val imageButtonView: ImageButton
        val expandLayout: LinearLayout
        val webView: WebView

        init {
            this.titleTextView = itemView.findViewById(R.id.service_details_expand_title_textView)
            this.imageButtonView = itemView.findViewById(R.id.service_details_expand_viewMoreBtn)
            this.expandLayout = itemView.findViewById(R.id.service_details_expand_layoutExpand)
            this.webView = itemView.findViewById(R.id.service_details_expand_html_webView) as WebView


            // dashboardItem is dereferenced with !! here, so creating this holder (TYPE_COLLAPSE
            // or any unknown view type) throws if the adapter was built without a dashboardItem;
            // Color.parseColor also throws if tintcolor is not a colour string it accepts.
            this.titleTextView.setTextColor(Color.parseColor(this@ServiceBavarianDetailsListAdapter.dashboardItem!!.tintcolor))
            val imageButtonDrawable = DrawableCompat
                    .wrap(AppCompatResources.getDrawable(this@ServiceBavarianDetailsListAdapter.activity, R.drawable.ic_drop_down_arrow)!!)
            DrawableCompat.setTint(imageButtonDrawable, Color.parseColor(this@ServiceBavarianDetailsListAdapter.dashboardItem!!.tintcolor))
            this.imageButtonView.setImageResource(R.drawable.ic_drop_down_arrow)
            // The arrow resource is set fresh and then coloured with SRC_IN, which keeps the
            // icon's shape and replaces its colour with the dashboard tint.
            this.imageButtonView.setColorFilter(Color.parseColor(this@ServiceBavarianDetailsListAdapter.dashboardItem!!.tintcolor), PorterDuff.Mode.SRC_IN)

            // JavaScript is enabled and allowed to open windows so that the HTML in the section
            // can run scripts and window.open calls that the chrome client may then handle.
            val webSettingExp = this.webView.settings
            webSettingExp?.javaScriptEnabled = true
            val webViewClientSetting = this.webView.settings
            webViewClientSetting?.javaScriptCanOpenWindowsAutomatically = true
            // The five-argument client is used only when both the submodule and the microsite
            // entities are present; with either one missing, the three-argument client gets just
            // the dashboard entity.
            if (this@ServiceBavarianDetailsListAdapter.dashboardSubSingleItem != null && this@ServiceBavarianDetailsListAdapter.dashboardMicrositeItem != null) {
                this.webView.webViewClient = CustomWebViewClient(this@ServiceBavarianDetailsListAdapter.activity, this.webView, this@ServiceBavarianDetailsListAdapter.dashboardItem, this@ServiceBavarianDetailsListAdapter.dashboardSubSingleItem, this@ServiceBavarianDetailsListAdapter.dashboardMicrositeItem)
            } else {
                this.webView.webViewClient = CustomWebViewClient(this@ServiceBavarianDetailsListAdapter.activity, this.webView, this@ServiceBavarianDetailsListAdapter.dashboardItem)
            }
            // A chrome client bound to the activity is attached so the page's browser-level events
            // (dialogs, progress, new windows) have a handler.
            this.webView.webChromeClient = CustomWebChromeClient(this@ServiceBavarianDetailsListAdapter.activity)

            // A fully transparent background lets the row's own background show behind the HTML
            // instead of the WebView's default white.
            this.webView.setBackgroundColor(0x00000000)
        }
    }


    /**
     * Holder for an organisation with up to six child addresses; each address has its own text
     * view and map pin so the binder can show or hide them pair by pair. All views are looked up
     * once in init and kept as fields.
     */
    inner class OrganisationItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var topConstraintLayout: ConstraintLayout
        var organisationTitleTextView: TextView
        var organisationAddressOneTextView: TextView
        var organisationAddressTwoTextView: TextView
        var organisationAddressThreeTextView: TextView
        var organisationAddressFourTextView: TextView
        var organisationAddressFiveTextView: TextView
        var organisationAddressSixTextView: TextView
        var mapPinOneImageView: ImageView
        var mapPinTwoImageView: ImageView
        var mapPinThreeImageView: ImageView
        var mapPinFourImageView: ImageView
        var mapPinFiveImageView: ImageView
        var mapPinSixImageView: ImageView
        var arrowIconImageView: ImageView

        init {
            this.topConstraintLayout = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_constrain_layout)
            this.organisationTitleTextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_name_textView)
            this.organisationAddressOneTextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_one_textView)
            this.organisationAddressTwoTextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_two_textView)
            this.organisationAddressThreeTextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_three_textView)
            this.organisationAddressFourTextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_four_textView)
            this.organisationAddressFiveTextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_five_textView)
            this.organisationAddressSixTextView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_address_six_textView)
            this.mapPinOneImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_imageView)
            this.mapPinTwoImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_two_imageView)
            this.mapPinThreeImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_three_imageView)
            this.mapPinFourImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_four_imageView)
            this.mapPinFiveImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_five_imageView)
            this.mapPinSixImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_map_pin_six_imageView)
            this.arrowIconImageView = itemView.findViewById(R.id.organisation_bavaria_children_addresses_item_arrow_icon_image)

        }

    }


    /**
     * Inflates the layout for a view type and wraps it in the matching holder. Several types share
     * a layout or a holder class, which decides how onBindViewHolder later treats them, since that
     * method branches on the holder's class and not on the type code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View

        if (viewType == this.TYPE_TOP_HEADER) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.service_details_item_top_header, parent, false)
            return ServiceDetailsTopHeaderViewHolder(view)
        } else if (viewType == this.TYPE_COLLAPSE) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.service_details_item_expand, parent, false)
            return ServiceDetailsExpandedViewHolder(view)
        } else if (viewType == this.TYPE_FOOTER_LINE) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.bottom_footer_line_separation, parent, false)
            return FooterLineViewHolder(view)
        } else if (viewType == this.TYPE_HEADER_TITLE) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.service_details_title_header_item, parent, false)
            return ServiceDetailsTitleViewHolder(view)
        } else if (viewType == this.TYPE_REQUIRED_DOCUMENTS) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.services_bavaria_details_documents_item, parent, false)
            return DocumentsViewHolder(view)
        } else if (viewType == this.TYPE_LEGAL_BASIS) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.services_bavaria_details_legal_basis_item, parent, false)
            return LegalBasisViewHolder(view)
        } else if (viewType == this.TYPE_PROCESS) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.services_bavaria_details_process_item, parent, false)
            return ProcessItemViewHolder(view)
        } else if (viewType == this.TYPE_FORMULA) {
            // Formula rows reuse the process layout but get their own holder class, so they enter
            // the formula branch of onBindViewHolder, which reads the same view ids as the process
            // branch.
            view = LayoutInflater.from(this.activity).inflate(R.layout.services_bavaria_details_process_item, parent, false)
            return FormulaItemViewHolder(view)
        } else if (viewType == this.TYPE_SUPPLEMENTARY_FORMS) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.services_bavaria_details_supplementary_forms_item, parent, false)
            return FormulaDataItemViewHolder(view)
        } else if (viewType == this.TYPE_FURTHER_LINKS) {
            // Further-links rows are inflated and bound exactly like legal-basis rows, because
            // both produce a LegalBasisViewHolder.
            view = LayoutInflater.from(this.activity).inflate(R.layout.services_bavaria_details_legal_basis_item, parent, false)
            return LegalBasisViewHolder(view)
        } else if (viewType == this.TYPE_RESPONSIBILITY) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.services_bavaria_details_organisation_address_item, parent, false)
            return OrganisationAddressViewHolder(view)
        } else if (viewType == this.TYPE_RELATED_TOPICS) {
            // Related topics and related life situations share the citizen title layout and
            // holder, so both are bound by the same branch.
            view = LayoutInflater.from(this.activity).inflate(R.layout.citizen_title_item, parent, false)
            return ServicesBavariaViewHolder(view)
        } else if (viewType == this.TYPE_RELATED_LIFE_SITUATIONS) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.citizen_title_item, parent, false)
            return ServicesBavariaViewHolder(view)
        } else if (viewType == this.TYPE_CONTACT_PERSON) {
            // Contact persons use the employees adapter's holder class; its bind branch below
            // reads views by id from its view property.
            view = LayoutInflater.from(this.activity).inflate(R.layout.contact_person_item, parent, false)
            return EmployeesBavariaCustomViewHolder(view)
        } else if (viewType == this.TYPE_ORGANISATION) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.organisation_bavaria_children_addresses_item, parent, false)
            return OrganisationItemViewHolder(view)
        } else {
            // Any code not listed above falls back to a collapsible section; getItemViewType
            // already turns unknown values into TYPE_COLLAPSE, so this branch only runs for codes
            // that reach it some other way.
            view = LayoutInflater.from(this.activity).inflate(R.layout.service_details_item_expand, parent, false)
            return ServiceDetailsExpandedViewHolder(view)

        }
    }

    /**
     * Fills one row from the entry at position. Each branch looks up the entry again with !!, so a
     * null slot in the list throws for every row type except a holder class that matches no
     * branch. Every branch sets visibility, margins and alpha explicitly because recycled holders
     * keep whatever a previous row left on them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: ServicesBavariaCollapseBlockObjectModel

        if (holder is ServiceDetailsExpandedViewHolder) {
            // The entry object itself is captured by the click lambdas below, so toggling
            // isExpanded changes the shared model and survives rebinding and scrolling.
            item = this.serviceCollapesBlockObjectModel[position]!!

            val expand = item.isExpanded
            holder.titleTextView.text = item.titleText
            // An expanded section loads its HTML and fades the WebView to full opacity over 500
            // ms; ObjectAnimator.ofFloat with one value animates from the view's current alpha.
            if (expand) {
                holder.webView.loadDataWithBaseURL(null, item.descriptionHtml, "text/html", "UTF-8", null)
                holder.expandLayout.visibility = View.VISIBLE
                val alphaAnimation = ObjectAnimator.ofFloat(holder.webView, "alpha", 1f)
                alphaAnimation.duration = 500
                alphaAnimation.start()
            } else {
                // A collapsed section loads an empty page so a recycled holder never shows the
                // HTML of a previously expanded section while fading out.
                holder.webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)

                val alphaAnimation = ObjectAnimator.ofFloat(holder.webView, "alpha", 0f)
                alphaAnimation.duration = 500
                alphaAnimation.start()

                // The layout is set to GONE right after the fade starts, so the collapsed row
                // loses its height at once and the fade itself is not visible.
                holder.expandLayout.visibility = View.GONE
            }

            // Tapping the row flips the entry's state and requests a rebind. Trace for a collapsed
            // entry: the page is blanked, the arrow is turned towards the open state, isExpanded
            // becomes true, alpha is animated to 1, and notifyItemChanged runs onBindViewHolder
            // again, which now takes the expanded branch and loads descriptionHtml.
            holder.itemView.setOnClickListener {
                // Blanking only when opening makes the new content appear on an empty page instead
                // of over a stale one.
                if (!expand) { // If was not expand, so first close then open
                    holder.webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
                }
                Timber.logMessage("SelectBefore" + item.titleText, "wwww")

                // toggleArrow receives the state the row is about to enter, so it must be called
                // before isExpanded is flipped.
                AnimationsExpand.toggleArrow(holder.imageButtonView, !item.isExpanded)

                item.isExpanded = !item.isExpanded

                val alphaAnimation = ObjectAnimator.ofFloat(holder.webView, "alpha", 1f)
                alphaAnimation.duration = 500
                alphaAnimation.start()
                // The position captured at bind time is used; the rebind triggered here is what
                // actually shows or hides the content.
                notifyItemChanged(position)
            }

            // The arrow button toggles the same flag as a row tap, without the extra blanking or
            // fade; the rebind then applies the new state.
            holder.imageButtonView.setOnClickListener {
                Timber.logMessage("SelectBefore" + item.titleText, "wwww")
                AnimationsExpand.toggleArrow(it, !item.isExpanded)
                item.isExpanded = !item.isExpanded
                notifyItemChanged(position)
            }
        } else if (holder is ServiceDetailsTopHeaderViewHolder) {
            // Top header row: the title is tinted with dashboardItem.tintcolor, which is
            // dereferenced with !!, so this row type also needs a dashboardItem.
            item = this.serviceCollapesBlockObjectModel[position]!!

            val title = holder.view.findViewById<TextView>(R.id.service_details_top_header_title_textView)
            title.text = item.titleText
            title.setTextColor(Color.parseColor(this.dashboardItem!!.tintcolor))

            holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).visibility = View.VISIBLE
            val webSetting = holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).settings
            webSetting?.javaScriptEnabled = true
            val webViewClientSetting = holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).settings
            webViewClientSetting?.javaScriptCanOpenWindowsAutomatically = true

            if (this.dashboardSubSingleItem != null && this.dashboardMicrositeItem != null) {
                holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).webViewClient = CustomWebViewClient(this.activity, holder.view.findViewById(R.id.service_details_top_header_html_webView), this.dashboardItem, this.dashboardSubSingleItem, this.dashboardMicrositeItem)
            } else {
                holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).webViewClient = CustomWebViewClient(this.activity, holder.view.findViewById(R.id.service_details_top_header_html_webView), this.dashboardItem)
            }
            holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).webChromeClient = CustomWebChromeClient(this.activity)

            // The HTML is loaded with a null base URL and UTF-8 encoding on every bind, so the
            // header always shows the current entry's description.
            holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).loadDataWithBaseURL(null, item.descriptionHtml, "text/html", "UTF-8", null)

            holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).setBackgroundColor(0x00000000)
            // A negative bottom margin of 5 dp, converted to pixels by dpsToPixels, pulls the next
            // row up under the WebView's bottom edge.
            val param = holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).layoutParams as ViewGroup.MarginLayoutParams
            param.bottomMargin = helper.dpsToPixels(this.activity, -5)
            holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).layoutParams = param
            holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).requestLayout()
            // Alpha is reset to 1 because a recycled WebView might carry a lower alpha from an
            // earlier animation.
            holder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).alpha = 1f
        } else if (holder is FooterLineViewHolder) {
            // The separator line is forced visible first; the marker strings checked below only
            // change its margins and alpha.
            holder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).visibility = View.VISIBLE
            item = this.serviceCollapesBlockObjectModel[position]!!
            // descriptionHtml doubles as a style marker for separator rows.
            // "CITIZEN_TOP_BORDER_REMOVE" gives 21 dp above and 2 dp below,
            // "CITIZEN_BOTTOM_PADDING_SPACER" gives 3 dp above and 2 dp below with alpha 0, and
            // any other value gives 12 dp above and 2 dp below.
            if (item.descriptionHtml == "CITIZEN_TOP_BORDER_REMOVE") {

                Timber.logMessage("IAmTopHeaderLine", "LineHeader")
                val param = holder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).layoutParams as ViewGroup.MarginLayoutParams
                param.topMargin = helper.dpsToPixels(this.activity, 21)
                param.bottomMargin = helper.dpsToPixels(this.activity, 2)

                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).layoutParams = param
                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).requestLayout()
                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).alpha = 1f
            } else if (item.descriptionHtml == "CITIZEN_BOTTOM_PADDING_SPACER") {
                // this will remove extra space from top header
                val param = holder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).layoutParams as ViewGroup.MarginLayoutParams
                // The spacer variant keeps the line in the layout but sets its alpha to 0, so it
                // takes up space without being seen.
                param.topMargin = helper.dpsToPixels(this.activity, 3)
                param.bottomMargin = helper.dpsToPixels(this.activity, 2)
                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).layoutParams = param
                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).requestLayout()
                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).alpha = 0f
            } else {
                // Default separator: both margins and alpha are set here too, so a holder last
                // used as a spacer becomes visible again.
                val param = holder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).layoutParams as ViewGroup.MarginLayoutParams
                param.topMargin = helper.dpsToPixels(this.activity, 12)
                param.bottomMargin = helper.dpsToPixels(this.activity, 2)

                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).layoutParams = param
                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).requestLayout()
                (holder.view.findViewById(R.id.bottom_footer_separation_line_view) as View).alpha = 1f

            }
        } else if (holder is DocumentsViewHolder) {
            // Required-documents row: the HTML is loaded into a WebView configured on every bind,
            // and touches on it are consumed.
            item = this.serviceCollapesBlockObjectModel[position]!!

            holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).visibility = View.VISIBLE

            val webSetting = holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).settings
            webSetting?.javaScriptEnabled = true
            val webViewClientSetting = holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).settings
            webViewClientSetting?.javaScriptCanOpenWindowsAutomatically = true

            // Both branches build the three-argument client with only the dashboard entity, so
            // here the microsite check does not change which client is used.
            if (this.dashboardMicrositeItem != null) {
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).webViewClient = CustomWebViewClient(this.activity, holder.view.findViewById(R.id.services_bavaria_details_document_items_html_webView), this.dashboardItem)
            } else {
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).webViewClient = CustomWebViewClient(this.activity, holder.view.findViewById(R.id.services_bavaria_details_document_items_html_webView), this.dashboardItem)
            }
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).webChromeClient = CustomWebChromeClient(this.activity)


            holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).loadDataWithBaseURL(null, item.descriptionHtml, "text/html", "UTF-8", null)
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).setBackgroundColor(0x00000000)
            // to disable webView gesture
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).setOnTouchListener { p0, p1 ->
                Timber.logMessage("TimberOut", "hbvurebeiufc")
                // Returning true marks every touch as handled by this listener, so the WebView
                // never receives taps or scroll gestures and the list keeps scrolling.
                true
            }
            val param = holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).layoutParams as ViewGroup.MarginLayoutParams
            // A negative bottom margin of 6 dp pulls the following row up, overlapping the
            // WebView's bottom edge.
            param.bottomMargin = helper.dpsToPixels(this.activity, -6)
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).layoutParams = param
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).requestLayout()
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_document_items_html_webView).alpha = 1f

            // The arrow is tinted only when a dashboardItem exists, yet the colour comes from
            // GlobalApplication.servicesBavariaTintColor, not from the dashboard entity.
            if (this.dashboardItem != null) {
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_document_item_arrow_icon_image)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            // When a microsite entity exists, its backgroundImageNameOnlyDetails is dereferenced
            // with !!, so a null value throws; an empty value only leads to a log message and
            // changes no view.
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        } else if (holder is LegalBasisViewHolder) {
            // Legal-basis and further-links row: a title, an optional regional title and an HTML
            // WebView set up like the documents row.
            item = this.serviceCollapesBlockObjectModel[position]!!

            val title = holder.view.findViewById<TextView>(R.id.services_bavaria_details_legal_basis_items_title_textView)
            title.text = item.titleText
            holder.view.findViewById<TextView>(R.id.services_bavaria_details_legal_basis_items_regional_title_textView).text = item.regionalAdditionTitle
            // The regional title text is always set, but it is shown only when
            // regionalAdditionBool is true; otherwise it is GONE and takes no space.
            if (item.regionalAdditionBool) {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_legal_basis_items_regional_title_textView).visibility = View.VISIBLE
            } else {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_legal_basis_items_regional_title_textView).visibility = View.GONE
            }

            holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).visibility = View.VISIBLE

            val webSetting = holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).settings
            webSetting?.javaScriptEnabled = true
            val webViewClientSetting = holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).settings
            webViewClientSetting?.javaScriptCanOpenWindowsAutomatically = true

            if (this.dashboardMicrositeItem != null) {
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).webViewClient = CustomWebViewClient(this.activity, holder.view.findViewById(R.id.services_bavaria_details_legal_basis_items_html_webView), this.dashboardItem)
            } else {
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).webViewClient = CustomWebViewClient(this.activity, holder.view.findViewById(R.id.services_bavaria_details_legal_basis_items_html_webView), this.dashboardItem)
            }
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).webChromeClient = CustomWebChromeClient(this.activity)


            holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).loadDataWithBaseURL(null, item.descriptionHtml, "text/html", "UTF-8", null)
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).setBackgroundColor(0x00000000)
            // to disable webView gesture
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).setOnTouchListener { p0, p1 ->
                Timber.logMessage("TimberOut", "hbvurebeiufc")
                true
            }
            val param = holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).layoutParams as ViewGroup.MarginLayoutParams
            param.bottomMargin = helper.dpsToPixels(this.activity, -6)
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).layoutParams = param
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).requestLayout()
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_legal_basis_items_html_webView).alpha = 1f

            // With a non-empty detailsUrl the title is made clickable and given a handler that
            // only logs; with an empty one it keeps just its text.
            if (item.detailsUrl.isNotEmpty()) {
                title.isClickable = true
                title.text = item.titleText
                title.setOnClickListener {
                    Timber.logMessage("TimberOut", "titleIstapped")
                }
            } else {
                Timber.logMessage("TimberOut", "urlIsEmpty")
                title.text = item.titleText
            }
            // Same rule as the other rows: the arrow tint depends on dashboardItem being present,
            // but uses the global services tint colour.
            if (this.dashboardItem != null) {
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_legal_basis_item_arrow_icon_image)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        } else if (holder is ProcessItemViewHolder) {
            // Process row: title, optional regional title and a tinted arrow, with no WebView
            // content bound.
            item = this.serviceCollapesBlockObjectModel[position]!!

            val title = holder.view.findViewById<TextView>(R.id.services_bavaria_details_items_title_textView)
            title.text = item.titleText

            holder.view.findViewById<TextView>(R.id.services_bavaria_details_items_regional_title_textView).text = item.regionalAdditionTitle
            if (item.regionalAdditionBool) {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_items_regional_title_textView).visibility = View.VISIBLE
            } else {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_items_regional_title_textView).visibility = View.GONE
            }

            // A missing dashboardItem leaves the arrow with whatever colour filter the recycled
            // view already had.
            if (this.dashboardItem != null) {
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_item_arrow_icon_image)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }

        } else if (holder is FormulaItemViewHolder) {
            // Formula row: bound the same way as the process row and reading the same view ids,
            // since both are inflated from the process layout.
            item = this.serviceCollapesBlockObjectModel[position]!!

            val title = holder.view.findViewById<TextView>(R.id.services_bavaria_details_items_title_textView)
            title.text = item.titleText

            holder.view.findViewById<TextView>(R.id.services_bavaria_details_items_regional_title_textView).text = item.regionalAdditionTitle
            if (item.regionalAdditionBool) {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_items_regional_title_textView).visibility = View.VISIBLE
            } else {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_items_regional_title_textView).visibility = View.GONE
            }
            if (this.dashboardItem != null) {
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_item_arrow_icon_image)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        } else if (holder is FormulaDataItemViewHolder) {
            // Supplementary-forms row: the title is rendered from HTML so it can carry links, and
            // this row's WebView is hidden.
            item = this.serviceCollapesBlockObjectModel[position]!!

            val title = holder.view.findViewById<TextView>(R.id.services_bavaria_details_supplementary_forms_items_title_textView)
            // make urls clickable
            title.movementMethod = LinkMovementMethod.getInstance()

            // Html.fromHtml with flag 0 parses in legacy mode, so block elements such as
            // paragraphs are separated by blank lines.
            title.text = Html.fromHtml(item.titleText, 0)

            // The WebView is always GONE for this type; all content comes from the HTML title.
            holder.view.findViewById<WebView>(R.id.services_bavaria_details_supplementary_forms_items_html_webView).visibility = View.GONE
// When a detailsUrl exists the title is made selectable and its links tappable and tinted.
// textViewHighlight runs before LinkMovementMethod is set again, so links stay tappable after the
// title is made selectable.
if(item.detailsUrl.isNotEmpty()) {
    title.isClickable = true
    title.text = Html.fromHtml(item.titleText, 0)

    textViewHighlight(title)

    title.movementMethod = LinkMovementMethod.getInstance()


    // Link colour comes from the global services tint, so anchors in the form title match the
    // row's arrow.
    title.setLinkTextColor(Color.parseColor(GlobalApplication.servicesBavariaTintColor))
    title.setOnClickListener {
        Timber.logMessage("TimberOut", "titleIstapped")
    }
}
else{
    Timber.logMessage("TimberOut", "urlIsEmpty")
    title.text = Html.fromHtml(item.titleText, 0)
}

            // The arrow for this row is tinted with the same global colour whenever a
            // dashboardItem is present.
            if (this.dashboardItem != null) {
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_supplementary_forms_item_arrow_icon_image)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        } else if (holder is OrganisationAddressViewHolder) {
            // Organisation address row: each part (name, address, telephone, fax) is shown only
            // when its text is non-empty, and the matching icon is shown or hidden with it.
            item = this.serviceCollapesBlockObjectModel[position]!!
            if (item.titleText.isEmpty()) {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_name_textView).visibility = View.GONE
            } else {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_name_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_name_textView).text = item.titleText
            }
            // An empty organisationCompleteAddress hides both the address text and its map pin, so
            // no icon is left without a label.
            if (item.organisationCompleteAddress.isEmpty()) {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_address_one_textView).visibility = View.GONE
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_map_pin_imageView).visibility = View.GONE
            } else {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_address_one_textView).visibility = View.VISIBLE

                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_address_one_textView).text = item.organisationCompleteAddress
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_map_pin_imageView).visibility = View.VISIBLE
            }
            if (item.organisationAddressTelephone.isEmpty()) {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_telephone_textView).visibility = View.GONE
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_telephone_imageView).visibility = View.GONE
            } else {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_telephone_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_telephone_textView).text = item.organisationAddressTelephone
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_telephone_imageView).visibility = View.VISIBLE
            }
            if (item.organisationAddressFax.isEmpty()) {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_fax_textView).visibility = View.GONE
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_fax_imageView).visibility = View.GONE
            } else {
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_fax_textView).visibility = View.VISIBLE
                holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_fax_textView).text = item.organisationAddressFax
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_fax_imageView).visibility = View.VISIBLE
            }

            // Name, address and fax become selectable text; the telephone view is left out because
            // it carries its own click handler.
            textViewHighlight(holder.view.findViewById(R.id.services_bavaria_details_organisation_address_item_name_textView))
            textViewHighlight(holder.view.findViewById(R.id.services_bavaria_details_organisation_address_item_address_one_textView))
            textViewHighlight(holder.view.findViewById(R.id.services_bavaria_details_organisation_address_item_fax_textView))

            holder.view.findViewById<TextView>(R.id.services_bavaria_details_organisation_address_item_telephone_textView).setOnClickListener {
                // Passes the position, the action key "EMPLOYEE_PHONE" and the telephone text to
                // the listener, which must already be set through setClickItem or this tap throws.
                this.clickListen!!.onItemClickDash(position, "EMPLOYEE_PHONE", item.organisationAddressTelephone)
            }

            // organisationAddressWebViewHidden decides whether the HTML block is shown; when
            // hidden, the WebView is GONE and nothing is loaded into it.
            if (item.organisationAddressWebViewHidden) {
                Timber.logMessage("OpeningTimes", "EmptyNoContent")
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).visibility = View.GONE
            } else {
                Timber.logMessage("OpeningTimes", "Content:")
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).visibility = View.VISIBLE

                val webSetting = holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).settings
                webSetting?.javaScriptEnabled = true
                val webViewClientSetting = holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).settings
                webViewClientSetting?.javaScriptCanOpenWindowsAutomatically = true
                // As in the other rows, both branches create the three-argument client with only
                // the dashboard entity.
                if (this.dashboardMicrositeItem != null) {
                    holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).webViewClient = CustomWebViewClient(this.activity, holder.view.findViewById(R.id.services_bavaria_details_organisation_address_item_html_webView), this.dashboardItem)
                } else {
                    holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).webViewClient = CustomWebViewClient(this.activity, holder.view.findViewById(R.id.services_bavaria_details_organisation_address_item_html_webView), this.dashboardItem)
                }
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).webChromeClient = CustomWebChromeClient(this.activity)

                holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).loadDataWithBaseURL(null, item.descriptionHtml, "text/html", "UTF-8", null)
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).setBackgroundColor(0x00000000)

                // The margin params are read and assigned back unchanged, so this WebView keeps
                // the margins from its layout, unlike the documents and legal-basis rows.
                val param = holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).layoutParams as ViewGroup.MarginLayoutParams

                holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).layoutParams = param
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).requestLayout()
                holder.view.findViewById<WebView>(R.id.services_bavaria_details_organisation_address_item_html_webView).alpha = 1f
            }

            // All four icons (map pin, telephone, fax, arrow) get the global tint, but only when a
            // dashboardItem is present.
            if (this.dashboardItem != null) {
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_map_pin_imageView)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_telephone_imageView)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_fax_imageView)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_arrow_icon_image)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }

            // The arrow is visible only when the entry has a detailsUrl.
            if (item.detailsUrl.isEmpty()) {
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_arrow_icon_image).visibility = View.GONE
            } else {
                holder.view.findViewById<ImageView>(R.id.services_bavaria_details_organisation_address_item_arrow_icon_image).visibility = View.VISIBLE
            }

        } else if (holder is ServicesBavariaViewHolder) {
            // Related-topics and related-life-situations rows: only the title and the arrow tint
            // are set.
            item = this.serviceCollapesBlockObjectModel[position]!!

            holder.view.findViewById<TextView>(R.id.citizen_items_title_textView).visibility = View.VISIBLE

            val title = holder.view.findViewById<TextView>(R.id.citizen_items_title_textView)
            title.text = item.titleText

            if (this.dashboardItem != null) {
                holder.view.findViewById<ImageView>(R.id.citizen_item_arrow_icon_image)
                        .setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "${'$'}${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        } else if (holder is ServiceDetailsTitleViewHolder) {
            // Section title row: the title text is coloured with the dashboard's own tintcolor
            // rather than the global services tint.
            item = this.serviceCollapesBlockObjectModel[position]!!

            holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).visibility = View.VISIBLE

            val title = holder.view.findViewById<TextView>(R.id.services_items_title_header_textView)
            title.text = item.titleText

            if (this.dashboardItem != null) {
                // The text colour is set only when dashboardItem is present; otherwise a recycled
                // title keeps its previous colour.
                holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).setTextColor(Color.parseColor(this.dashboardItem!!.tintcolor))
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        } else if (holder is EmployeesBavariaCustomViewHolder) {
            // Contact-person row: name and function text, then a portrait chosen from the image
            // URL or, without a URL, from contactModuleSaturation.
            item = this.serviceCollapesBlockObjectModel[position]!!

            val titleNameTxt = holder.view.findViewById<TextView>(R.id.contact_person_item_name_textView)
            val titleDetailTxt = holder.view.findViewById<TextView>(R.id.contact_person_item_details_textView)
            val imageViewC = holder.view.findViewById<ImageView>(R.id.contact_person_item_profile_imageView)
            val arrowImageViewC = holder.view.findViewById<ImageView>(R.id.contact_person_item_arrow_icon_image)

            titleNameTxt.text = item.contactModuleFullName
            titleDetailTxt.text = item.contactModuleFunction

            // The portrait choice is: a non-empty URL is loaded remotely; otherwise
            // contactModuleSaturation equal to the man string gives the man icon, equal to the
            // woman string gives the woman icon, and any other value gives the generic profile
            // icon.
            val imgSaturation = item.contactModuleSaturation
            val contactImgUrl = item.contactModuleImageUrl
            // Every branch sets the 5 dp bottom margin and its own padding because a recycled
            // image view may carry the padding of the other case.
            if (contactImgUrl.isNotEmpty()) {
                val param = imageViewC.layoutParams as ViewGroup.MarginLayoutParams
                param.bottomMargin = helper.dpsToPixels(this.activity, 5)
                // setPadding takes pixels, so the remote photo gets 5 px on the left, right and
                // bottom, while the fallback icons further down get 30 px, which makes them appear
                // smaller.
                imageViewC.setPadding(5, 0, 5, 5)
                imageViewC.layoutParams = param
                imageViewC.requestLayout()

                // Glide loads the URL into a circular crop with the default profile icon as
                // placeholder and on error; memory caching is skipped and the disk cache strategy
                // is NONE, so each bind downloads the image again.
                Glide.with(activity)
                        .load(contactImgUrl)
                        .placeholder(R.drawable.ic_profile_default)
                        .error(R.drawable.ic_profile_default)
                        .transform(CircleCrop())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageViewC)
            } else {
                // Exact string comparison against the config values, so a value differing only in
                // case or whitespace falls through to the generic icon.
                if (imgSaturation == config.genderBavariaManString) {
                    val param = imageViewC.layoutParams as ViewGroup.MarginLayoutParams
                    param.bottomMargin = helper.dpsToPixels(this.activity, 5)
                    imageViewC.setPadding(30, 0, 30, 30)
                    imageViewC.layoutParams = param
                    imageViewC.requestLayout()

                    imageViewC.setImageResource(R.drawable.ic_man_default)
                } else if (imgSaturation == config.genderBavariaWomanString) {
                    val param = imageViewC.layoutParams as ViewGroup.MarginLayoutParams
                    param.bottomMargin = helper.dpsToPixels(this.activity, 5)
                    imageViewC.setPadding(30, 0, 30, 30)
                    imageViewC.layoutParams = param
                    imageViewC.requestLayout()

                    imageViewC.setImageResource(R.drawable.ic_woman_default)
                } else {
                    // The generic branch applies the same 30 px padding as the gendered icons so
                    // all fallbacks have the same size.
                    val param = imageViewC.layoutParams as ViewGroup.MarginLayoutParams
                    param.bottomMargin = helper.dpsToPixels(this.activity, 5)
                    imageViewC.setPadding(30, 0, 30, 30)
                    imageViewC.layoutParams = param
                    imageViewC.requestLayout()
                    imageViewC.setImageResource(R.drawable.ic_profile_default)
                }
            }
            // The contact arrow uses the dashboard's own tintcolor, not the global services tint.
            if (this.dashboardItem != null) {
                arrowImageViewC.setColorFilter(Color.parseColor(this.dashboardItem!!.tintcolor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }

        } else if (holder is OrganisationItemViewHolder) {
            // Organisation row with child addresses: horizontal margins of leftRightPadFetch (19
            // dp) are applied on each bind, then each of the six address slots is filled or
            // hidden.
            item = this.serviceCollapesBlockObjectModel[position]!!

            // The margins are set on the top constraint layout, so the whole card, arrow included,
            // is inset from both sides.
            val param = holder.topConstraintLayout.layoutParams as ViewGroup.MarginLayoutParams
            param.leftMargin = helper.dpsToPixels(this.activity, this.leftRightPadFetch)
            param.rightMargin = helper.dpsToPixels(this.activity, this.leftRightPadFetch)
            holder.topConstraintLayout.layoutParams = param
            holder.topConstraintLayout.requestLayout()

            holder.arrowIconImageView.visibility = View.VISIBLE

            holder.organisationTitleTextView.text = item.titleText

            // Each slot follows the same rule: non-empty text shows the text view and its map pin,
            // empty text hides both. For example, an entry with only addresses one and two filled
            // shows two lines and two pins, and slots three to six collapse to GONE.
            if (item.organisationChildAddressOne.isNotEmpty()) {
                holder.organisationAddressOneTextView.visibility = View.VISIBLE
                holder.organisationAddressOneTextView.text = item.organisationChildAddressOne
                holder.mapPinOneImageView.visibility = View.VISIBLE
            } else {
                // The text is cleared as well as hidden, so a recycled holder keeps no address
                // from an earlier organisation.
                holder.organisationAddressOneTextView.text = ""
                holder.organisationAddressOneTextView.visibility = View.GONE
                holder.mapPinOneImageView.visibility = View.GONE
            }
            if (item.organisationChildAddressTwo.isNotEmpty()) {
                holder.organisationAddressTwoTextView.visibility = View.VISIBLE
                holder.organisationAddressTwoTextView.text = item.organisationChildAddressTwo
                holder.mapPinTwoImageView.visibility = View.VISIBLE
            } else {
                holder.organisationAddressTwoTextView.text = ""
                holder.organisationAddressTwoTextView.visibility = View.GONE
                holder.mapPinTwoImageView.visibility = View.GONE
            }

            if (item.organisationChildAddressThree.isNotEmpty()) {
                holder.organisationAddressThreeTextView.visibility = View.VISIBLE
                holder.organisationAddressThreeTextView.text = item.organisationChildAddressThree
                holder.mapPinThreeImageView.visibility = View.VISIBLE
            } else {
                holder.organisationAddressThreeTextView.text = ""
                holder.organisationAddressThreeTextView.visibility = View.GONE
                holder.mapPinThreeImageView.visibility = View.GONE
            }

            if (item.organisationChildAddressFour.isNotEmpty()) {
                holder.organisationAddressFourTextView.visibility = View.VISIBLE
                holder.organisationAddressFourTextView.text = item.organisationChildAddressFour
                holder.mapPinFourImageView.visibility = View.VISIBLE
            } else {
                holder.organisationAddressFourTextView.text = ""
                holder.organisationAddressFourTextView.visibility = View.GONE
                holder.mapPinFourImageView.visibility = View.GONE
            }

            if (item.organisationChildAddressFive.isNotEmpty()) {
                holder.organisationAddressFiveTextView.visibility = View.VISIBLE
                holder.organisationAddressFiveTextView.text = item.organisationChildAddressFive
                holder.mapPinFiveImageView.visibility = View.VISIBLE
            } else {
                holder.organisationAddressFiveTextView.text = ""
                holder.organisationAddressFiveTextView.visibility = View.GONE
                holder.mapPinFiveImageView.visibility = View.GONE
            }

            if (item.organisationChildAddressSix.isNotEmpty()) {
                holder.organisationAddressSixTextView.visibility = View.VISIBLE
                holder.organisationAddressSixTextView.text = item.organisationChildAddressSix
                holder.mapPinSixImageView.visibility = View.VISIBLE
            } else {
                holder.organisationAddressSixTextView.text = ""
                holder.organisationAddressSixTextView.visibility = View.GONE
                holder.mapPinSixImageView.visibility = View.GONE
            }

            // All six pins and the arrow get the global tint even when their slot is hidden, so
            // they are already coloured if a later bind shows them.
            if (this.dashboardItem != null) {
                holder.arrowIconImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)

                holder.mapPinOneImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinTwoImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinThreeImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinFourImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinFiveImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
                holder.mapPinSixImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
            // The microsite block here matches the other rows, except that its log message uses a
            // different tag.
            if (this.dashboardMicrositeItem != null) {
                this.dashboardMicrositeItem = this.dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")

                if (this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || this.dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check\n ${this.javaClass.name}")
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        }
    }

    /**
     * Maps an entry's viewType to the code used for inflation. Codes 0 to 15 map to themselves;
     * anything else, for example 42, becomes TYPE_COLLAPSE (1), so the row is built as a
     * collapsible section. The entry is dereferenced with !!, so a null slot throws here.
     */
    override fun getItemViewType(position: Int): Int {
        val item = this.serviceCollapesBlockObjectModel[position]!!
        return when (item.viewType) {
            this.TYPE_TOP_HEADER -> this.TYPE_TOP_HEADER
            this.TYPE_COLLAPSE -> this.TYPE_COLLAPSE
            this.TYPE_FOOTER_LINE -> this.TYPE_FOOTER_LINE
            this.TYPE_HEADER_TITLE -> this.TYPE_HEADER_TITLE
            this.TYPE_REQUIRED_DOCUMENTS -> this.TYPE_REQUIRED_DOCUMENTS
            this.TYPE_LEGAL_BASIS -> this.TYPE_LEGAL_BASIS
            this.TYPE_PROCESS -> this.TYPE_PROCESS
            this.TYPE_FORMULA -> this.TYPE_FORMULA
            this.TYPE_SUPPLEMENTARY_FORMS -> this.TYPE_SUPPLEMENTARY_FORMS
            this.TYPE_FURTHER_LINKS -> this.TYPE_FURTHER_LINKS
            this.TYPE_RESPONSIBILITY -> this.TYPE_RESPONSIBILITY
            this.TYPE_RELATED_TOPICS -> this.TYPE_RELATED_TOPICS
            this.TYPE_RELATED_LIFE_SITUATIONS -> this.TYPE_RELATED_LIFE_SITUATIONS
            this.TYPE_CONTACT_PERSON -> this.TYPE_CONTACT_PERSON
            this.TYPE_ORGANISATION -> this.TYPE_ORGANISATION
            else -> this.TYPE_COLLAPSE
        }
    }

    /**
     * The row count is the size of the list given at construction; nulls count as rows.
     */
    override fun getItemCount(): Int {
        return this.serviceCollapesBlockObjectModel.size
    }

    /**
     * The id equals the position, so a row's id changes whenever entries before it are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Makes a text view selectable with the app's highlight colour for the selection and its
     * handles, hides the cursor and clears the background to transparent.
     */
    private fun textViewHighlight(textViewCustom: TextView) {
        // Making the text selectable changes how the view handles touches, which is why callers
        // that need tappable links set LinkMovementMethod again afterwards.
        textViewCustom.setTextIsSelectable(true)
        textViewCustom.highlightColor = ContextCompat.getColor(this.activity, R.color.colorHighlighted)
        textViewCustom.isCursorVisible = false
        textViewCustom.setBackgroundColor(Color.TRANSPARENT)
        // setHandlesColor is an extension from the helper package; it receives the colour resource
        // value for the selection handles.
        textViewCustom.setHandlesColor(ContextCompat.getColor(this.activity, R.color.colorHighlightedBubbles))
    }

    /**
     * Wipes browsing data for the given WebView and for the app as a whole. The cookie, web
     * storage and database steps are not limited to this WebView: CookieManager and WebStorage are
     * process-wide singletons, so every WebView in the app loses its cookies and storage.
     */
    private fun clearWebViewCache(context: Context, webView: WebView) {
        Timber.logMessage("clearWwwwebVieache", "Callwececewpp")
        // Loading an empty page first stops the current content before its caches are cleared.
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
        webView.clearCache(true)
        // A null callback means the caller is not told when the asynchronous cookie removal
        // finishes.
        CookieManager.getInstance().removeAllCookies(null)
        webView.clearFormData()
        webView.clearHistory()
        // deleteAllData removes data stored by the Web Storage APIs, such as localStorage, for all
        // origins.
        WebStorage.getInstance().deleteAllData()
        // deleteDatabase returns false without throwing when a database of that name does not
        // exist, so both calls are harmless on a fresh install.
        context.deleteDatabase("webview.db")
        context.deleteDatabase("webviewCache.db")
    }

    /**
     * Animates a view's height from its current measured height to targetHeight over duration
     * milliseconds, making it visible first. For example, a view at 0 px with targetHeight 300 and
     * duration 250 grows through intermediate heights to 300 px in 250 ms, moving fastest at the
     * start.
     */
    fun expand(v: View, duration: Int, targetHeight: Int) {
        // The start value is read before the view is made visible; a view that was GONE and never
        // laid out reports 0, so the animation starts from zero height.
        val prevHeight = v.height
        v.visibility = View.VISIBLE
        // ofInt produces integer pixel heights, matching the type of layoutParams.height set on
        // each frame.
        val valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight)
        // Each animation frame writes the height into the existing layout params and requests a
        // layout, so the view's height ends fixed at targetHeight and no longer wraps its content.
        valueAnimator.addUpdateListener { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }
        // DecelerateInterpolator makes the growth fast at first and slow near the end.
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.duration = duration.toLong()
        valueAnimator.start()
    }

    /**
     * Turns the arrow and expands or collapses the layout through AnimationsExpand according to
     * isExpanded, then returns that same flag so a caller can store it in a single expression.
     */
    private fun toggleLayout(isExpanded: Boolean, v: View, layoutExpand: LinearLayout): Boolean {
        AnimationsExpand.toggleArrow(v, isExpanded)
        if (isExpanded) {
            AnimationsExpand.expand(layoutExpand)
        } else {
            AnimationsExpand.collapses(layoutExpand)
        }
        // The return value is the input unchanged; the method itself keeps no state.
        return isExpanded
    }
}
