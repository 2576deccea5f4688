/*
 * Turns a flat list of ServiceCollapseBlockObjectModel rows into RecyclerView rows.
 * getItemViewType hands each row's viewType to onCreateViewHolder, which picks the layout and
 * holder class. onBindViewHolder then fills the views by holder type, tinting with
 * GlobalApplication.servicesTintColor. Collapsible rows keep their open state in the shared row
 * model; a tap flips that flag and rebinds the row, so the bind code alone decides what is shown.
 * WebView rows get their clients once, when the holder is created, through webViewSetup.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter

import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.animation.AnimationsExpand
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * Shows one service as a flat list of rows: name and preamble, section titles, forms and processes,
 * the collapsible HTML blocks, circumstances, contact persons and organisation units. Each row's
 * viewType picks its layout; the rows are tinted with the services colour.
 */
class ServiceDetailsListAdapter(
    recyclerView: RecyclerView,
    private var activity: Activity,
    private val serviceCollapesBlockObjectModel: List<ServiceCollapseBlockObjectModel>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These must equal the viewType values ServiceDetailsMainActivity stores in the rows.
     */
    val TYPE_TOP_HEADER = 0
    /**
     * onCreateViewHolder has no branch of its own for this value; it reaches the else branch,
     * which also catches any viewType not listed here, so all of them get the expandable layout.
     */
    val TYPE_COLLAPSE = 1
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_CIRCUMSTANCES = 4
    val TYPE_CONTACT_PERSON = 5
    val TYPE_ORGANISATION = 6
    val TYPE_FORMULA = 7
    val TYPE_PROCESS = 8

    /**
     * Supplies the salutation strings that choose the default contact picture.
     */
    private val config = AppConfig()
    /**
     * Only used to turn the footer margins from dp into pixels.
     */
    private val helper = HelperDate()

    override fun getItemCount(): Int {
        return serviceCollapesBlockObjectModel.size
    }

    /**
     * The row model carries its own type, so order and mix of rows are set entirely by whoever
     * builds the list.
     */
    override fun getItemViewType(position: Int): Int {
        return serviceCollapesBlockObjectModel[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return when (viewType) {
            TYPE_TOP_HEADER -> TopHeaderViewHolder(inflater.inflate(R.layout.service_details_item_top_header, parent, false))
            TYPE_FOOTER_LINE -> FooterLineViewHolder(inflater.inflate(R.layout.bottom_footer_line_separation, parent, false))
            TYPE_HEADER_TITLE -> TitleViewHolder(inflater.inflate(R.layout.service_details_title_header_item, parent, false))
            TYPE_CIRCUMSTANCES -> CircumstancesViewHolder(inflater.inflate(R.layout.circumstances_details_inner_item, parent, false))
            TYPE_CONTACT_PERSON -> ContactPersonViewHolder(inflater.inflate(R.layout.contact_person_item, parent, false))
            TYPE_ORGANISATION -> OrganisationViewHolder(inflater.inflate(R.layout.organisation_service_item, parent, false))
            // Forms and processes share one layout and holder; only the viewType value tells them
            // apart.
            TYPE_FORMULA, TYPE_PROCESS -> LinkViewHolder(inflater.inflate(R.layout.formula_service_item, parent, false))
            else -> ExpandedViewHolder(inflater.inflate(R.layout.service_details_item_expand, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = serviceCollapesBlockObjectModel[position]
        // Parsed again on every bind; Color.parseColor throws IllegalArgumentException if the
        // stored colour string cannot be parsed.
        val tint = Color.parseColor(GlobalApplication.servicesTintColor)
        // Dispatch goes by holder class, not viewType, so TYPE_FORMULA and TYPE_PROCESS rows both
        // land in the LinkViewHolder branch.
        when (holder) {
            is TopHeaderViewHolder -> {
                holder.titleTextView.text = item.titleText
                holder.titleTextView.setTextColor(tint)
                // A null base URL means the HTML is loaded as inline data.
                holder.webView.loadDataWithBaseURL(null, item.descriptionHtml, "text/html", "UTF-8", null)
            }
            is ExpandedViewHolder -> {
                holder.titleTextView.text = item.titleText
                // The open state lives on the row model, so it survives recycling.
                if (item.isExpanded) {
                    holder.webView.loadDataWithBaseURL(null, item.descriptionHtml, "text/html", "UTF-8", null)
                    holder.expandLayout.visibility = View.VISIBLE
                    ObjectAnimator.ofFloat(holder.webView, "alpha", 1f).setDuration(500).start()
                } else {
                    // Loading empty HTML on collapse keeps a recycled WebView from still holding
                    // the HTML of the row it showed before.
                    holder.webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
                    holder.expandLayout.visibility = View.GONE
                }
                // Set directly, without animation, so a recycled arrow matches the row's state at
                // once.
                holder.imageButtonView.rotation = if (item.isExpanded) 180f else 0f
                // Example: a collapsed row is tapped; the arrow animates to 180, isExpanded
                // becomes true, and the rebind loads the HTML and shows the body.
                // bindingAdapterPosition is read at tap time, so a row that has moved since
                // binding still refreshes the right position.
                val toggle = View.OnClickListener {
                    AnimationsExpand.toggleArrow(holder.imageButtonView, !item.isExpanded)
                    item.isExpanded = !item.isExpanded
                    notifyItemChanged(holder.bindingAdapterPosition)
                }
                // The whole row and the arrow button share one handler, so either one toggles.
                holder.itemView.setOnClickListener(toggle)
                holder.imageButtonView.setOnClickListener(toggle)
            }
            is FooterLineViewHolder -> {
                // The marker in descriptionHtml turns the line into an invisible spacer.
                val lineView = holder.view.findViewById<View>(R.id.bottom_footer_separation_line_view)
                val params = lineView.layoutParams as ViewGroup.MarginLayoutParams
                // Both branches set the margin and the alpha on every bind, so a recycled spacer
                // turns back into a visible line. Example: marker rows get a 3 dp top margin and
                // alpha 0; all others get 12 dp and alpha 1.
                params.topMargin = helper.dpsToPixels(activity, if (item.descriptionHtml == "CITIZEN_BOTTOM_PADDING_SPACER") 3 else 12)
                params.bottomMargin = helper.dpsToPixels(activity, 2)
                // Assigning the params back makes the view apply the changed margins.
                lineView.layoutParams = params
                lineView.alpha = if (item.descriptionHtml == "CITIZEN_BOTTOM_PADDING_SPACER") 0f else 1f
            }
            is TitleViewHolder -> {
                holder.titleTextView.text = item.titleText
                holder.titleTextView.setTextColor(tint)
            }
            is CircumstancesViewHolder -> {
                holder.titleTextView.text = item.titleText
                holder.arrowImageView.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
            }
            is LinkViewHolder -> {
                holder.titleTextView.text = item.titleText
                holder.arrowImageView.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
            }
            is ContactPersonViewHolder -> {
                // Shown as "last, first"; with both names empty the row reads ", ".
                holder.nameTextView.text = item.contactModuleLastName + ", " + item.contactModuleFirstName
                holder.detailsTextView.text = item.contactModuleposition
                holder.arrowImageView.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
                // titleText holds the salutation; without a photo it picks the default picture.
                Glide.with(activity).clear(holder.profileImageView)
                if (item.contactModuleImageUrl.isNotEmpty()) {
                    // Memory and disk caches are both skipped, so each bind fetches the photo
                    // again; the default picture covers the wait and any failed load.
                    Glide.with(activity).load(item.contactModuleImageUrl)
                        .placeholder(R.drawable.ic_profile_default).error(R.drawable.ic_profile_default)
                        .transform(CircleCrop()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.profileImageView)
                } else if (item.titleText == config.genderManString) {
                    holder.profileImageView.setImageResource(R.drawable.ic_man_default)
                } else if (item.titleText == config.genderWomanString) {
                    holder.profileImageView.setImageResource(R.drawable.ic_woman_default)
                } else {
                    holder.profileImageView.setImageResource(R.drawable.ic_profile_default)
                }
            }
            is OrganisationViewHolder -> {
                holder.nameTextView.text = item.titleText
                // The address views hide only when all four parts are empty. With only a postal
                // code such as 12345, the place line reads "12345 " and the street line a single
                // space.
                val noAddress = item.organisationModuleStreet.isEmpty() && item.organisationModuleHouseNumber.isEmpty() &&
                        item.organisationModulePost.isEmpty() && item.organisationModulePlace.isEmpty()
                holder.streetTextView.text = item.organisationModuleStreet + " " + item.organisationModuleHouseNumber
                holder.placeTextView.text = item.organisationModulePost + " " + item.organisationModulePlace
                holder.streetTextView.visibility = if (noAddress) View.GONE else View.VISIBLE
                holder.placeTextView.visibility = if (noAddress) View.GONE else View.VISIBLE
                holder.mapPinImageView.visibility = if (noAddress) View.GONE else View.VISIBLE
                // The pin is tinted even when it is hidden, so it is already coloured if a later
                // bind shows it.
                holder.mapPinImageView.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
                holder.arrowImageView.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Sets up a WebView for HTML rows: links inside go through CustomWebViewClient, which opens
     * service and circumstance links in the app.
     */
    private fun webViewSetup(webView: WebView) {
        // JavaScript is turned on for every HTML row of this adapter.
        webView.settings.javaScriptEnabled = true
        // The client gets the sub-module and microsite context only when both are set; otherwise
        // it gets just dashboardItem, which may be null.
        if (dashboardSubSingleItem != null && dashboardMicrositeItem != null) {
            webView.webViewClient = CustomWebViewClient(activity, webView, dashboardItem, dashboardSubSingleItem, dashboardMicrositeItem)
        } else {
            webView.webViewClient = CustomWebViewClient(activity, webView, dashboardItem)
        }
        // A transparent background lets the row layout show through the HTML.
        webView.webChromeClient = CustomWebChromeClient(activity)
        webView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Declared inner so its init can call the adapter's webViewSetup; the WebView is set up once
     * per holder, not on each bind.
     */
    inner class TopHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.service_details_top_header_title_textView)
        val webView: WebView = itemView.findViewById(R.id.service_details_top_header_html_webView)

        init {
            webViewSetup(webView)
        }
    }

    inner class ExpandedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.service_details_expand_title_textView)
        val imageButtonView: ImageButton = itemView.findViewById(R.id.service_details_expand_viewMoreBtn)
        val expandLayout: LinearLayout = itemView.findViewById(R.id.service_details_expand_layoutExpand)
        val webView: WebView = itemView.findViewById(R.id.service_details_expand_html_webView)

        init {
            // The tint is applied only here, at creation, and the bind never resets it, so a later
            // change of servicesTintColor does not reach title or arrow of holders that already
            // exist.
            titleTextView.setTextColor(Color.parseColor(GlobalApplication.servicesTintColor))
            // SRC_IN colours the button's image in the tint wherever it is drawn, while the other
            // rows use SRC_ATOP on their icons.
            imageButtonView.setColorFilter(Color.parseColor(GlobalApplication.servicesTintColor), PorterDuff.Mode.SRC_IN)
            webViewSetup(webView)
        }
    }

    /**
     * The simple holders are nested rather than inner, as they need nothing from the adapter.
     */
    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.services_items_title_header_textView)
    }

    class CircumstancesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.circumstances_details_inner_item_title_textView)
        val arrowImageView: ImageView = itemView.findViewById(R.id.circumstances_details_inner_item_arrow_icon_image)
    }

    class LinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.formula_service_item_title_textView)
        val arrowImageView: ImageView = itemView.findViewById(R.id.formula_service_item_arrow_icon_image)
    }

    class ContactPersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImageView: ImageView = itemView.findViewById(R.id.contact_person_item_profile_imageView)
        val nameTextView: TextView = itemView.findViewById(R.id.contact_person_item_name_textView)
        val detailsTextView: TextView = itemView.findViewById(R.id.contact_person_item_details_textView)
        val arrowImageView: ImageView = itemView.findViewById(R.id.contact_person_item_arrow_icon_image)
    }

    class OrganisationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.organisation_item_name_textView)
        val streetTextView: TextView = itemView.findViewById(R.id.organisation_item_details_street_textView)
        val placeTextView: TextView = itemView.findViewById(R.id.organisation_item_details_place_textView)
        val mapPinImageView: ImageView = itemView.findViewById(R.id.organisation_item_map_pin_imageView)
        val arrowImageView: ImageView = itemView.findViewById(R.id.organisation_item_arrow_icon_image)
    }
}
