/*
 * Shows a flat list of process rows as header, child or loading views, picked from each row's
 * viewType. A scroll listener added in init triggers paging. When no load is pending and the last
 * fully visible row is within visibleThreshold of the end, it calls the registered ILoadMore and
 * sets isLoading. The owner must append rows, notify, and call setLoaded before another page can
 * be requested. Binding tints titles, arrows and the spinner differently depending on whether
 * dashboardItem or dashboardMicrositeItem was passed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber.Companion.logMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.model.ProcessObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

/**
 * The adapter reads processBlockObjectModel on every count and bind call, so changes to it show up
 * once the owner sends a notify. Every entry must be non-null, because getItemViewType and the
 * bind code use !! on it.
 */
class ProcessItemsListAdapter(
    recyclerView: RecyclerView,
    private var activity: Activity,
    private val processBlockObjectModel: List<ProcessObjectModel?>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These numbers must match the viewType values stored in ProcessObjectModel rows. Any value
     * other than 0 or 1 is treated as a loading row.
     */
    var TYPE_TOP_HEADER=0
        private set
    val TYPE_CHILD = 1
    val VIEW_LOADINGTYPE=2
    internal var lastVisibleItem: Int=0
    internal var totalItemCount: Int=0
    internal var visibleThreshold:Int= 5
    internal var firstVisibleItem:Int=0
    internal var loadMore:ILoadMore?=null
    /**
     * Set when a load is triggered and cleared only by setLoaded, so at most one request is
     * pending at a time.
     */
    internal var isLoading=false

    init {
        // The cast throws if the RecyclerView has no layout manager yet or a different kind. The
        // layout manager must therefore be set before this adapter is constructed.
        val linearLayoutManager: LinearLayoutManager=recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                logMessage("onScrolled","loadMore $dy")
                totalItemCount = linearLayoutManager.itemCount
                // This returns -1 when no row is fully visible. In that case the check below
                // becomes totalItemCount <= 4, so a load fires only for very short lists.
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // With 28 rows and threshold 5, a last fully visible row of 23 gives 28 <= 28 and
                // triggers a load, while 22 gives 28 <= 27 and does not.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {


                    loadMore?.onLoadMore(lastVisibleItem)

                    // The flag is set even when no ILoadMore is registered, which blocks further
                    // triggers until setLoaded is called.
                    isLoading = true
                }
            }



            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

            }
        })
    }

    fun setLoaded(){
        isLoading=false
    }

    fun setLoadMore(iLoadMore: ILoadMore){
        this.loadMore=iLoadMore
    }

    override fun getItemCount(): Int {
        return processBlockObjectModel.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any type other than header or child inflates the loading layout.
        if (viewType== TYPE_TOP_HEADER){
            val itemView=LayoutInflater.from(activity).inflate(R.layout.formula_item,parent,false)
            return CustomViewHolder(itemView)
        }else if (viewType==TYPE_CHILD){
            val itemView=LayoutInflater.from(activity).inflate(R.layout.formula_child_item,parent,false)
            return CustomChildViewHolder(itemView)
        }else{
            val itemView=LayoutInflater.from(activity).inflate(R.layout.loading_layout,parent,false)
            return LoadingViewHolder(itemView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            processBlockObjectModel[position]!!.viewType == TYPE_TOP_HEADER -> {
                TYPE_TOP_HEADER
            }
            processBlockObjectModel[position]!!.viewType == TYPE_CHILD -> {
                TYPE_CHILD
            }
            else -> {
                processBlockObjectModel[position]!!.viewType
                VIEW_LOADINGTYPE
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class, fixed by onCreateViewHolder from the view type, decides which row
        // layout is filled in.
        if (holder is CustomViewHolder) {
            val customViewHolder = holder as CustomViewHolder
            val rowModel = processBlockObjectModel[position]

            customViewHolder.view.findViewById<TextView>(R.id.formula_sub_items_title_textView).text =
                rowModel!!.titleText

                // Only when dashboardItem is present is the title tinted with the global process
                // color. parseColor throws on a malformed color string.
                dashboardItem?.let {
                    customViewHolder.view.findViewById<TextView>(R.id.formula_sub_items_title_textView)
                        .setTextColor(Color.parseColor(GlobalApplication.processTintColor))
                }?: logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+javaClass.name)

                dashboardMicrositeItem?.let {
                    dashboardMicrositeItem= it
                    logMessage("MicrositeItemFD","dashboardMicrositeItem is Micro: "+javaClass.name)
                    // The !! throws if backgroundImageNameOnlyDetails is null. Apart from that,
                    // this branch only logs.
                    if (it.backgroundImageNameOnlyDetails!!.isEmpty() || it.backgroundImageNameOnlyDetails==""){
                        logMessage("BackgroundIMGEMty","dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n "+javaClass.name)

                    }
                }?:logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+javaClass.name)


        }else if (holder is CustomChildViewHolder){
            val customChildViewHolder=holder as CustomChildViewHolder
            val rowModel=processBlockObjectModel[position]

            customChildViewHolder.view.findViewById<TextView>(R.id.formula_child_items_title_textView).text=rowModel!!.titleText

            dashboardItem?.let {
                // SRC_ATOP tints the arrow icon's visible pixels with the process color and keeps
                // its shape.
                customChildViewHolder.view.findViewById<ImageView>(R.id.formula_child_item_arrow_icon_image).setColorFilter(Color.parseColor(GlobalApplication.processTintColor), PorterDuff.Mode.SRC_ATOP)


            }?:logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+javaClass.name)

            dashboardMicrositeItem?.let {
                dashboardMicrositeItem= it
                logMessage("MicrositeItemFD","dashboardMicrositeItem is Micro: "+javaClass.name)
                if (it.backgroundImageNameOnlyDetails!!.isEmpty() || it.backgroundImageNameOnlyDetails==""){
                    logMessage("BackgroundIMGEMty","dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n "+javaClass.name)

                }
            }?:logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+javaClass.name)


        }else if (holder is LoadingViewHolder){
            val loadingViewHolder=holder as LoadingViewHolder
            // A loading row always shows an endless spinner, since no progress value is ever set.
            loadingViewHolder.progressBar.isIndeterminate=true

            // A microsite spinner takes its tint from the microsite's progressBarTintColor.
            // Without a microsite, a global color is applied with SRC_IN instead.
            dashboardMicrositeItem?.let {
                dashboardMicrositeItem= it
                logMessage("MicrositeItemFD",it.progressBarTintColor+"   "+javaClass.name)
                DrawableCompat.setTint(
                    loadingViewHolder.progressBar.indeterminateDrawable,
                    Color.parseColor(it.progressBarTintColor)
                )

            }?:run {
                logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+javaClass.name)
                loadingViewHolder.progressBar.indeterminateDrawable
                    .setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout) , android.graphics.PorterDuff.Mode.SRC_IN)
            }



        }
    }
}
