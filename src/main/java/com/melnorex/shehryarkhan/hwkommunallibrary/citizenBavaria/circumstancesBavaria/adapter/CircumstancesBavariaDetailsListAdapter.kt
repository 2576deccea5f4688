/*
 * Renders a detail screen as a RecyclerView list in which each
 * CircumstancesCollapseBlockObjectModel entry picks its own row layout through its viewType
 * number. getItemViewType maps that number to one of seven row kinds, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder then fills the holder, choosing its
 * branch by the holder's class rather than by the type number. HTML content is shown in WebViews
 * whose clients depend on the optional dashboard, microsite and submodule entities given at
 * construction. Collapsible rows keep their open state in the model's isExpanded flag, and a tap
 * flips the flag and calls notifyItemChanged so the row is bound again in its new state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.DecelerateInterpolator
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.shape.MaterialShapeDrawable
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.animation.AnimationsExpand
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * Every list entry is dereferenced with !!, so a null element in
 * circumstancesCollapesBlockObjectModel throws as soon as its position is typed or bound. The
 * three entity parameters default to null. dashboardItem gates the tinting in several rows, and
 * the submodule and microsite items together decide which CustomWebViewClient constructor the
 * WebViews receive.
 */
class CircumstancesBavariaDetailsListAdapter (
    recyclerView: RecyclerView,
    private var activity: Activity,
    private val circumstancesCollapesBlockObjectModel: List<CircumstancesCollapseBlockObjectModel?>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The seven TYPE_ values are compared against model.viewType in getItemViewType, so the
     * numbers stored in the models must match them. TYPE_TOP_HEADER is a var, but its setter is
     * private and no code here changes it.
     */
    var TYPE_TOP_HEADER = 0
        private set
    val TYPE_COLLAPSE = 1
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_CIRCUMSTANCES_PARENT = 4
    val TYPE_CIRCUMSTANCES = 5
    val TYPE_SERVICES = 6

    /**
     * mainConfig supplies the label shown on online-process service rows, and helper provides
     * dpsToPixels for the margins set during binding.
     */
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Each known type gets its own layout and holder class, except TYPE_CIRCUMSTANCES_PARENT and
     * TYPE_CIRCUMSTANCES. Those two share the circumstances_details_inner_item layout and
     * CircumstancesViewHolder, so they bind identically. The holder class is what matters, because
     * onBindViewHolder branches on it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_TOP_HEADER) {

            val view =
                LayoutInflater.from(activity).inflate(R.layout.service_details_item_top_header, parent, false)
            return CircumstancesDetailsTopHeaderViewHolder(view)
        }
        if (viewType == TYPE_COLLAPSE) {

            val view =
                LayoutInflater.from(activity).inflate(R.layout.service_details_item_expand, parent, false)
            return CircumstancesDetailsExpandedViewHolder(view)
        }

        if (viewType == TYPE_FOOTER_LINE) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.bottom_footer_line_separation, parent, false)
            return FooterLineViewHolder(view)
        }

        if (viewType == TYPE_HEADER_TITLE) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.service_details_title_header_item, parent, false)
            return CircumstancesDetailsTitleViewHolder(view)
        }

        if (viewType == TYPE_CIRCUMSTANCES_PARENT) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.circumstances_details_inner_item, parent, false)
            return CircumstancesViewHolder(view)
        }

        if (viewType == TYPE_CIRCUMSTANCES) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.circumstances_details_inner_item, parent, false)
            return CircumstancesViewHolder(view)
        }

        if (viewType == TYPE_SERVICES) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.organisation_details_service_item, parent, false)
            return ServicesInternalItemViewHolder(view)
        }

        // Reached only for a type outside 0..6. getItemViewType already turns unknown values into
        // TYPE_COLLAPSE, so this mirrors that fallback with an expandable row.
        val view =
            LayoutInflater.from(activity).inflate(R.layout.service_details_item_expand, parent, false)
        return CircumstancesDetailsExpandedViewHolder(view)

    }

    /**
     * There is one row per list element, null entries included. The adapter itself never adds or
     * removes entries, so the count stays fixed for its lifetime.
     */
    override fun getItemCount(): Int {
        return circumstancesCollapesBlockObjectModel.size
    }

    /**
     * Branches on the holder's runtime class, so a row's content follows from the holder created
     * in onCreateViewHolder. Each branch rewrites its views and settings because holders are
     * recycled between positions. A value set on only one path of a branch would otherwise carry
     * over into the next row that holder shows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is CircumstancesDetailsTopHeaderViewHolder) {

            val circumstancesCollapesBlockObjectModel = circumstancesCollapesBlockObjectModel[position]!!
            val circHolder = holder

            circHolder.view.findViewById<TextView>(R.id.service_details_top_header_title_textView).text =
                circumstancesCollapesBlockObjectModel.titleText

            circHolder.view.findViewById<TextView>(R.id.service_details_top_header_title_textView)
                .setTextColor(Color.parseColor(GlobalApplication.circumstancesTintColor))

            // The top header's WebView is reconfigured on every bind. Its client choice mirrors
            // the expandable holder's init: the submodule and microsite items are passed only when
            // both are non-null.
            circHolder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).visibility = View.VISIBLE

            circHolder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).settings?.javaScriptEnabled = true
            circHolder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).settings?.javaScriptCanOpenWindowsAutomatically = true

            if( dashboardSubSingleItem != null && dashboardMicrositeItem != null) {
                circHolder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).webViewClient = CustomWebViewClient(
                    this.activity, circHolder.view.findViewById(R.id.service_details_top_header_html_webView), dashboardItem, dashboardSubSingleItem, dashboardMicrositeItem)
            }else {
                circHolder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).webViewClient = CustomWebViewClient(
                    this.activity, circHolder.view.findViewById(R.id.service_details_top_header_html_webView), dashboardItem)
            }
            circHolder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).webChromeClient = CustomWebChromeClient(this.activity)
            // Loads the model's HTML without a base URL. setBackgroundColor(0) then makes the
            // WebView transparent, so the row's own background shows behind the page.
            circHolder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).loadDataWithBaseURL(null, circumstancesCollapesBlockObjectModel.descriptionHtml, "text/html", "UTF-8", null)
            circHolder.view.findViewById<WebView>(R.id.service_details_top_header_html_webView).setBackgroundColor(0);
        }

        else if (holder is CircumstancesDetailsExpandedViewHolder) {
            val circumstancesCollapesBlockObjectModel = circumstancesCollapesBlockObjectModel[position]!!
            val viewHolder = holder

            viewHolder.titleTextView.setText(circumstancesCollapesBlockObjectModel.titleText)
            // isExpanded is read once here and captured by the row click listener below, so the
            // listener acts on the state at bind time. This stays consistent because each flip
            // calls notifyItemChanged, and the rebind captures the new value.
            val isExpanded = circumstancesCollapesBlockObjectModel.isExpanded
            if(isExpanded) {
                // The HTML is loaded only while the row is open, so closed rows never render their
                // content. The fade to alpha 1 runs on every bind of an open row, even one already
                // at full opacity.
                viewHolder.webView!!.loadDataWithBaseURL(null, circumstancesCollapesBlockObjectModel.descriptionHtml, "text/html", "UTF-8", null);
                viewHolder.expandLayout!!.visibility = View.VISIBLE
                val alphaAnimator = ObjectAnimator.ofFloat(viewHolder.webView, "alpha", 1f)
                alphaAnimator.duration = 500 // Set the duration of the animation
                alphaAnimator.start()
            }else {
                // A collapsed row loads a blank page every time it is bound, including rebinds
                // after scrolling.
                viewHolder.webView!!.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
                val alphaAnimator = ObjectAnimator.ofFloat(viewHolder.webView, "alpha", 0f)
                alphaAnimator.duration = 500 // Set the duration of the animation
                alphaAnimator.start()
                viewHolder.expandLayout!!.visibility = View.GONE
            }
            // Tapping the row flips isExpanded and calls notifyItemChanged with the position
            // captured at this bind, which makes RecyclerView run this branch again. For example,
            // a closed row tapped once sets isExpanded to true, and the rebind loads
            // descriptionHtml and shows expandLayout. The new state is computed before the flag is
            // written, so toggleArrow and the model receive the same value.
            holder.itemView.setOnClickListener { view: View? ->
                if(!isExpanded) {
                    // For a row opening from closed, the WebView is blanked once more before the
                    // flip. The actual HTML arrives only when the rebind triggered by
                    // notifyItemChanged loads it.
                    viewHolder.webView!!.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
                }
                Timber.logMessage("SelectBefore" + circumstancesCollapesBlockObjectModel.titleText, "wwww")
                AnimationsExpand.toggleArrow(viewHolder.imageButtonView!!, !circumstancesCollapesBlockObjectModel.isExpanded)
                circumstancesCollapesBlockObjectModel.isExpanded = !circumstancesCollapesBlockObjectModel.isExpanded
                val alphaAnimator = ObjectAnimator.ofFloat(viewHolder.webView, "alpha", 1f)
                alphaAnimator.duration = 500 // Set the duration of the animation
                alphaAnimator.start()

                notifyItemChanged(position)
            }

            // The arrow button has its own listener, so taps on it run this code instead of the
            // row listener. It performs the same flip and rebind but skips the blanking and the
            // extra fade, and it passes the button view itself to toggleArrow.
            viewHolder.imageButtonView!!.setOnClickListener { view ->
                Timber.logMessage("SelectBefore" + circumstancesCollapesBlockObjectModel.titleText, "wwww")
                AnimationsExpand.toggleArrow(view, !circumstancesCollapesBlockObjectModel.isExpanded)
                circumstancesCollapesBlockObjectModel.isExpanded = !circumstancesCollapesBlockObjectModel.isExpanded
                notifyItemChanged(position)
            }

        }

        else if (holder is FooterLineViewHolder) {

            val circHolder = holder
            // The separator is made VISIBLE on every bind, so whether it shows depends only on the
            // alpha set below.
            circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).visibility = View.VISIBLE

            val circumstancesCollapesBlockObjectModel = circumstancesCollapesBlockObjectModel[position]!!
            // descriptionHtml doubles as a marker here. The exact string
            // CITIZEN_BOTTOM_PADDING_SPACER turns the separator into an invisible spacer with
            // dpsToPixels of 3 on top; alpha 0 still keeps its space in the layout. Any other
            // value gives a visible line with dpsToPixels of 12 on top. Both paths set both
            // margins and the alpha, because recycled holders keep the previous row's values.
            if(circumstancesCollapesBlockObjectModel.descriptionHtml == "CITIZEN_BOTTOM_PADDING_SPACER") {
                val layoutParams = circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).layoutParams as MarginLayoutParams
                layoutParams.topMargin = helper.dpsToPixels(activity, 3)
                layoutParams.bottomMargin = helper.dpsToPixels(activity, 2)
                circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).setLayoutParams(layoutParams)
                circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).requestLayout()

                circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).setAlpha(0f)
            }else {
                val layoutParams = circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).layoutParams as MarginLayoutParams
                layoutParams.topMargin = helper.dpsToPixels(activity, 12)
                layoutParams.bottomMargin = helper.dpsToPixels(activity, 2)
                circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).setLayoutParams(layoutParams)
                circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).requestLayout()

                circHolder.view.findViewById<View>(R.id.bottom_footer_separation_line_view).setAlpha(1f)
            }
        }

        else if (holder is CircumstancesViewHolder) {
            // Used by both TYPE_CIRCUMSTANCES_PARENT and TYPE_CIRCUMSTANCES rows. Only the title
            // and the arrow tint change the view. The tint is applied only when dashboardItem is
            // non-null; otherwise the arrow keeps whatever colour the layout or an earlier bind
            // left.
            val circumstancesCollapesBlockObjectModel = circumstancesCollapesBlockObjectModel[position]!!

            val circHolder = holder
            circHolder.view.findViewById<TextView>(R.id.circumstances_details_inner_item_title_textView).visibility = View.VISIBLE
            circHolder.view.findViewById<TextView>(R.id.circumstances_details_inner_item_title_textView).text = circumstancesCollapesBlockObjectModel.titleText

            if(dashboardItem != null) {
                circHolder.view.findViewById<ImageView>(R.id.circumstances_details_inner_item_arrow_icon_image)
                    .setColorFilter(
                        Color.parseColor(GlobalApplication.circumstancesTintColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
            }else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)
            }

            // This microsite block only writes log messages and leaves the row unchanged.
            if (dashboardMicrositeItem != null) {
                dashboardMicrositeItem = dashboardMicrositeItem

                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this::class.java.name)
                if(dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "")) {
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check" + "\n "
                            + this::class.java.name)
                }
            }else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)
            }

        }

        else if (holder is CircumstancesDetailsTitleViewHolder) {
            // Header rows take their title and, when dashboardItem is set, use the tint colour as
            // text colour. Otherwise the text colour from the layout or an earlier bind remains.
            val circumstancesCollapesBlockObjectModel = circumstancesCollapesBlockObjectModel[position]!!

            val circHolder = holder
            circHolder.view.findViewById<TextView>(R.id.services_items_title_header_textView).visibility = View.VISIBLE
            circHolder.view.findViewById<TextView>(R.id.services_items_title_header_textView).text = circumstancesCollapesBlockObjectModel.titleText

            if(dashboardItem != null) {
                circHolder.view.findViewById<TextView>(R.id.services_items_title_header_textView).setTextColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
            }else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)
            }

            if (dashboardMicrositeItem != null) {
                dashboardMicrositeItem = dashboardMicrositeItem

                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this::class.java.name)
                if(dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "")) {
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check" + "\n "
                            + this::class.java.name)
                }
            }else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)
            }
        }

        else if (holder is ServicesInternalItemViewHolder) {
            val circumstancesCollapesBlockObjectModel = circumstancesCollapesBlockObjectModel[position]!!

            val viewHolder = holder

            viewHolder.titleTextView.text = circumstancesCollapesBlockObjectModel.titleText

            val categoryTextView = viewHolder.categoryTextView

            // servicesOnlineProcess decides the category label's state. If true, the label shows
            // mainConfig.servicesModuleOnlineProcessText with margins of 16 on top and 28 below.
            // If false, it is emptied, made transparent and given a top margin of -30, which pulls
            // it up into the space above so the hidden label takes less room. Both paths set text,
            // alpha and both margins because holders are recycled.
            if(circumstancesCollapesBlockObjectModel.servicesOnlineProcess) {
                categoryTextView.text = mainConfig.servicesModuleOnlineProcessText
                categoryTextView.alpha = 1f
                val layoutParams = categoryTextView.layoutParams as MarginLayoutParams
                layoutParams.bottomMargin = helper.dpsToPixels(activity, 28)
                layoutParams.topMargin = helper.dpsToPixels(activity, 16)
                categoryTextView.setLayoutParams(layoutParams)
                categoryTextView.requestLayout()
            }else {
                categoryTextView.text = ""
                categoryTextView.alpha = 0f
                val layoutParams = categoryTextView.layoutParams as MarginLayoutParams
                layoutParams.bottomMargin = helper.dpsToPixels(activity, 0)
                layoutParams.topMargin = helper.dpsToPixels(activity, -30)
                categoryTextView.setLayoutParams(layoutParams)
                categoryTextView.requestLayout()
            }


            // The arrow is tinted only when dashboardItem is non-null, the same condition that
            // gives the category label its rounded background in ServicesInternalItemViewHolder's
            // init.
            if(dashboardItem != null) {
                viewHolder.arrowImageView.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor), PorterDuff.Mode.SRC_ATOP)
            }else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)
            }

            if (dashboardMicrositeItem != null) {
                dashboardMicrositeItem = dashboardMicrositeItem

                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this::class.java.name)
                if(dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "")) {
                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check" + "\n "
                            + this::class.java.name)
                }
            }else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)
            }
        }

    }

    /**
     * Returns the model's viewType when it is one of the seven constants and TYPE_COLLAPSE
     * otherwise; for example, a model with viewType 9 or -1 becomes an expandable row. Each
     * comparison dereferences the element again, so a null entry throws here before binding.
     */
    override fun getItemViewType(position: Int): Int {
        if (circumstancesCollapesBlockObjectModel[position]!!.viewType == TYPE_TOP_HEADER) {
            return TYPE_TOP_HEADER
        } else if (circumstancesCollapesBlockObjectModel[position]!!.viewType == TYPE_COLLAPSE) {
            return TYPE_COLLAPSE
        } else if (circumstancesCollapesBlockObjectModel[position]!!.viewType == TYPE_FOOTER_LINE) {
            return TYPE_FOOTER_LINE
        } else if (circumstancesCollapesBlockObjectModel[position]!!.viewType == TYPE_HEADER_TITLE) {
            return TYPE_HEADER_TITLE
        }else if (circumstancesCollapesBlockObjectModel[position]!!.viewType == TYPE_CIRCUMSTANCES_PARENT) {
            return TYPE_CIRCUMSTANCES_PARENT
        }else if (circumstancesCollapesBlockObjectModel[position]!!.viewType == TYPE_CIRCUMSTANCES) {
            return TYPE_CIRCUMSTANCES
        }else if (circumstancesCollapesBlockObjectModel[position]!!.viewType == TYPE_SERVICES) {
            return TYPE_SERVICES
        }
        return TYPE_COLLAPSE
    }

    /**
     * Blanks the given WebView and clears its cache, form data and history. It then wipes cookies
     * and web storage through the process-wide CookieManager and WebStorage singletons, so every
     * WebView in the app loses them, not just this one. Finally it deletes two app databases by
     * name through Context.deleteDatabase, which returns false rather than throwing when a file
     * does not exist.
     */
    private fun clearWebViewCache(context: Context, webView: WebView) {
        Timber.logMessage("clearWebVie", "CalleswdwwwCachp")
        // Clear WebView content
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
        webView.clearCache(true)

        // Clear cookies, form data, history and web storage
        CookieManager.getInstance().removeAllCookies(null)
        webView.clearFormData()
        webView.clearHistory()
        WebStorage.getInstance().deleteAllData()

        // Clear local storage and databases
        context.deleteDatabase("webview.db")
        context.deleteDatabase("webviewCache.db")
    }

    /**
     * Animates v's height from its current laid-out height (0 for a view that was GONE) to
     * targetHeight along a decelerating curve, writing layoutParams.height on every frame. For
     * example, it goes from 0 to 300 pixels over 250 ms. The view is made visible first so the
     * frames are drawn. Afterwards its height stays fixed at targetHeight rather than returning to
     * a wrap or match value.
     */
    fun expand(v: View, duration: Int, targetHeight: Int) {
        val prevHeight = v.height
        v.visibility =View.VISIBLE
        val valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight)
        valueAnimator.addUpdateListener { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.duration = duration.toLong()
        valueAnimator.start()
    }

    /**
     * Holder for collapsible rows. Its init runs once per created holder, not per bind, so the
     * title tint, arrow icon and WebView setup here persist across every position the holder is
     * recycled into. The WebView client is chosen from the adapter's entity fields as they stand
     * when the holder is created.
     */
    inner class CircumstancesDetailsExpandedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleTextView: TextView = itemView.findViewById(R.id.service_details_expand_title_textView)

        val imageButtonView: ImageButton = itemView.findViewById(R.id.service_details_expand_viewMoreBtn)

        val expandLayout: LinearLayout = itemView.findViewById(R.id.service_details_expand_layoutExpand)

        val webView: WebView = itemView.findViewById(R.id.service_details_expand_html_webView)

        init {

            titleTextView.setTextColor(Color.parseColor(GlobalApplication.circumstancesTintColor))

            val top_header_arrow_drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_drop_down_arrow)
            val top_header_arrow_wrappedDrawable = DrawableCompat.wrap(top_header_arrow_drawable!!)
            DrawableCompat.setTint(top_header_arrow_wrappedDrawable, Color.parseColor(GlobalApplication.circumstancesTintColor))
            imageButtonView.setImageResource(R.drawable.ic_drop_down_arrow)
            // SRC_IN replaces the arrow icon's colours with the tint while keeping its shape.
            imageButtonView.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor), PorterDuff.Mode.SRC_IN);
            webView.settings?.javaScriptEnabled = true
            webView.settings?.javaScriptCanOpenWindowsAutomatically = true

            if( dashboardSubSingleItem != null && dashboardMicrositeItem != null) {
                webView.webViewClient = CustomWebViewClient(
                    activity, webView, dashboardItem, dashboardSubSingleItem, dashboardMicrositeItem)
            }else {
                webView.webViewClient = CustomWebViewClient(
                    activity, webView, dashboardItem)
            }
            webView.webChromeClient = CustomWebChromeClient(activity)
            webView.setBackgroundColor(0);
        }
    }

    /**
     * Holder for service rows. Its init runs once per holder and gives the category label a
     * rounded background with a 29-pixel corner radius, filled with the tint colour. When
     * dashboardItem is null, no background is set here and the layout's own stays.
     */
    inner class ServicesInternalItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleTextView: TextView = itemView.findViewById(R.id.organisation_details_service_items_title_textView)
        val categoryTextView: TextView = itemView.findViewById(R.id.organisation_category_item_textView)
        val arrowImageView: ImageView = itemView.findViewById(R.id.organisation_details_service_item_arrow_icon_image)

        init {
            categoryTextView.text = ""
            val appearanceModel = MaterialShapeDrawable()
            val shapeAppearanceModel = GradientDrawable()
            shapeAppearanceModel.setCornerRadius(29f)

            if(dashboardItem != null) {
                categoryTextView.setBackgroundColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
                shapeAppearanceModel.setColor(Color.parseColor(GlobalApplication.circumstancesTintColor));
                // setBackground replaces the plain colour set two lines above with the rounded
                // GradientDrawable, so only the rounded shape remains.
                categoryTextView.setBackground(shapeAppearanceModel)
            }else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)
            }
            categoryTextView.gravity = Gravity.CENTER
        }
    }

    /**
     * Uses the position itself as the item id; for example, position 4 yields 4L. An id therefore
     * follows the position, not the model stored there.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
