/*
 * An adapter that lists service items and turns any null entry into a loading-spinner row, and it
 * also triggers paged loading as the list scrolls. The constructor adds a scroll listener that
 * calls ILoadMore once the end comes near, then blocks further calls until the owner calls
 * setLoaded, so each page load pairs with one setLoaded call. Rows take their colours from
 * dashboardMicrositeItem when one is given, and from GlobalApplication values otherwise. The
 * service-tint colour is applied only when dashboardItem is non-null.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.shape.MaterialShapeDrawable
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.LoadingViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

class ServicesBavarianItemsListAdapter(recyclerView: RecyclerView, activity: Activity, private val servicesObject: List<ServiceItems?>, dashboardItem: DashboardEntity? = null, dashboardMicrositeItem: MicrositelayoutEntity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var activity: Activity
    private val helper: HelperDate
    private var mainConfig: MainConfig
    private val config: AppConfig
    /**
     * getItemViewType returns these two values, and onCreateViewHolder compares against them to
     * pick the layout.
     */
    val VIEW_ITEMTYPE = 0
    val VIEW_LOADINGTYPE = 1
    /**
     * This is how many positions before the end a load is triggered. For example, with 20 items it
     * fires once position 15 or later is completely visible.
     */
    internal var visibleThreshold = 5
    internal var lastVisibleItem: Int = 0
    internal var totalItemCount: Int = 0
    /**
     * This flag stops onLoadMore from firing on every scroll event while a page is loading. It is
     * set by the scroll listener and cleared only by setLoaded.
     */
    internal var isLoading: Boolean = false
    internal var loadMore: ILoadMore? = null

    //    DashboardItem for tint color
    private var dashboardItem: DashboardEntity?
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    internal var firstVisibleItem: Int = 0

    init {
        this.activity = activity
        this.dashboardItem = dashboardItem
        this.dashboardMicrositeItem = dashboardMicrositeItem
        this.mainConfig = MainConfig()
        this.config = AppConfig()
        helper = HelperDate()
        // The RecyclerView must already have a LinearLayoutManager attached before this adapter is
        // built, or this cast throws.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.logMessage("onScrolled", "loadMore $dy")
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Worked example: with totalItemCount 20 and lastVisibleItem 15, 20 <= 15 + 5
                // holds, so a load starts. When nothing is completely visible, the position is -1,
                // and the test is 20 <= 4, which is false.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null)
                        loadMore!!.onLoadMore(lastVisibleItem)
                    // This is set even when no ILoadMore is registered, so later scrolls stay
                    // quiet until setLoaded is called.
                    isLoading = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }
        })
    }

    /**
     * The owner must call this once new items are in the list, or the scroll listener never
     * requests another page.
     */
    fun setLoaded() {
        this.isLoading = false
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    /**
     * The count includes null entries, so each loading row takes up a position.
     */
    override fun getItemCount(): Int {
        return servicesObject.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return if (viewType == VIEW_ITEMTYPE) {
            view = LayoutInflater.from(activity).inflate(R.layout.services_item, parent, false)
            CustomViewHolder(view)
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
            LoadingViewHolder(view)
        }
    }

    /**
     * A null entry is rendered as a loading row, so a spinner can be shown by putting null into
     * the list.
     */
    override fun getItemViewType(position: Int): Int {
        return if (servicesObject[position] == null)
            VIEW_LOADINGTYPE
        else
            VIEW_ITEMTYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CustomViewHolder) {
            val items = servicesObject[position]

            // The non-null assertion holds because only non-null positions get the item view type
            // and therefore a CustomViewHolder.
            holder.titleTextView.text = items!!.bezeichnung

            val categoryTextView = holder.categoryTextView

            // Both branches reset the text, alpha and margins because holders are recycled.
            // Without that, a row without an online process could keep the label of an earlier
            // row. The -30dp top margin in the else branch pulls the hidden label up so it takes
            // no visible space.
            if (items.onlineprozess) {
                categoryTextView.text = mainConfig.servicesModuleOnlineProcessText
                categoryTextView.alpha = 1f
                val textLayoutParams = categoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                textLayoutParams.bottomMargin = helper.dpsToPixels(activity, 28)
                textLayoutParams.topMargin = helper.dpsToPixels(activity, 16)
                categoryTextView.layoutParams = textLayoutParams
                categoryTextView.requestLayout()
            } else {
                categoryTextView.text = ""
                categoryTextView.alpha = 0f
                val textLayoutParams = categoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                textLayoutParams.bottomMargin = helper.dpsToPixels(activity, 0)
                textLayoutParams.topMargin = helper.dpsToPixels(activity, -30)
                categoryTextView.layoutParams = textLayoutParams
                categoryTextView.requestLayout()
            }

            // Color.parseColor throws IllegalArgumentException if the stored colour string cannot
            // be parsed.
            if (dashboardItem != null) {
                holder.arrowImageView.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor), android.graphics.PorterDuff.Mode.SRC_ATOP)
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }


            if (dashboardMicrositeItem != null) {
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this.javaClass.name)

                // This check only logs. The !! here throws if backgroundImageNameOnlyDetails is
                // null.
                if ((dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty()) || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n " + this.javaClass.name)
                }
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }


        } else if (holder is LoadingViewHolder) {
            // The spinner colour comes from the microsite's progressBarTintColor when a microsite
            // item exists. Otherwise the GlobalApplication colour is used with SRC_IN.
            holder.progressBar.isIndeterminate = true
            if (dashboardMicrositeItem != null) {
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", dashboardMicrositeItem!!.progressBarTintColor + "   " + this.javaClass.name)
                DrawableCompat.setTint(holder.progressBar.indeterminateDrawable, Color.parseColor(dashboardMicrositeItem!!.progressBarTintColor))
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
                holder.progressBar.indeterminateDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout), android.graphics.PorterDuff.Mode.SRC_IN)
            }
        }
    }

    /**
     * This is an inner class so its init can read the adapter's dashboard fields. The colours are
     * therefore fixed once per holder at creation, not on each bind.
     */
    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.services_items_title_textView)
        val categoryTextView: TextView = itemView.findViewById(R.id.service_category_item_textView)
        val arrowImageView: ImageView = itemView.findViewById(R.id.services_item_arrow_icon_image)

        init {
            categoryTextView.text = ""

            val shape = MaterialShapeDrawable()
            val drawable = GradientDrawable()
            // GradientDrawable takes the corner radius in pixels, so the rounding is not scaled by
            // screen density.
            drawable.cornerRadius = 29f


            // A microsite colour takes precedence for the label text. GlobalApplication supplies
            // the fallback.
            if (dashboardMicrositeItem != null) {
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage("MicrositeItemFD", "categoryLabelTextColor: " + dashboardMicrositeItem!!.categoryLabelTextColor + " " + this.javaClass.name)
                categoryTextView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.categoryLabelTextColor))
            } else {
                Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: " + GlobalApplication.categoryLabelTextColorLayout)
                categoryTextView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout))
            }


            if (dashboardItem != null) {
                categoryTextView.setBackgroundColor(Color.parseColor(GlobalApplication.servicesBavariaTintColor))
                drawable.setColor(Color.parseColor(GlobalApplication.servicesBavariaTintColor))
                // This replaces the plain background colour set two lines above, so the label ends
                // up with the same tint but with rounded corners.
                categoryTextView.background = drawable
            } else {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
            }

            // Centring is applied whatever the dashboard state.
            categoryTextView.gravity = Gravity.CENTER
        }
    }
}
