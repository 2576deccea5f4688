/*
 * Renders a flat list of CircumstancesCollapseBlockObjectModel rows in a RecyclerView, picking a
 * layout for each row from the row's own viewType field: a top header with HTML in a WebView,
 * collapsible blocks whose HTML body shows only when expanded, footer separator lines, title
 * headers, circumstance entries and service entries. getItemViewType maps each row to one of six
 * codes, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the view by
 * checking the holder's class. Expansion state lives in the model objects: a tap flips isExpanded
 * and calls notifyItemChanged, so the next bind shows or hides the body. Colors come from
 * GlobalApplication.circumstancesTintColor, and the dashboard entities passed in decide which
 * CustomWebViewClient constructor each WebView gets.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.adapter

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
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter.CircumstancesDetailsTitleViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter.CircumstancesDetailsTopHeaderViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter.CircumstancesViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter.FooterLineViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.animation.AnimationsExpand
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * activity is both the inflation context and the host handed to the web clients. The model list is
 * read by position, and its items are mutated when a block is toggled, so the caller's list and
 * the adapter share that expansion state.
 */
class CircumstancesDetailsListAdapter(
    recyclerView: RecyclerView,
    private var activity: Activity,
    private val circumstancesCollapesBlockObjectModel: List<CircumstancesCollapseBlockObjectModel>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes compared against each model's viewType. getItemViewType returns these same
     * numbers and onCreateViewHolder dispatches on them, so the three places must agree.
     * TYPE_TOP_HEADER can only be reassigned from inside the class.
     */
    var TYPE_TOP_HEADER = 0
        private set
    val TYPE_COLLAPSE = 1
    val TYPE_FOOTER_LINE = 2
    val TYPE_HEADER_TITLE = 3
    val TYPE_CIRCUMSTANCES = 4
    val TYPE_SERVICES = 5

    /**
     * Supplies the label text shown on services that have an online process.
     */
    private var mainConfig = MainConfig()

    private val config = AppConfig()

    /**
     * Used here only to convert dp values into pixels for margins.
     */
    private val helper = HelperDate()

    /**
     * Each known code inflates its own layout with attachToRoot false, so the RecyclerView
     * supplies layout params and does the attaching itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_TOP_HEADER) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.service_details_item_top_header, parent, false)
            return CircumstancesDetailsTopHeaderViewHolder(view)
        } else if (viewType == TYPE_COLLAPSE) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.service_details_item_expand, parent, false)
            return CircumstancesDetailsExpandedViewHolder(view)
        } else if (viewType == TYPE_FOOTER_LINE) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.bottom_footer_line_separation, parent, false)
            return FooterLineViewHolder(view)
        } else if (viewType == TYPE_HEADER_TITLE) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.service_details_title_header_item, parent, false)
            return CircumstancesDetailsTitleViewHolder(view)
        } else if (viewType == TYPE_CIRCUMSTANCES) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.circumstances_details_inner_item, parent, false)
            return CircumstancesViewHolder(view)
        } else if (viewType == TYPE_SERVICES) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.organisation_details_service_item, parent, false)
            return ServicesInternalItemViewHolder(view)
        }
        // Any code outside 0 to 5 falls back to the expandable layout, which matches the
        // TYPE_COLLAPSE fallback in getItemViewType.
        val view = LayoutInflater.from(activity).inflate(R.layout.service_details_item_expand, parent, false)
        return CircumstancesDetailsExpandedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return circumstancesCollapesBlockObjectModel.size
    }

    /**
     * Dispatches on the holder's class rather than on the view type, so each branch relies on
     * onCreateViewHolder having built the right holder for that position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if( holder is CircumstancesDetailsTopHeaderViewHolder ) {
            val objectItem = circumstancesCollapesBlockObjectModel[position]

            // The top header title uses the same tint color as the rest of the circumstances
            // screen.
            holder.view.findViewById<TextView>(R.id.service_details_top_header_title_textView).text = objectItem.titleText
            holder.view.findViewById<TextView>( R.id.service_details_top_header_title_textView).setTextColor(
                Color.parseColor( GlobalApplication.circumstancesTintColor ) )
            holder.view.findViewById<WebView>( R.id.service_details_top_header_html_webView ).visibility =  View.VISIBLE

            // JavaScript is switched on for every bind, so the HTML description can run scripts
            // and open windows.
            holder.view.findViewById<WebView>( R.id.service_details_top_header_html_webView ).settings?.javaScriptEnabled = true
            holder.view.findViewById<WebView>( R.id.service_details_top_header_html_webView ).settings?.javaScriptCanOpenWindowsAutomatically = true
            // The richer client constructor is used only when both the submodule and the microsite
            // items are non-null. If either one is missing, only dashboardItem is passed, and it
            // may itself be null.
            if( dashboardSubSingleItem == null || dashboardMicrositeItem == null ) {

                holder.view.findViewById<WebView>( R.id.service_details_top_header_html_webView ).webViewClient =
                    CustomWebViewClient(
                        activity,
                        holder.view.findViewById( R.id.service_details_top_header_html_webView ) ,
                        dashboardItem )

            }else{

                holder.view.findViewById<WebView>( R.id.service_details_top_header_html_webView ).webViewClient =
                    CustomWebViewClient(
                        activity,
                        holder.view.findViewById( R.id.service_details_top_header_html_webView ) ,
                        dashboardItem,
                        dashboardSubSingleItem,
                        dashboardMicrositeItem )

            }

            holder.view.findViewById<WebView>( R.id.service_details_top_header_html_webView ).webChromeClient = CustomWebChromeClient(activity )

            // With a null base URL, relative links in the HTML have no site to resolve against, so
            // descriptionHtml has to carry absolute URLs.
            holder.view.findViewById<WebView>( R.id.service_details_top_header_html_webView ).loadDataWithBaseURL(
                null,
                objectItem.descriptionHtml,
                "text/html",
                "UTF-8",
                null )
            // A transparent background lets the row's own background show behind the HTML.
            holder.view.findViewById<WebView>( R.id.service_details_top_header_html_webView ).setBackgroundColor(
                Color.TRANSPARENT )
        }else if (holder is CircumstancesDetailsExpandedViewHolder) {
            val objectItem = circumstancesCollapesBlockObjectModel[position]
            holder.titleTextView.text = objectItem.titleText
            // This flag is captured at bind time. The click listener below reads it for the
            // blank-load check, but it reads objectItem.isExpanded live when it toggles the state.
            val isExpanded = objectItem.isExpanded

            // When expanded, the body HTML is loaded, the container is shown, and the WebView
            // fades to full opacity over 500 ms.
            if(isExpanded){

                holder.webView.loadDataWithBaseURL(
                    null,
                    objectItem.descriptionHtml,
                    "text/html",
                    "UTF-8",
                    null)

                holder.expandLayout.visibility=View.VISIBLE

                ObjectAnimator.ofFloat(holder.webView, "alpha", 1f).apply {
                    duration = 500
                }.start()

            }else{
                // When collapsed, a blank page replaces any HTML left over from a recycled holder
                // before the fade-out, and the container is removed from layout with GONE.
                holder.webView.loadDataWithBaseURL(
                    null,
                    "",
                    "text/html",
                    "UTF-8",
                    null)

                ObjectAnimator.ofFloat(holder.webView, "alpha", 0f).apply {
                    duration = 500
                }.start()

                holder.expandLayout.visibility=View.GONE

            }

            // Tapping anywhere on the row toggles it. For a collapsed row, the WebView is blanked,
            // the arrow turns toward the expanded state, isExpanded becomes true, and
            // notifyItemChanged rebinds the row into the expanded branch, which loads
            // descriptionHtml.
            holder.itemView.setOnClickListener {
                if(!isExpanded) {
                    holder.webView.loadDataWithBaseURL(
                        null,
                        "",
                        "text/html",
                        "UTF-8",
                        null)
                }

                Timber.logMessage(
                    "SelectBefore${objectItem.titleText}",
                    "wwww"
                )

                AnimationsExpand.toggleArrow(
                    holder.imageButtonView,
                    !objectItem.isExpanded
                )
                // The flag is written to the shared model before notifyItemChanged, because the
                // rebind reads the model to decide which branch to draw.
                objectItem.isExpanded = !objectItem.isExpanded

                ObjectAnimator.ofFloat(holder.webView, "alpha", 1f).apply {
                    duration = 500
                }.start()

                // The rebind of this position is what actually shows or hides the body; the
                // listener itself only changes state and animates.
                notifyItemChanged(position)
            }

            // The arrow button toggles the same flag and animates itself through it, but it skips
            // the blank load and the fade that the row click performs.
            holder.imageButtonView.setOnClickListener {

                Timber.logMessage("SelectBefore${objectItem.titleText}","wwww")

                AnimationsExpand.toggleArrow(
                    it,
                    !objectItem.isExpanded
                )
                objectItem.isExpanded = !objectItem.isExpanded

                notifyItemChanged(position)
            }

         }else if( holder is FooterLineViewHolder ){
            // The separator is made visible on every bind, and its spacing then depends on a
            // marker string in descriptionHtml.
            holder.view.findViewById<View>( R.id.bottom_footer_separation_line_view ).visibility = View.VISIBLE

            val objectItem = circumstancesCollapesBlockObjectModel[position]
            // The marker row becomes an invisible spacer: 3 dp above and 2 dp below at alpha 0.
            // Any other row gets 12 dp above and 2 dp below at full opacity. Both branches set
            // every value because holders are recycled between the two kinds.
            if( objectItem.descriptionHtml  == "CITIZEN_BOTTOM_PADDING_SPACER" ) {
                val lineView = holder.view.findViewById<View>( R.id.bottom_footer_separation_line_view)
                // The cast requires the line's parent layout to give it margin params; any other
                // params type throws ClassCastException.
                val params = lineView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = helper.dpsToPixels(activity, 3)
                params.bottomMargin = helper.dpsToPixels(activity, 2)
                lineView.layoutParams = params
                lineView.requestLayout()
                lineView.alpha = 0.0F
            }else{
                val lineView = holder.view.findViewById<View>( R.id.bottom_footer_separation_line_view)
                val params = lineView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = helper.dpsToPixels(activity, 12)
                params.bottomMargin = helper.dpsToPixels(activity, 2)
                lineView.layoutParams = params
                lineView.requestLayout()
                lineView.alpha = 1.0F
            }
        }else if( holder is CircumstancesViewHolder ){
            // Circumstance rows always show their title. The arrow is tinted only when
            // dashboardItem is non-null; otherwise a message is logged and the arrow keeps its
            // layout color.
            val objectItem = circumstancesCollapesBlockObjectModel[position]
            holder.view.findViewById<TextView>(R.id.circumstances_details_inner_item_title_textView).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.circumstances_details_inner_item_title_textView).text = objectItem.titleText

            dashboardItem?.let {

                holder.view.findViewById<ImageView>(R.id.circumstances_details_inner_item_arrow_icon_image).setColorFilter(
                    Color.parseColor(
                        GlobalApplication.circumstancesTintColor ),
                    PorterDuff.Mode.SRC_ATOP )
            } ?: Timber.logMessage( "MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name )

            // This block only logs. It writes the field back with its own value, and it requires
            // backgroundImageNameOnlyDetails to be non-null, since the !! throws if it is null.
            dashboardMicrositeItem?.let { dashboardMicrositeItemTemp  ->
                dashboardMicrositeItem = dashboardMicrositeItemTemp
                Timber.logMessage( "MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name )
                if ( dashboardMicrositeItemTemp.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItemTemp.backgroundImageNameOnlyDetails == "" ){
                    Timber.logMessage( "dashboardMicrositeItem backgroundImageNameOnlyDetails","isEmpty check\n "+ javaClass.name )
                }
            } ?: Timber.logMessage( "MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name )

        } else if ( holder is CircumstancesDetailsTitleViewHolder ){
            // Title header rows follow the same pattern: the text is tinted only when
            // dashboardItem exists, and the microsite item is only logged.
            val objectItem = circumstancesCollapesBlockObjectModel[position]
            holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).visibility = View.VISIBLE
            holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).text = objectItem.titleText
            dashboardItem?.let {
                holder.view.findViewById<TextView>(R.id.services_items_title_header_textView).setTextColor(
                                Color.parseColor(GlobalApplication.circumstancesTintColor) )

            } ?: Timber.logMessage( "MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name )

            dashboardMicrositeItem?.let { dashboardMicrositeItemTemp  ->
                dashboardMicrositeItem = dashboardMicrositeItemTemp
                Timber.logMessage( "MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name )
                if ( dashboardMicrositeItemTemp.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItemTemp.backgroundImageNameOnlyDetails == "" ){
                    Timber.logMessage( "dashboardMicrositeItem backgroundImageNameOnlyDetails","isEmpty check\n "+ javaClass.name )
                }
            } ?: Timber.logMessage( "MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name )

        } else if (holder is ServicesInternalItemViewHolder) {
            // The service title is always set, while the category label depends on
            // servicesOnlineProcess.
            val objectItem = circumstancesCollapesBlockObjectModel[position]
            holder.titleTextView.text= objectItem.titleText
            val categoryTextView =
                holder.categoryTextView
            // With an online process, the label shows mainConfig's text with a 16 dp top margin
            // and a 28 dp bottom margin. Without one, it is emptied, made transparent and given a
            // −30 dp top margin, which pulls the following content up into the label's space. Both
            // paths reset every value for recycled holders.
            if(objectItem.servicesOnlineProcess) {
                categoryTextView.text= mainConfig.servicesModuleOnlineProcessText
                categoryTextView.alpha= 1.0F
                val params = categoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = helper.dpsToPixels(activity, 28)
                params.topMargin = helper.dpsToPixels(activity, 16)
                categoryTextView.layoutParams = params
                categoryTextView.requestLayout()
            } else {
                categoryTextView.text= ""
                categoryTextView.alpha= 0.0F
                val params = categoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = helper.dpsToPixels(activity, 0)
                params.topMargin = helper.dpsToPixels(activity, -30)
                categoryTextView.layoutParams = params
                categoryTextView.requestLayout()
            }

            // The arrow follows the same tint rule as the circumstance rows.
            dashboardItem?.let {
                holder.arrowImageView.setColorFilter(
                    Color.parseColor(
                        GlobalApplication.circumstancesTintColor ),
                    PorterDuff.Mode.SRC_ATOP )
            } ?: Timber.logMessage( "MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name )

            dashboardMicrositeItem?.let { dashboardMicrositeItemTemp  ->
                dashboardMicrositeItem = dashboardMicrositeItemTemp
                Timber.logMessage( "MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name )
                if ( dashboardMicrositeItemTemp.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItemTemp.backgroundImageNameOnlyDetails == "" ){
                    Timber.logMessage( "dashboardMicrositeItem backgroundImageNameOnlyDetails","isEmpty check\n "+ javaClass.name )
                }
            } ?: Timber.logMessage( "MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name )
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever its position changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns the model's own code when it is one of the six known values. For example, a viewType
     * of 7 matches none of them and comes back as TYPE_COLLAPSE, so the row is drawn as an
     * expandable block.
     */
    override fun getItemViewType(position: Int): Int {
        if (circumstancesCollapesBlockObjectModel[position].viewType == TYPE_TOP_HEADER) {
            return TYPE_TOP_HEADER
        }else if(circumstancesCollapesBlockObjectModel[position].viewType == TYPE_COLLAPSE){
            return TYPE_COLLAPSE
        }else if(circumstancesCollapesBlockObjectModel[position].viewType == TYPE_FOOTER_LINE){
            return TYPE_FOOTER_LINE
        }else if(circumstancesCollapesBlockObjectModel[position].viewType == TYPE_HEADER_TITLE){
            return TYPE_HEADER_TITLE
        }
        else if(circumstancesCollapesBlockObjectModel[position].viewType == TYPE_CIRCUMSTANCES){
            return TYPE_CIRCUMSTANCES
        } else if(circumstancesCollapesBlockObjectModel[position].viewType == TYPE_SERVICES){
            return TYPE_SERVICES
        }
        return TYPE_COLLAPSE
    }

    /**
     * Wipes WebView state: a blank page, the cache including disk files, form data and history for
     * the given view. The cookie removal, the WebStorage wipe and the two database deletions act
     * on app-wide stores, so they reach every WebView in the process, not only this one.
     */
    private fun clearWebViewCache(context: Context,webView: WebView){

        Timber.logMessage(
            "clearWebVie",
            "CalleswdwwwCachp"
        )
        webView.loadDataWithBaseURL(
            null,
            "",
            "text/html",
            "UTF-8", null);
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
     * An inner class so its init can read the adapter's activity and dashboard items. Setup runs
     * once when the holder is created, not on each bind, so the tint and client choice reflect the
     * adapter's state at creation time.
     */
    inner class CircumstancesDetailsExpandedViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView =
            itemView.findViewById(R.id.service_details_expand_title_textView)
        val imageButtonView: ImageButton =
            itemView.findViewById(R.id.service_details_expand_viewMoreBtn)
        val expandLayout: LinearLayout =
            itemView.findViewById(R.id.service_details_expand_layoutExpand)
        val webView: WebView = itemView.findViewById(R.id.service_details_expand_html_webView)

        init {
            titleTextView.setTextColor( Color.parseColor(GlobalApplication.circumstancesTintColor) )
            var drawable = AppCompatResources.getDrawable( activity, R.drawable.ic_drop_down_arrow )
            drawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(drawable, Color.parseColor(GlobalApplication.circumstancesTintColor) )
            // The button gets its color from the SRC_IN filter, which paints the arrow's pixels
            // with the tint color while keeping their alpha.
            imageButtonView.setImageResource(R.drawable.ic_drop_down_arrow)
            imageButtonView.setColorFilter( Color.parseColor(GlobalApplication.circumstancesTintColor),
                android.graphics.PorterDuff.Mode.SRC_IN )

            webView.settings?.javaScriptEnabled = true
            webView.settings?.javaScriptCanOpenWindowsAutomatically = true
            // Same client choice as the top header: the full constructor only when both the
            // submodule and the microsite items are present.
            if( dashboardSubSingleItem == null || dashboardMicrositeItem == null ) {

                webView.webViewClient = CustomWebViewClient(activity, webView ,dashboardItem)

            }else{

                webView.webViewClient = CustomWebViewClient(
                    activity,
                    webView,
                    dashboardItem,
                    dashboardSubSingleItem,
                    dashboardMicrositeItem )

            }

            // A transparent background lets the expanded body blend into the row.
            webView.webChromeClient = CustomWebChromeClient(activity )
            webView.setBackgroundColor(Color.TRANSPARENT )
        }
    }

    /**
     * An inner class so init can check dashboardItem. The label's rounded background is built once
     * per holder, and the per-bind code only changes its text, alpha and margins.
     */
    inner class ServicesInternalItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView =
            itemView.findViewById(R.id.organisation_details_service_items_title_textView)
        val categoryTextView: TextView =
            itemView.findViewById(R.id.organisation_category_item_textView)
        val arrowImageView: ImageView =
            itemView.findViewById(R.id.organisation_details_service_item_arrow_icon_image)

        init {
            categoryTextView.text= ""
            val drawable = MaterialShapeDrawable()
            val gd = GradientDrawable()
            // GradientDrawable's corner radius is in pixels, not dp, so the rounding looks
            // different across screen densities.
            gd.cornerRadius = 29F
            dashboardItem?.let {
                // The solid background color is replaced straight away when gd is assigned as the
                // background, so the tinted rounded shape is what is seen.
                categoryTextView.setBackgroundColor( Color.parseColor( GlobalApplication.circumstancesTintColor ) )
                gd.setColor( Color.parseColor( GlobalApplication.circumstancesTintColor ) )
                categoryTextView.background = gd
            } ?: Timber.logMessage( "MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name )
            // Centers the online-process text inside its pill.
            categoryTextView.gravity = Gravity.CENTER
        }
    }

    /**
     * Animates the view's height from its current measured height to targetHeight over duration
     * ms, slowing toward the end, by setting layoutParams.height and requesting layout on each
     * frame. For example, from 0 to 300 over 250 ms, the height rises quickly at first and then
     * settles at 300 px. The final height stays fixed rather than returning to wrap_content.
     */
    fun expand(v: View, duration: Int, targetHeight: Int) {
        val prevHeight = v.height
        v.visibility = View.VISIBLE
        val valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight)
        valueAnimator.addUpdateListener { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.duration = duration.toLong()
        valueAnimator.start()
    }
}
