/*
 * Adapter for the paged services list, with two row kinds: a null entry becomes a spinner row, and
 * a ServiceItems entry becomes a title, an optional "online process" label and an arrow. The
 * constructor adds a scroll listener. When the user nears the end and no load is running, it calls
 * ILoadMore.onLoadMore and sets isLoading. The owner has to call setLoaded when that page request
 * ends, as OnLoadMoreCallback does, or no further page is requested. Colours come from
 * dashboardMicrositeItem when it is given, and otherwise from GlobalApplication. The list is held
 * by reference and only read here, so the owner changes it and then calls notifyDataSetChanged.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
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
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.LoadingViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

/**
 * The recyclerView must already have a LinearLayoutManager, because init casts to it and would
 * throw ClassCastException otherwise.
 */
class ServicesItemsListAdapter(
    recyclerView: RecyclerView,
    private var activity: Activity,
    private val servicesObject: List<ServiceItems?>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * mainConfig supplies the text of the online-process label.
     */
    private var mainConfig: MainConfig = MainConfig()
    private val config:AppConfig = AppConfig()
    private val helper = HelperDate()

    /**
     * These two codes are what getItemViewType returns and what onCreateViewHolder switches on;
     * the getters below expose them to callers.
     */
    private val VIEW_ITEMTYPE = 0
    private val VIEW_LOADINGTYPE = 1

    /**
     * totalItemCount and lastVisibleItem are overwritten on every scroll event and read only by
     * the load-more check.
     */
    internal var totalItemCount: Int = 0
    internal var lastVisibleItem:Int = 0
    internal var firstVisibleItem:Int = 0

    /**
     * The number of rows from the end at which the next page is requested.
     */
    internal var visibleThreshold = 5
    /**
     * isLoading is true from the moment a load is triggered until setLoaded, and it stops repeated
     * triggers during one fetch.
     */
    internal var isLoading:Boolean = false
    internal var loadMore: ILoadMore ?= null

    /**
     * Must be called after every page request ends, whether it succeeded or failed, because the
     * scroll listener stays blocked until then.
     */
    fun setLoaded(){
        isLoading = false
    }

    fun getVIEW_ITEMTYPE(): Int{
        return VIEW_ITEMTYPE
    }

    fun getVIEW_LOADINGTYPE(): Int{
        return VIEW_LOADINGTYPE
    }

    fun setLoadMore(iLoadMore: ILoadMore){
        this.loadMore = iLoadMore
    }

    init {
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                Timber.logMessage(
                    "onScrolled",
                    "loadMore ${dy}"
                )

                totalItemCount = linearLayoutManager.itemCount
                // findLastCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when
                // no row is fully visible.
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()

                // Example with 20 rows and a threshold of 5: last fully visible row 15 gives 20 <=
                // 20, so a load is triggered; row 14 gives 20 <= 19, so nothing happens. This runs
                // on any onScrolled call, whatever the direction of dy.
                if(!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)){

                    if (loadMore != null){
                       loadMore!!.onLoadMore(lastVisibleItem)
                    }
                    // The flag is set even when no loadMore listener is registered, so loading
                    // stays blocked until setLoaded is called.
                    isLoading = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    override fun getItemCount(): Int {
        return servicesObject.size
    }

    override fun getItemViewType(position: Int): Int {

        // A null entry marks where the loading spinner row goes.
        return if (servicesObject[position] == null){
            VIEW_LOADINGTYPE
        }else{
            VIEW_ITEMTYPE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEMTYPE){
            val itemView = LayoutInflater.from(activity)
                .inflate(R.layout.services_item, parent, false)
            CustomViewHolder(itemView)
        }else{
            val itemView = LayoutInflater.from(activity)
                .inflate(R.layout.loading_layout, parent, false)
            LoadingViewHolder(itemView)
        }
    }

    /**
     * The colours are applied once, when the holder is created. Holders are recycled, so
     * onBindViewHolder only changes the parts that differ per item: text, alpha and margins.
     */
    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.services_items_title_textView)
        val categoryTextView: TextView = itemView.findViewById(R.id.service_category_item_textView)
        val arrowImageView: ImageView = itemView.findViewById(R.id.services_item_arrow_icon_image)

        init {
            categoryTextView.text = ""
            val materialShapeDrawable = MaterialShapeDrawable()
            val gradientDrawable = GradientDrawable()
                // GradientDrawable takes its corner radius in pixels, not dp.
                gradientDrawable.cornerRadius = 29F
            if (dashboardMicrositeItem != null) {
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage(
                    "MicrositeItemFD",
                    "categoryLabelTextColor: "+ dashboardMicrositeItem!!.categoryLabelTextColor+" " +this.javaClass.name
                )
                // Each colour string must be one that Color.parseColor accepts, such as "#RRGGBB",
                // or it throws IllegalArgumentException.
                categoryTextView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.categoryLabelTextColor))
            }
            else {
                Timber.logMessage(
                    "MicrositeItemNull",
                    "categoryLabelTextColor: " + GlobalApplication.categoryLabelTextColorLayout
                )
                categoryTextView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout))
            }
            // Only when dashboardItem is set does the label get a rounded background filled with
            // servicesTintColor.
            if (dashboardItem != null){
                categoryTextView.setBackgroundColor(Color.parseColor(GlobalApplication.servicesTintColor))
                gradientDrawable.setColor(Color.parseColor(GlobalApplication.servicesTintColor))
                categoryTextView.background = gradientDrawable
            }
            else{
                Timber.logMessage(
                    "MicrositeItemNull",
                    "dashboardMicrositeItem is null: " + this.javaClass.name
                )
            }
            categoryTextView.gravity = Gravity.CENTER
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is CustomViewHolder) {
            val items = servicesObject[position]
            val finalHolder: CustomViewHolder = holder
            // This entry cannot be null here, because getItemViewType gives CustomViewHolder only
            // to non-null entries.
            finalHolder.titleTextView.text = items!!.bezeichnung

            // Both branches set the text, alpha and both margins. A recycled holder would
            // otherwise keep the label and spacing of the item it showed last.
            if (items.onlineprozess){
                finalHolder.categoryTextView.text = mainConfig.servicesModuleOnlineProcessText
                finalHolder.categoryTextView.alpha = 1.0F

                val paramCategory = finalHolder.categoryTextView.layoutParams as ViewGroup.MarginLayoutParams

                paramCategory.bottomMargin = helper.dpsToPixels(activity, 28)
                paramCategory.topMargin = helper.dpsToPixels(activity, 16)
                finalHolder.categoryTextView.layoutParams = paramCategory
                finalHolder.categoryTextView.requestLayout()

            }else{
                finalHolder.categoryTextView.text  = ""
                finalHolder.categoryTextView.alpha = 0.0F

                val paramCategory = finalHolder.categoryTextView.layoutParams as ViewGroup.MarginLayoutParams

                paramCategory.bottomMargin = helper.dpsToPixels(activity,0)
                // The label is invisible but still takes up space, and the -30dp top margin pulls
                // the layout up to cover it.
                paramCategory.topMargin = helper.dpsToPixels(activity, -30)
                finalHolder.categoryTextView.layoutParams = paramCategory
                finalHolder.categoryTextView.requestLayout()
            }

            // The arrow is tinted with servicesTintColor only when dashboardItem is set; otherwise
            // it keeps its default look.
            if (dashboardItem != null){

                finalHolder.arrowImageView.setColorFilter(
                    Color.parseColor(
                        GlobalApplication.servicesTintColor),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            else{
                Timber.logMessage(
                    "MicrositeItemNull",
                    "dashboardMicrositeItem is null: " + this.javaClass.name
                )
            }

            if (dashboardMicrositeItem != null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage(
                    "MicrositeItemFD",
                    "dashboardMicrositeItem is Micro: " + this.javaClass.name
                )

                if (dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){
                        Timber.logMessage(
                            "BackgroundIMGEMty",
                            "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n " + this.javaClass.name
                        )

                }
            }else{
                Timber.logMessage(
                    "MicrositeItemNull",
                    "dashboardMicrositeItem is null: " + this.javaClass.name
                )
            }

        }else if (holder is LoadingViewHolder){
            val loadingViewHolder: LoadingViewHolder = holder
            // The spinner row has no progress value, only a continuous animation.
            loadingViewHolder.progressBar.isIndeterminate = true

            if (dashboardMicrositeItem != null){
                dashboardMicrositeItem = dashboardMicrositeItem
                Timber.logMessage(
                    "MicrositeItemFD",
                    dashboardMicrositeItem!!.progressBarTintColor +"   "+ this.javaClass.name
                )

                    // The spinner uses the microsite's progressBarTintColor first, and otherwise
                    // the global progressBarTintColorLayout applied with SRC_IN.
                    DrawableCompat.setTint(loadingViewHolder.progressBar.indeterminateDrawable, Color.parseColor(dashboardMicrositeItem!!.progressBarTintColor))

            }else{
                Timber.logMessage(
                    "MicrositeItemNull",
                    "dashboardMicrositeItem is null: " + this.javaClass.name
                )
                loadingViewHolder.progressBar.indeterminateDrawable.setColorFilter(
                    Color.parseColor(
                        GlobalApplication.progressBarTintColorLayout
                    ), PorterDuff.Mode.SRC_IN)
            }
        }

    }
}
