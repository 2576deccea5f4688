/*
 * Shows a list of FormulaBavariaObjectModel items in a RecyclerView as three kinds of row, picked
 * per item by its viewType: a title header, a formula child row, and a loading spinner. A child
 * row has a subtitle, a category badge and a contract icon. The constructor adds a scroll listener
 * to the RecyclerView's LinearLayoutManager, which calls the ILoadMore callback near the end of
 * the list. After that, isLoading blocks further calls until setLoaded is invoked. Colors come
 * from the dashboard or microsite entity passed in, or else from GlobalApplication values; some
 * are applied when a child holder is created and some on each bind. Click listeners must be
 * registered before rows are tapped, because the click handlers dereference them unconditionally.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.adapter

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
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model.FormulaBavariaObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.FormulaBavariaAdapterListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

/**
 * The list is only read through its size and by index. A non-null dashboardItem turns on the tint
 * color for header titles, child icons and the category badge. A non-null dashboardMicrositeItem
 * switches the category text color and the spinner tint from the global values to the microsite's
 * own values.
 */
class FormulaBavariaItemsListAdapter(recyclerView: RecyclerView, private var activity: Activity, private val formulaBlockObjectModel: List<FormulaBavariaObjectModel>,
                                     private var dashboardItem: DashboardEntity? = null,
                                     private var dashboardMicrositeItem: MicrositelayoutEntity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives onLoadMore from the scroll listener. When it is null, the threshold check still
     * runs and still sets isLoading.
     */
    internal var loadMore: ILoadMore? = null
    /**
     * Gate for load-more. It is true from the moment the threshold is reached until setLoaded
     * clears it, so one scroll gesture that produces many onScrolled calls fires onLoadMore at
     * most once.
     */
    internal var isLoading: Boolean = false
    /**
     * Number of rows from the end at which loading starts. With 20 items, fully showing position
     * 15 gives 20 <= 15 + 5 and triggers it.
     */
    internal var visibleThreshold = 5
    internal var lastVisibleItem: Int = 0
    internal var totalItemCount: Int = 0
    /**
     * These constants are compared against each model's viewType in getItemViewType: 0 means
     * header, 1 means child, and any other value becomes the loading type 2.
     */
    var TYPE_TOP_HEADER = 0
        private set
    val TYPE_CHILD = 1
    val VIEW_LOADINGTYPE = 2

    /**
     * Supplies the label text shown on the badge of prefillable child rows.
     */
    private var mainConfig = MainConfig()
    private val helper = HelperDate()

    internal var firstVisibleItem: Int = 0
    /**
     * Both listeners are dereferenced with !! inside the click handlers, so a click before the
     * matching setter has been called throws a NullPointerException.
     */
    internal var itemSingleOnClickListen: FormulaBavariaAdapterListener? = null

    internal var contractImageViewOnClickListen: FormulaBavariaAdapterListener? = null

    fun setSingleClickItem(iClickItemListen: FormulaBavariaAdapterListener) {
        this.itemSingleOnClickListen = iClickItemListen
    }

    fun setContractImageClickItem(iClickImageListen: FormulaBavariaAdapterListener) {
        this.contractImageViewOnClickListen = iClickImageListen
    }

    /**
     * The load-more consumer must call this once its new data has arrived. Until then, the scroll
     * listener never calls onLoadMore again.
     */
    fun setLoaded() {
        isLoading = false
    }

    init {
        // The cast throws unless the RecyclerView already has a LinearLayoutManager when the
        // adapter is constructed, so set the layout manager first.
        val linearLayoutManager = recyclerView
                .layoutManager as LinearLayoutManager

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.logMessage("onScrolled", "loadMore $dy")

                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager
                        .findLastCompletelyVisibleItemPosition()
                // findLastCompletelyVisibleItemPosition returns -1 when no row is fully visible.
                // So with 3 items, 3 <= -1 + 5 holds and loading can start before any row is fully
                // shown. With 20 items and the last fully visible position at 14, 20 <= 19 is
                // false.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (loadMore != null) {
                        loadMore!!.onLoadMore(lastVisibleItem)

                    }
                    // This is set even when loadMore is null, which keeps further triggers off
                    // until setLoaded is called.
                    isLoading = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        this.loadMore = iLoadMore
    }

    override fun getItemCount(): Int {
        return formulaBlockObjectModel.size
    }

    /**
     * Any viewType other than the header and child constants falls through to the loading layout.
     * This matches getItemViewType, which maps every unknown value to VIEW_LOADINGTYPE.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_TOP_HEADER) {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.formula_item, viewGroup, false)
            return CustomViewHolder(itemView)
        } else if (viewType == TYPE_CHILD) {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.formula_bavaria_child_item, viewGroup, false)
            return CustomChildViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(activity).inflate(R.layout.loading_layout, viewGroup, false)
            return LoadingViewHolder(itemView)
        }

    }

    /**
     * Declared inner so its init can read the adapter's dashboard and microsite entities. Colors
     * set here are applied once per inflated view and are not refreshed on rebind.
     */
    internal inner class CustomChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView
        val subtitleTextView: TextView
        val categoryTextView: TextView
        val arrowImageView: ImageView
        val contractImageView: ImageView
        /**
         * Holds the top margin from the inflated layout, so onBindViewHolder can restore it after
         * the empty-subtitle branch has overwritten it with a negative value.
         */
        val subtitleTopMargin: Int

        init {
            titleTextView = itemView.findViewById<TextView>(R.id.formula_bavaria_child_items_title_textView)
            subtitleTextView = itemView.findViewById<TextView>(R.id.formula_bavaria_child_items_sub_title_textView)
            categoryTextView = itemView.findViewById<TextView>(R.id.formula_bavaria_child_category_item_textView)
            arrowImageView = itemView.findViewById<ImageView>(R.id.formula_bavaria_child_item_arrow_icon_image)
            contractImageView = itemView.findViewById<ImageView>(R.id.formula_bavaria_child_item_contract_icon_image)
            subtitleTopMargin = (subtitleTextView.layoutParams as ViewGroup.MarginLayoutParams).topMargin

            categoryTextView.text = ""

            val materialShapeDrawable = MaterialShapeDrawable()
            val shapeDrawable = GradientDrawable()
            // GradientDrawable corner radius is given in pixels, so the visible rounding of the
            // badge varies with screen density.
            shapeDrawable.cornerRadius = 29F


            dashboardMicrositeItem?.let {
                dashboardMicrositeItem = it
                Timber.logMessage("MicrositeItemFD", "categoryLabelTextColor: " + dashboardMicrositeItem!!.categoryLabelTextColor + " " + javaClass.name)
                // Color.parseColor throws IllegalArgumentException on an unparseable string, so a
                // malformed categoryLabelTextColor makes holder creation fail.
                categoryTextView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.categoryLabelTextColor))
            } ?: apply {
                Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: " + GlobalApplication.categoryLabelTextColorLayout)
                categoryTextView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout))
            }


            dashboardItem?.let {
                // The plain background color is replaced two lines later by the rounded drawable,
                // which carries the same tint. The drawable is what ends up visible.
                categoryTextView.setBackgroundColor(Color.parseColor(GlobalApplication.formulaBavariaTintColor))
                shapeDrawable.setColor(Color.parseColor(GlobalApplication.formulaBavariaTintColor))
                categoryTextView.background = shapeDrawable
            } ?: apply {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

            categoryTextView.gravity = Gravity.CENTER
        }
    }

    /**
     * Value 0 maps to header, 1 maps to child, and every other value, including 2, maps to the
     * loading row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (formulaBlockObjectModel[position].viewType === TYPE_TOP_HEADER) {
            TYPE_TOP_HEADER
        } else if (formulaBlockObjectModel[position].viewType === TYPE_CHILD) {
            TYPE_CHILD
        } else {
            formulaBlockObjectModel[position].viewType
            VIEW_LOADINGTYPE
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int) {
        if (viewHolder is CustomViewHolder) {
            // The header title view is looked up by id on every bind rather than cached in the
            // holder.
            val item = formulaBlockObjectModel[index]
            (viewHolder.view.findViewById<View>(R.id.formula_sub_items_title_textView) as TextView).text = item.titleText

            // Set Color for formula bavaria
            dashboardItem?.let {
                (viewHolder.view.findViewById<View>(R.id.formula_sub_items_title_textView) as TextView).setTextColor(Color.parseColor(GlobalApplication.formulaBavariaTintColor))
            } ?: apply {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

            dashboardMicrositeItem?.let {
                dashboardMicrositeItem = it
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name)
                // The !! throws if the microsite entity has no backgroundImageNameOnlyDetails. The
                // check after it only logs and changes no view. The same applies to the matching
                // block at the end of the child branch.
                val backgroundImageName = it.backgroundImageNameOnlyDetails!!
                if (backgroundImageName.isEmpty() || it.backgroundImageNameOnlyDetails == "") {
                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check" + "\n " + javaClass.name)
                }
            } ?: apply {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

        } else if (viewHolder is CustomChildViewHolder) {
            val item = formulaBlockObjectModel[index]
            viewHolder.titleTextView.text = item.titleText
            viewHolder.subtitleTextView.text = item.regionalAdditionTitle

            val titleTextView = viewHolder.titleTextView
            val subtitleTextView = viewHolder.subtitleTextView
            val categoryTextView = viewHolder.categoryTextView
            val contractImageView = viewHolder.contractImageView

            // Bei leeren subtitle - wenn der Subtitle leeren ist etwas die verhältnis von Subtitle zu Title Textview verbessen
            if (item.regionalAdditionTitle == "") {
                // An empty subtitle is hidden through alpha rather than visibility, so it still
                // takes layout space. The -30 dp top margin pulls it up under the title to cancel
                // that space. Only the exact empty string matches, so a string of spaces keeps the
                // normal layout.
                subtitleTextView.text = ""
                subtitleTextView.alpha = 0f
                val layoutParams = subtitleTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = helper.dpsToPixels(activity, 0)
                layoutParams.topMargin = helper.dpsToPixels(activity, -30)
                subtitleTextView.layoutParams = layoutParams
                subtitleTextView.requestLayout()

            }
            else {
                // The bottom margin is set and the top margin is restored to the layout's value,
                // undoing the empty-subtitle branch on a recycled holder.
                subtitleTextView.alpha = 1f
                val layoutParams = subtitleTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = helper.dpsToPixels(activity, 20)
                layoutParams.topMargin = viewHolder.subtitleTopMargin
                subtitleTextView.layoutParams = layoutParams
                subtitleTextView.requestLayout()
            }

            // Prefillable forms show the online form label, others hide the category label
            if(item.prefillableBool){
                // Both branches set the text, the alpha and both margins, so a recycled holder
                // never keeps the previous row's badge. The hidden branch uses the same -30 dp
                // pull-up as the empty subtitle.
                categoryTextView.text = mainConfig.formulaOnlinePrefilledForm
                categoryTextView.alpha = 1f
                val layoutParams = categoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = helper.dpsToPixels(activity, 28)
                layoutParams.topMargin = helper.dpsToPixels(activity, 16)
                categoryTextView.layoutParams = layoutParams
                categoryTextView.requestLayout()
            }
            else{
                categoryTextView.text = ""
                categoryTextView.alpha = 0f
                val layoutParams = categoryTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = helper.dpsToPixels(activity, 0)
                layoutParams.topMargin = helper.dpsToPixels(activity, -30)
                categoryTextView.layoutParams = layoutParams
                categoryTextView.requestLayout()
            }

            // Wenn kein vertrag Icon da ist und auch kein Fließtext dann ...
            if(item.longDetailsHtmlText == "" && item.writtenFormRequirementHtmlText == ""){
                // The icon is hidden only when both HTML texts are exactly empty; if either has
                // content, it is shown. The title and subtitle end margins switch between 26 and 7
                // along with it. The same MarginLayoutParams objects are edited in place, so the
                // top and bottom margins set above are kept.
                contractImageView.requestLayout()
                contractImageView.visibility = View.GONE
                var layoutParams = titleTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginEnd = helper.dpsToPixels(activity, 26)
                titleTextView.layoutParams = layoutParams
                titleTextView.requestLayout()
                layoutParams = subtitleTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginEnd = helper.dpsToPixels(activity, 26)
                subtitleTextView.layoutParams = layoutParams
                subtitleTextView.requestLayout()
            }
            else{
                contractImageView.requestLayout()
                contractImageView.visibility = View.VISIBLE
                var layoutParams = titleTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginEnd = helper.dpsToPixels(activity, 7)
                titleTextView.layoutParams = layoutParams
                titleTextView.requestLayout()
                layoutParams = subtitleTextView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.marginEnd = helper.dpsToPixels(activity, 7)
                subtitleTextView.layoutParams = layoutParams
                subtitleTextView.requestLayout()

            }

            // Set Color for formula bavaria
            dashboardItem?.let {
                // SRC_ATOP paints the global tint over the icon pixels and keeps their alpha.
                // dashboardItem is adapter-wide, so every child row gets the same tinting
                // decision.
                viewHolder.arrowImageView.setColorFilter(Color.parseColor(GlobalApplication.formulaBavariaTintColor),  android.graphics.PorterDuff.Mode.SRC_ATOP)
                viewHolder.contractImageView.setColorFilter(Color.parseColor(GlobalApplication.formulaBavariaTintColor),  android.graphics.PorterDuff.Mode.SRC_ATOP)
            } ?: apply {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }


            // The listeners are replaced on every bind and capture the index of that bind. That
            // index is the position the registered listener receives.
            viewHolder.itemView.setOnClickListener {
                Timber.logMessage("itemClick", "Test")
                itemSingleOnClickListen!!.itemSingleOnClick(viewHolder.itemView, index)
            }

            // For Icon Click
            viewHolder.contractImageView.setOnClickListener {
                contractImageViewOnClickListen!!.contractImageViewOnClick(viewHolder.itemView, index)
            }


            dashboardMicrositeItem?.let {
                dashboardMicrositeItem = it
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + javaClass.name)
                val backgroundImageName = it.backgroundImageNameOnlyDetails!!
                if (backgroundImageName.isEmpty() || it.backgroundImageNameOnlyDetails == "") {

                    Timber.logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check" + "\n " + javaClass.name)
                }
            } ?: apply {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
            }

        } else if (viewHolder is LoadingViewHolder) {
            // The spinner is forced into indeterminate mode on each bind, since only its
            // indeterminate drawable is tinted below.
            viewHolder.progressBar.isIndeterminate = true


            dashboardMicrositeItem?.let {
                dashboardMicrositeItem = it
                Timber.logMessage("MicrositeItemFD", "Micro: " + dashboardMicrositeItem!!.progressBarTintColor + "   " + javaClass.name)
                // The microsite color is applied with DrawableCompat.setTint, while the fallback
                // uses a SRC_IN color filter with the global layout color. Either parse throws on
                // a malformed color string.
                DrawableCompat.setTint(viewHolder.progressBar.indeterminateDrawable, Color.parseColor(it.progressBarTintColor))
            }
                    ?: apply {
                        Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
                        viewHolder.progressBar.indeterminateDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN)
                    }

        }
    }
}
