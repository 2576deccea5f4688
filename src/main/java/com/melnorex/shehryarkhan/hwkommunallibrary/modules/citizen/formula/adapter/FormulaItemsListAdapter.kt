/*
 * Shows the formula list as a flat RecyclerView sequence of header, child and loading rows, and
 * asks for more rows as the user nears the end. The adapter keeps the list it receives by
 * reference and reads it on every count, type and bind call, so rows a caller appends appear once
 * notifyDataSetChanged is called. A scroll listener added at construction calls
 * loadMore.onLoadMore and sets isLoading, and further requests stay blocked until setLoaded clears
 * the flag. Colors come from GlobalApplication, or from the microsite item when one was passed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.adapter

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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.model.FormulaObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.CustomChildViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.CustomViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter.LoadingViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

/**
 * recyclerView must already have a LinearLayoutManager, since the init block casts it and throws
 * otherwise. dashboardItem and dashboardMicrositeItem are optional and only switch tinting and
 * logging in onBindViewHolder.
 */
class FormulaItemsListAdapter(recyclerView: RecyclerView,
                              activity: Activity,
                              formulaBlockObjectModel: MutableList<FormulaObjectModel>,
                              dashboardItem: DashboardEntity? = null,
                              dashboardMicrositeItem: MicrositelayoutEntity? = null
) :



    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the same list object the caller passed in, not a copy, so the caller may append to
     * it and then notify the adapter.
     */
    private val formulaBlockObjectModel: MutableList<FormulaObjectModel> = formulaBlockObjectModel
    private var activity: Activity = activity
    private var dashboardItem: DashboardEntity? = dashboardItem
    private var dashboardMicrositeItem: MicrositelayoutEntity? = dashboardMicrositeItem



     /**
      * View type codes: rows whose viewType is neither TYPE_TOP_HEADER (0) nor TYPE_CHILD (1) are
      * shown as loading rows with VIEW_LOADINGTYPE (2).
      */
     val VIEW_LOADINGTYPE:Int = 2

     var TYPE_TOP_HEADER:Int = 0
         private set
     val TYPE_CHILD:Int = 1


    /**
     * Number of rows from the end at which the next page is requested.
     */
    internal var visibleThreshold: Int =5

    internal var lastVisibleItem:Int = 0
    internal var totalItemCount:Int= 0
    /**
     * True from a load request until setLoaded is called; while it is true, scrolling requests
     * nothing.
     */
    internal var isLoading:Boolean= false
    internal var loadMore: ILoadMore? =null

    internal var firstVisibleItem: Int = 0


    init {

        // The layout manager is read once here, so a manager set later is not seen by the
        // listener.
        var linearLayoutManager =  recyclerView.layoutManager as LinearLayoutManager
        recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.logMessage("onScrolled","loadMore "+dy)
                totalItemCount = linearLayoutManager.itemCount
                // Only fully visible rows count, so a row partly showing at the bottom does not
                // move the trigger.
                lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Example: with 20 rows and row 15 as the last fully visible one, 20 <= 15+5 holds
                // and a page is requested, but at row 14 it does not. With no fully visible row
                // the position is -1, so an empty list (0 <= 4) also triggers.
                if(!isLoading && totalItemCount <= lastVisibleItem+visibleThreshold){
                    // onLoadMore runs before isLoading is set, so a setLoaded called inside
                    // onLoadMore itself would be overwritten. With no loadMore set, isLoading
                    // still turns true and stays so until setLoaded.
                    loadMore?.onLoadMore(lastVisibleItem)
                    isLoading=true
                }
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * The load callbacks call this once a page is handled or has failed, so that the next scroll
     * can trigger again.
     */
    fun setLoaded() {
        isLoading=false
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore=iLoadMore
    }


    override fun getItemCount(): Int {
        return formulaBlockObjectModel.size
    }


    /**
     * Each type code gets its own layout and holder, and any other code gets the loading layout,
     * matching getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       if(viewType == TYPE_TOP_HEADER)
       {
           val layoutInflater: LayoutInflater = LayoutInflater.from (activity)
           val cellForRow = layoutInflater.inflate(
               R.layout.formula_item,
               parent,
               false
           )
           return CustomViewHolder(cellForRow)
       }else if(viewType == TYPE_CHILD)
       {
           val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
           val cellForRow =
               layoutInflater.inflate(R.layout.formula_child_item, parent, false)
           return CustomChildViewHolder(cellForRow)
       }else {
           val v = LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false)
           return LoadingViewHolder(v)
       }

    }

    /**
     * Header and child rows return their own viewType, and anything else returns VIEW_LOADINGTYPE,
     * so a row with an unknown type still gets a holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            formulaBlockObjectModel[position].viewType == TYPE_TOP_HEADER ->  {
                TYPE_TOP_HEADER
            }
            formulaBlockObjectModel[position].viewType == TYPE_CHILD ->  {
                TYPE_CHILD
            }
            else ->{
                formulaBlockObjectModel[position].viewType
                VIEW_LOADINGTYPE
            }
        }
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row: FormulaObjectModel

        // The holder's class, not the position, picks the binding branch, and both text branches
        // show the row's titleText.
        if (holder is CustomViewHolder) {
            row = formulaBlockObjectModel[position]
            holder.view.findViewById<TextView>(R.id.formula_sub_items_title_textView).text =  row.titleText
            // With a dashboard item the title is tinted with GlobalApplication.formulaTintColor,
            // and Color.parseColor throws IllegalArgumentException if that string is not a valid
            // color.
            if (dashboardItem!=null) {
                holder.view.findViewById<TextView>(R.id.formula_sub_items_title_textView).setTextColor(Color.parseColor(GlobalApplication.formulaTintColor))
            }
            else
            {
                Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+this::class.java.name)
            }

            if (dashboardMicrositeItem!=null) {
                // The local copy lets the nullable property be read as non-null.
                val dashboardMicrositeItem: MicrositelayoutEntity = dashboardMicrositeItem!!
                Timber.logMessage("MicrositeItemFD","dashboardMicrositeItem is Micro: "+this::class.java.name)
                // The !! throws a NullPointerException if backgroundImageNameOnlyDetails is null,
                // while an empty value only logs.
                if (dashboardMicrositeItem.backgroundImageNameOnlyDetails!!.isEmpty()||dashboardMicrositeItem.backgroundImageNameOnlyDetails=="") {

                    Timber.logMessage("BackgroundIMGEMty","dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n "+this::class.java.name)
                }
            }
            else
            {
                Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+this::class.java.name)
            }

        }
        else if (holder is CustomChildViewHolder) {
            row = formulaBlockObjectModel[position]
            holder.view.findViewById<TextView>(R.id.formula_child_items_title_textView).text =  row.titleText
            //tint the arrow icon when a dashboard item is available
            if (dashboardItem!=null) {
                // SRC_ATOP paints the color only over the icon's opaque pixels, keeping its shape.
                holder.view.findViewById<ImageView>(R.id.formula_child_item_arrow_icon_image).setColorFilter(Color.parseColor(GlobalApplication.formulaTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            else
            {
                Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+this::class.java.name)
            }
            if (dashboardMicrositeItem!=null) {
                val dashboardMicrositeItem: MicrositelayoutEntity = dashboardMicrositeItem!!
                Timber.logMessage("MicrositeItemFD","dashboardMicrositeItem is Micro: "+this::class.java.name)
                if (dashboardMicrositeItem.backgroundImageNameOnlyDetails!!.isEmpty()||dashboardMicrositeItem.backgroundImageNameOnlyDetails=="") {

                    Timber.logMessage("BackgroundIMGEMty","dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n "+this::class.java.name)
                }
            }
            else
            {
                Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+this::class.java.name)
            }
        }


        else if(holder is LoadingViewHolder)
        {
            var loadingViewHolder = holder as LoadingViewHolder
            // Loading rows always show an indeterminate spinner.
            loadingViewHolder.progressBar.setIndeterminate(true)
            // The microsite's progressBarTintColor takes priority, and without a microsite item
            // the global layout color is applied with SRC_IN instead.
            if (dashboardMicrositeItem!=null) {
                val dashboardMicrositeItem: MicrositelayoutEntity = dashboardMicrositeItem!!
                Timber.logMessage("MicrositeItemFD","Micro: "+dashboardMicrositeItem.progressBarTintColor +"   "+ this::class.java.name)

                // setTint recolors the spinner's indeterminate drawable, and Color.parseColor
                // throws on an invalid color string.
                DrawableCompat.setTint( loadingViewHolder.progressBar.indeterminateDrawable,Color.parseColor(dashboardMicrositeItem.progressBarTintColor))

            }
            else
            {
                Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: "+this::class.java.name)
                var progressDrawable =loadingViewHolder.progressBar.indeterminateDrawable
                progressDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN );
            }
        }
    }


}
