/*
 * Feeds a RecyclerView with a flat list of process entries and draws each one as a header title, a
 * child row with an HTML body, or a loading spinner, picked from the entry's viewType. The init
 * block attaches a scroll listener that calls the ILoadMore callback once the last fully visible
 * row comes within visibleThreshold of the end. It then sets isLoading, so no further request
 * fires until the owner calls setLoaded. The owner registers the callback with setLoadMore and
 * calls setLoaded after each block arrives. Binding tints titles, arrows and the spinner with
 * either GlobalApplication colours or the microsite item's colour, depending on which dashboard
 * entity was passed in.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model.ProcessBavariaObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.CustomChildViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.CustomViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.LoadingViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * The list is only read here, and every element must be non-null because getItemViewType and
 * onBindViewHolder dereference it with !!. The RecyclerView must already carry a
 * LinearLayoutManager, or the cast in init throws ClassCastException.
 */
class ProcessBavariaItemsListAdapter (recyclerView: RecyclerView,
                                      private var activity: Activity,
                                      private val processBavariaBlockObjectModel: List<ProcessBavariaObjectModel?>,
                                      private var dashboardItem: DashboardEntity? = null,
                                      private var dashboardMicrositeItem: MicrositelayoutEntity? = null,)
    :
                                        RecyclerView.Adapter<RecyclerView.ViewHolder>()
{

    // Helper classes; HelperDate also converts dp to pixels
    private val config: AppConfig = AppConfig()
    private val helper: HelperDate = HelperDate()

    // Define the View Type for generation of the RecyclerView
    var TYPE_TOP_HEADER = 0
        /**
         * Readable from outside but changeable only inside the adapter; its value 0 is compared
         * against each model's viewType.
         */
        private set
    /**
     * The type constants must match the viewType values stored in the models; any model value
     * other than 0 or 1 is drawn as the loading type.
     */
    val TYPE_CHILD = 1
    val VIEW_LOADINGTYPE = 2


    // Lazy loading state
    internal var loadMore: ILoadMore? = null
    /**
     * Stays true after a request fires, which stops each further scroll event from calling
     * onLoadMore again until setLoaded clears it.
     */
    internal var isLoading: Boolean = false
    /**
     * Example: with 20 items, loading triggers once the last completely visible position reaches
     * 15, because 20 <= 15 + 5.
     */
    internal var visibleThreshold = 5
    /**
     * Holds -1 when no row is fully visible, so with 3 items the check becomes 3 <= -1 + 5 and a
     * load still triggers.
     */
    internal var lastVisibleItem: Int = 0
    internal var totalItemCount = 0
    internal var firstVisibleItem = 0

    init {
        // The layout manager is captured once, so replacing it on the RecyclerView later leaves
        // this listener reading the old one.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Request the next block once the end of the list comes within visibleThreshold items
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.logMessage("onScrolled", "loadMore $dy")
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        // The last fully visible position is handed to the callback, which can use
                        // it to decide which block to fetch next.
                        loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    // Set even when no callback is registered, so without setLoadMore the listener
                    // stays silent until setLoaded is called.
                    isLoading = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Enable the Lazy Load Feature
     *
     * @param iLoadMore Initialises the lazy loading mechanism
     *
     */
    fun setLoadMore(iLoadMore: ILoadMore) {
        // Must be called before scrolling reaches the threshold, or the first trigger passes with
        // no callback.
        this.loadMore = iLoadMore
    }

    /**
     * Set the current block loaded in Lazy Loading
     */
    fun setLoaded(){
        // Call this after each block has been added, otherwise the scroll listener never requests
        // another block.
        isLoading = false
    }


    /**
     * This is where the layout is defined, depending on the ViewHolder instantiation. If
     * the viewType = 0 then the top header section would be created. If the viewType == 1
     * then the expandable layout is created, otherwise the Loading Progress Bar is generated
     * for the layout.
     *
     * @param parent     Represents the parent layout of the RecyclerView
     * @param viewType   Represents the type of ViewType generated
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType, so the header layout is inflated only for models
        // whose viewType is 0.
        if (viewType == TYPE_TOP_HEADER) {
            val v = LayoutInflater.from(activity).inflate(R.layout.formula_item, parent, false)
            return CustomViewHolder(v)
        } else if (viewType == TYPE_CHILD) {
            val view = LayoutInflater.from(activity).inflate(R.layout.process_bavaria_child_item, parent, false)
            return CustomChildViewHolder(view)
        } else {
            val view = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            return LoadingViewHolder(view)
        }
    }

    /**
     * Maps the model's viewType onto the adapter's three types; a null element at the position
     * throws NullPointerException.
     */
    override fun getItemViewType(position: Int): Int = when {
        processBavariaBlockObjectModel[position]!!.viewType == TYPE_TOP_HEADER -> TYPE_TOP_HEADER
        processBavariaBlockObjectModel[position]!!.viewType == TYPE_CHILD        -> TYPE_CHILD
        else                        -> VIEW_LOADINGTYPE
    }
    /**
     * Loading rows are ordinary list entries, so they are included in this count.
     */
    override fun getItemCount(): Int = processBavariaBlockObjectModel.size


    /**
     * This is where the recyclerView layout which instantiated by holder is actually populated with the data - Done inside
     * onBindViewHolder
     *
     * @param holder     Represents the Holder Class object instantiated in onCreateViewHolder
     * @param position   Represents the position of the item in the ArrayList.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if(holder is CustomViewHolder ) {

            val titleLayoutTextView: TextView = holder.view.findViewById(R.id.formula_sub_items_title_textView)
            titleLayoutTextView.text = processBavariaBlockObjectModel[position]!!.titleText

            // The title is tinted only when dashboardItem is set; Color.parseColor throws
            // IllegalArgumentException if the global colour string cannot be parsed.
            if (dashboardItem != null) {
                titleLayoutTextView.setTextColor(Color.parseColor(GlobalApplication.processBavariaTintColor))
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }

            // This branch only logs; the assignment stores the same value back. A null
            // backgroundImageNameOnlyDetails throws at the !! check.
            when (val item = dashboardMicrositeItem) {
                null -> {
                    Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
                }
                else -> {
                    dashboardMicrositeItem = item
                    Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")
                    when {
                        item.backgroundImageNameOnlyDetails!!.isEmpty() || item.backgroundImageNameOnlyDetails == "" -> {
                            Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                        }
                    }
                }
            }
        }
        else if (holder is CustomChildViewHolder) {

            val model = processBavariaBlockObjectModel[position]!!
            val itemTitle: TextView = holder.view.findViewById(R.id.process_bavaria_child_items_title_textView)
            val regionTitleText: TextView = holder.view.findViewById(R.id.process_bavaria_child_items_regional_title_textView)
            val itemHtmlWebView: WebView = holder.view.findViewById(R.id.process_bavaria_child_items_html_webView)

            itemTitle.text = model.titleText
            regionTitleText.text = model.regionalAdditionTitle
            // Both visibility branches are set because holders are reused, and GONE frees the
            // subtitle's space when the flag is false.
            if (model.regionalAdditionBool) {

                regionTitleText.visibility = View.VISIBLE
            } else {

                regionTitleText.visibility = View.GONE
            }

            // Here, configure the html into the RecyclerView Element
            itemHtmlWebView.visibility = View.VISIBLE
            // Scripts in the HTML body run only because JavaScript is enabled here.
            itemHtmlWebView.settings?.javaScriptEnabled = true
            itemHtmlWebView.settings?.javaScriptCanOpenWindowsAutomatically = true

            if(dashboardMicrositeItem != null) {
                itemHtmlWebView.webViewClient = CustomWebViewClient(activity, itemHtmlWebView, dashboardItem)
            } else {
                itemHtmlWebView.webViewClient = CustomWebViewClient(activity, itemHtmlWebView, dashboardItem)
            }

            // The chrome client is created on every bind, so a recycled holder always gets a fresh
            // one tied to the current activity.
            itemHtmlWebView.webChromeClient = CustomWebChromeClient(activity)
            // With a null base URL the page loads as about:blank, so relative links inside
            // detailsHtmlText have no base to resolve against.
            itemHtmlWebView.loadDataWithBaseURL(null, model.detailsHtmlText, "text/html", "UTF-8", null)
            // The transparent background lets the row's own background show behind the HTML.
            itemHtmlWebView.setBackgroundColor(Color.TRANSPARENT)

            // Returning true consumes every touch, so the WebView itself never scrolls or reacts
            // to taps.
            itemHtmlWebView.setOnTouchListener { _: View, _: MotionEvent ->
                Timber.logMessage("TimberOut","hbvurebeiufc")
                return@setOnTouchListener true }

            // The value is in dp; helper.dpsToPixels turns it into pixels for the current screen
            // before it is used as a margin.
            val marginBottom = -12
            val setMarginBottom = helper.dpsToPixels(activity, marginBottom)

            // The cast assumes the WebView sits in a parent whose layout params support margins;
            // otherwise it throws ClassCastException.
            val params = itemHtmlWebView.layoutParams as ViewGroup.MarginLayoutParams
            // A negative bottom margin draws the following content up over the lower edge of the
            // WebView.
            params.bottomMargin = setMarginBottom
            itemHtmlWebView.layoutParams = params
            // requestLayout makes the changed margin take effect on the next layout pass.
            itemHtmlWebView.requestLayout()

            // Opacity is set back to fully opaque on each bind.
            itemHtmlWebView.alpha = 1f

            // The arrow is tinted only when dashboardItem is set; SRC_ATOP keeps the icon's shape
            // and replaces its colour.
            if (dashboardItem != null) {
                val arrowImageView: ImageView = holder.view.findViewById(R.id.process_bavaria_child_item_arrow_icon_image)
                arrowImageView.setColorFilter(Color.parseColor(GlobalApplication.processBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }

            when (val item = dashboardMicrositeItem) {
                null -> {
                    Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
                }
                else -> {
                    dashboardMicrositeItem = item
                    Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${this.javaClass.name}")
                    when {
                        item.backgroundImageNameOnlyDetails!!.isEmpty() || item.backgroundImageNameOnlyDetails == "" -> {
                            Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n ${this.javaClass.name}")
                        }
                    }
                }
            }

        }
        else if (holder is LoadingViewHolder) {

            // Indeterminate mode makes the bar spin without a progress value.
            holder.progressBar.isIndeterminate = true

            // With no microsite item, the spinner takes the global colour through a SRC_IN colour
            // filter. Otherwise DrawableCompat tints it with the item's progressBarTintColor,
            // which must be a colour string Color.parseColor can read.
            when (val item = dashboardMicrositeItem) {
                null -> {
                    Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
                    holder.progressBar.indeterminateDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN)
                }
                else -> {
                    dashboardMicrositeItem = item
                    Timber.logMessage("MicrositeItemFD", "${dashboardMicrositeItem!!.progressBarTintColor}   ${this.javaClass.name}")
                    DrawableCompat.setTint(holder.progressBar.indeterminateDrawable, Color.parseColor(item.progressBarTintColor))
                }
            }
        }
    }

}
