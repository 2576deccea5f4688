/*
 * Builds every row of one employee screen from EmployeeBlockObjectModel entries. Each entry's
 * viewType picks both the layout in onCreateViewHolder and the branch in onBindViewHolder, and any
 * unknown value falls to the header-title row. All rows share RowViewHolder, so each bind looks
 * its views up by id. The tint is parsed from GlobalApplication.employeeTintColor on every bind.
 * Taps are forwarded as a tag ("EMPLOYEE_PHONE", "EMPLOYEE_EMAIL" or "EMPLOYEE_CONTACT") plus a
 * value, so setClickItem must run before the user can tap.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model.EmployeeBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.IClickItemListen
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * Shows one employee as a flat list of rows: photo, name and position, call and mail buttons, the
 * "add to contacts" button, the info labels, office hours and responsibilities (HTML), then the
 * linked services and organisation units. Taps on the buttons and on the phone number go to the
 * IClickItemListen set with setClickItem.
 */
class EmployeeDetailsListAdapter(recyclerView: RecyclerView,
                                 private var activity: Activity,
                                 private val employeeBlockObjectModel: List<EmployeeBlockObjectModel>,
                                 private var dashboardItem: DashboardEntity? = null,
                                 private var dashboardMicrositeItem: MicrositelayoutEntity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These must equal the viewType values EmployeeDetailsMainActivity stores in the rows.
     */
    val TYPE_TOP_IMAGE = 0
    val TYPE_TITLE_DETAILS = 1
    val TYPE_MAJOR_BUTTON = 2
    val TYPE_CONTACT_BUTTON = 3
    val TYPE_INFORMATION_LABELS = 4
    val TYPE_SPEAKING_WEBVIEW = 5
    val TYPE_RESPONSIBILITIES_WEBVIEW = 6
    /**
     * No branch names TYPE_HEADER_TITLE; it reaches the else layout and the else bind like any
     * unknown type.
     */
    val TYPE_HEADER_TITLE = 7
    val TYPE_SERVICES = 8
    val TYPE_ORGANISATION = 9

    /**
     * Supplies the label text shown for services that have an online process.
     */
    private val mainConfig = MainConfig()
    /**
     * The click lambdas read this when tapped, not when bound, so setting it after binding still
     * works; a tap while it is null throws.
     */
    internal var clickListen: IClickItemListen? = null

    fun setClickItem(iClickListen: IClickItemListen) {
        this.clickListen = iClickListen
    }

    override fun getItemCount(): Int {
        return employeeBlockObjectModel.size
    }

    /**
     * The view type comes straight from the row model, so the order of rows is whatever the caller
     * built.
     */
    override fun getItemViewType(position: Int): Int {
        return employeeBlockObjectModel[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The else branch covers 7 and any value not listed, all with the header-title layout.
        val layout = when (viewType) {
            TYPE_TOP_IMAGE -> R.layout.employee_top_image_item
            TYPE_TITLE_DETAILS -> R.layout.employee_title_details_item
            TYPE_MAJOR_BUTTON -> R.layout.employee_details_button_items
            TYPE_CONTACT_BUTTON -> R.layout.employee_contact_add_item
            TYPE_INFORMATION_LABELS -> R.layout.employee_info_label_items
            TYPE_SPEAKING_WEBVIEW -> R.layout.employee_speaking_items
            TYPE_RESPONSIBILITIES_WEBVIEW -> R.layout.employee_role_items
            TYPE_SERVICES -> R.layout.organisation_details_service_item
            TYPE_ORGANISATION -> R.layout.organisation_service_item
            else -> R.layout.service_details_title_header_item
        }
        return RowViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = employeeBlockObjectModel[position]
        // This cast holds because onCreateViewHolder only ever returns RowViewHolder.
        val view = (holder as RowViewHolder).view
        // This is parsed on every bind, and Color.parseColor throws if the stored text is not a
        // colour.
        val tint = Color.parseColor(GlobalApplication.employeeTintColor)
        // The branch uses the same field as getItemViewType, so the bound views always match the
        // inflated layout.
        when (item.viewType) {
            TYPE_TOP_IMAGE -> {
                val imageView = view.findViewById<ImageView>(R.id.employee_details_top_imageView)
                // Here details is the photo URL. Both caches are skipped, so the photo is fetched
                // again on each bind, and a failed load shows the default profile drawable.
                Glide.with(activity).load(item.details).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.ic_profile_default).into(imageView)
            }
            TYPE_TITLE_DETAILS -> {
                // The trim removes the gap when one part is empty: titleText "" and details "Abc"
                // give " Abc", shown as "Abc".
                view.findViewById<TextView>(R.id.employee_title_details_items_title_textView).text = (item.titleText + " " + item.details).trim()
                view.findViewById<TextView>(R.id.employee_title_details_items_subtitle_textView).text = item.position
            }
            TYPE_MAJOR_BUTTON -> {
                // titleText is the phone number, details the e-mail address; a button without its
                // value is hidden.
                val phoneButton = view.findViewById<LinearLayout>(R.id.employee_details_phone_btn_linearLayout)
                val emailButton = view.findViewById<LinearLayout>(R.id.employee_details_email_btn_linearLayout)
                phoneButton.setBackgroundColor(tint)
                emailButton.setBackgroundColor(tint)
                // Visibility is set both ways because a recycled holder may still hold the hidden
                // state of an earlier row.
                phoneButton.visibility = if (item.titleText.isEmpty()) View.GONE else View.VISIBLE
                emailButton.visibility = if (item.details.isEmpty()) View.GONE else View.VISIBLE
                // Each bind replaces the earlier listener, and the lambda keeps this bind's
                // position and value.
                phoneButton.setOnClickListener { clickListen!!.onItemClickDash(position, "EMPLOYEE_PHONE", item.titleText) }
                emailButton.setOnClickListener { clickListen!!.onItemClickDash(position, "EMPLOYEE_EMAIL", item.details) }
            }
            TYPE_CONTACT_BUTTON -> {
                val contactButton = view.findViewById<View>(R.id.employee_details_contact_btn_relativeLayout)
                contactButton.setBackgroundColor(tint)
                // The contact row sends titleText as its value.
                contactButton.setOnClickListener { clickListen!!.onItemClickDash(position, "EMPLOYEE_CONTACT", item.titleText) }
            }
            // Phone, fax, building and e-mail each hide their own row when empty, as done in
            // infoLabel.
            TYPE_INFORMATION_LABELS -> {
                infoLabel(view, R.id.employee_info_building_linearLayout, R.id.employee_info_building_textView, item.buildingString)
                infoLabel(view, R.id.employee_info_phone_linearLayout, R.id.employee_info_phone_textView, item.titleText)
                infoLabel(view, R.id.employee_info_fax_linearLayout, R.id.employee_info_fax_textView, item.faxString)
                infoLabel(view, R.id.employee_info_email_linearLayout, R.id.employee_info_email_textView, item.details)
                // The shown number and address send the same tags and values as the buttons in the
                // major-button row.
                view.findViewById<TextView>(R.id.employee_info_phone_textView).setOnClickListener {
                    clickListen!!.onItemClickDash(position, "EMPLOYEE_PHONE", item.titleText)
                }
                view.findViewById<TextView>(R.id.employee_info_email_textView).setOnClickListener {
                    clickListen!!.onItemClickDash(position, "EMPLOYEE_EMAIL", item.details)
                }
            }
            // Both HTML rows differ only in the view ids given to htmlRow.
            TYPE_SPEAKING_WEBVIEW -> htmlRow(view, R.id.employee_speaking_header_title_textView, R.id.employee_speaking_header_html_webView, item, tint)
            TYPE_RESPONSIBILITIES_WEBVIEW -> htmlRow(view, R.id.employee_role_header_title_textView, R.id.employee_role_header_html_webView, item, tint)
            TYPE_SERVICES -> {
                view.findViewById<TextView>(R.id.organisation_details_service_items_title_textView).text = item.titleText
                val categoryTextView = view.findViewById<TextView>(R.id.organisation_category_item_textView)
                // The text is cleared as well as hidden, so a recycled row never keeps the
                // online-process label.
                categoryTextView.text = if (item.servicesOnlineProcess) mainConfig.servicesModuleOnlineProcessText else ""
                categoryTextView.visibility = if (item.servicesOnlineProcess) View.VISIBLE else View.GONE
                view.findViewById<ImageView>(R.id.organisation_details_service_item_arrow_icon_image).setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
            }
            TYPE_ORGANISATION -> {
                view.findViewById<TextView>(R.id.organisation_item_name_textView).text = item.titleText
                // Address parts are joined with a space, so empty street and house number leave a
                // single space.
                view.findViewById<TextView>(R.id.organisation_item_details_street_textView).text = item.organisationModuleStreet + " " + item.organisationModuleHouseNumber
                view.findViewById<TextView>(R.id.organisation_item_details_place_textView).text = item.organisationModulePost + " " + item.organisationModulePlace
                view.findViewById<ImageView>(R.id.organisation_item_map_pin_imageView).setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
                view.findViewById<ImageView>(R.id.organisation_item_arrow_icon_image).setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
            }
            else -> {
                // The header title takes the tint colour instead of a background.
                val titleTextView = view.findViewById<TextView>(R.id.services_items_title_header_textView)
                titleTextView.text = item.titleText
                titleTextView.setTextColor(tint)
            }
        }
    }

    /**
     * Shows a label row with its value, or hides the row when the value is empty.
     */
    private fun infoLabel(view: View, layoutId: Int, textViewId: Int, value: String) {
        // The text is set even when the row ends up hidden.
        view.findViewById<TextView>(textViewId).text = value
        view.findViewById<View>(layoutId).visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Fills a titled HTML row. Links in the HTML go through CustomWebViewClient.
     */
    private fun htmlRow(view: View, titleId: Int, webViewId: Int, item: EmployeeBlockObjectModel, tint: Int) {
        val titleTextView = view.findViewById<TextView>(titleId)
        titleTextView.text = item.titleText
        titleTextView.setTextColor(tint)
        val webView = view.findViewById<WebView>(webViewId)
        // JavaScript is turned on for the HTML these rows load.
        webView.settings.javaScriptEnabled = true
        // Both clients are set before loading, so links in the loaded HTML go through
        // CustomWebViewClient.
        webView.webViewClient = CustomWebViewClient(activity, webView)
        webView.webChromeClient = CustomWebChromeClient(activity)
        // A transparent background lets the row's own background show through the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT)
        // With a null base URL the page takes about:blank as its base, so relative links have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null, item.details, "text/html", "UTF-8", null)
    }

    /**
     * A single holder for every row type, which keeps only the root view.
     */
    class RowViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
