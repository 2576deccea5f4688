/*
 * Renders one level of an organisation tree as RecyclerView rows, each OrganisationMainChild
 * showing its title, tinted connector lines, an expand/collapse button and a nested RecyclerView
 * of its children backed by GrandChildAdapterOrganization. getItemViewType gives the final
 * position the end layout and every other position the middle layout, and onCreateViewHolder
 * inflates the matching holder. onBindViewHolder stores the row's context and hands off to
 * codeBindViewHolder, which copies either holder's views into shared locals so one code path binds
 * both. The collapsed flag lives on the model item, so a rebind reproduces the toggled state.
 * Tapping a row's opacity text goes through organisationDetailsScreen to
 * OrganisationDetailsMainActivity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationMainChild
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity

import java.io.Serializable

/**
 * The colour strings go through Color.parseColor, so they must be in a form it accepts, such as
 * "#RRGGBB". Binding and the details screen dereference dashboardItem with !!, so it must be
 * non-null before any row is bound or tapped.
 */
class ChildAdapterOrganization(
    private val newItemList: List<OrganisationMainChild>,
    private var activity: Activity,
    private var secondaryTintcolor: String,
    private var mainTextcolor: String,
    private var secondaryTextcolor: String,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set on every bind from the holder's itemView, before codeBindViewHolder uses it for the
     * nested LinearLayoutManager. Reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    private val config = AppConfig()

    private val helper = HelperDate()

    /**
     * Supplies titleOrganisations, sent as the navigation title extra when the details screen
     * opens.
     */
    private val mainConfig = MainConfig()

    /**
     * Only the final position gets the end layout. With four items, positions 0 to 2 are middle
     * rows and position 3 is last. With one item, position 0 is last.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            itemCount - 1 -> VIEW_TYPE_LAST_ITEM
            else -> VIEW_TYPE_MIDDLE_ITEM
        }
    }

    /**
     * The type argument picks the cast, so it must match the holder. onBindViewHolder passes
     * holder.itemViewType, which comes from getItemViewType.
     */
    private fun codeBindViewHolder(position: Int, item: OrganisationMainChild, type: Int, holder: RecyclerView.ViewHolder) {

        // item.children must be non-null. The !! throws NullPointerException otherwise, and the
        // list becomes the nested adapter's data.
        val childItemInner = item.children!!
        // The click toggle below flips this local copy and writes it back to item.collapsed, so a
        // rebind shows the toggled state again.
        var collapsed = item.collapsed

        // Each branch below assigns these vals, so the shared steps after the if/else never need
        // to know which holder type they hold.
        val ivExpanded: ImageView
        val parentRecyclerView: RecyclerView
        val parentTitleLayout: RelativeLayout
        val opacityTextView: TextView
        val titleTextView: TextView
        val viewVertical: View

        // Every type other than VIEW_TYPE_MIDDLE_ITEM is bound as LastItemHolder.
        if (type == VIEW_TYPE_MIDDLE_ITEM) {
            val holderMiddle = holder as MiddleItemHolder

            holderMiddle.titleTextView.text = item.title

            parentRecyclerView = holderMiddle.parentRecyclerView
            ivExpanded = holderMiddle.expandButton
            parentTitleLayout = holderMiddle.parentTextViewBox
            titleTextView = holderMiddle.titleTextView
            opacityTextView = holderMiddle.parentNewScreenButton
            viewVertical = holderMiddle.viewVertical
            // Only the middle layout has this lower segment, which carries the tree line down to
            // the next sibling. The last row has nothing below it.
            val oneRowVerticalView = holderMiddle.viewVerticalBottom

            holderMiddle.designYStart.setBackgroundColor(Color.parseColor(secondaryTintcolor))

            // Tint the tree lines and the expand button when a dashboard item is set
            dashboardItem?.let { it ->
                viewVertical.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                oneRowVerticalView.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                holderMiddle.designXMinus.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                holderMiddle.expandButton.setColorFilter(Color.parseColor(GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP);
            } ?: run {
                // Nothing is tinted in this case, so the lines and the button keep their colours
                // from the layout.
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }

        } else {
            val holderLast = holder as LastItemHolder

            holderLast.titleTextView.text = item.title

            parentRecyclerView = holderLast.parentRecyclerView
            ivExpanded = holderLast.expandButton
            parentTitleLayout = holderLast.parentTextViewBox
            titleTextView = holderLast.titleTextView
            opacityTextView = holderLast.parentNewScreenButton
            viewVertical = holderLast.viewVertical

            holderLast.designYStartLast.setBackgroundColor(Color.parseColor(secondaryTintcolor))

            // Tint the tree lines and the expand button when a dashboard item is set
            dashboardItem?.let { it ->
                viewVertical.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                holderLast.designXMinusLast.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                holderLast.expandButton.setColorFilter(Color.parseColor(GlobalApplication.organisationTintColor), PorterDuff.Mode.SRC_ATOP);
            } ?: run {
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
            }
        }

        val expandButton = ivExpanded
        val parentRV = parentRecyclerView
        if(position == 0) {
            // The first item's vertical line gets its own margins
            val params = viewVertical.layoutParams as ViewGroup.MarginLayoutParams
            // setMargins takes raw pixels, so these values are not scaled by screen density.
            params.setMargins(12, 25, 10, 0)
            viewVertical.layoutParams = params
        }

        // Sets the starting state from the model before any click, so a recycled view shows this
        // item's state and not the previous item's.
        if (collapsed) {
            parentRV.visibility = View.GONE
            expandButton.setImageResource(R.drawable.ic_plus_organisation);
        }else {
            parentRV.visibility = View.VISIBLE
            expandButton.setImageResource(R.drawable.ic_minus_organisation);
        }

        // A new LinearLayoutManager is attached on every bind, using the context stored in
        // onBindViewHolder.
        parentRV.layoutManager = LinearLayoutManager(context)

        dashboardItem!!.let {
            // Microsite dashboards pass the microsite and sub-item entities on to the grandchild
            // adapter. Other dashboards pass only dashboardItem.
            if (it.microsite) {
                parentRV.adapter = GrandChildAdapterOrganization(
                    childItemInner, activity, dashboardItem, dashboardMicrositeItem ,dashboardSubSingleItem
                )
            } else {
                parentRV.adapter = GrandChildAdapterOrganization(
                    childItemInner, activity, dashboardItem
                )
            }
        }

        // With no children, the button is hidden and its width set to 0, so the title moves into
        // its space. No toggle listener is attached here.
        if (childItemInner.isEmpty()) {
            expandButton.visibility = View.INVISIBLE
            expandButton.layoutParams.width = 0
            expandButton.requestLayout()
        } else {
            expandButton.visibility = View.VISIBLE
            // Restores the width read when the holder was created, so a holder zeroed for a
            // childless row gets its layout width back when reused for a row with children.
            expandButton.layoutParams.width = if (holder is MiddleItemHolder) holder.expandButtonWidth else (holder as LastItemHolder).expandButtonWidth
            expandButton.requestLayout()
            parentTitleLayout.setOnClickListener {
                collapsed = !collapsed
                // Writing back to the model keeps the toggle when the row scrolls away and is
                // bound again.
                item.collapsed = collapsed
                if (collapsed) {
                    parentRV.visibility = View.GONE
                    expandButton.setImageResource(R.drawable.ic_plus_organisation);
                }else {
                    parentRV.visibility = View.VISIBLE
                    expandButton.setImageResource(R.drawable.ic_minus_organisation);
                }
            }
        }

        // Opens the details screen for this item, separate from the title box's expand/collapse
        // click.
        opacityTextView.setOnClickListener {
            Timber.logMessage("Vlic", "detailzOrganisation")
            organisationDetailsScreen(item)
        }
    }

    /**
     * The when has no else, so it binds only the two view types that getItemViewType returns.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemInner = newItemList[position]
        context = holder.itemView.context

        when(holder.itemViewType) {
            VIEW_TYPE_MIDDLE_ITEM -> codeBindViewHolder(position, itemInner, VIEW_TYPE_MIDDLE_ITEM, holder as MiddleItemHolder)
            VIEW_TYPE_LAST_ITEM -> codeBindViewHolder(position, itemInner, VIEW_TYPE_LAST_ITEM, holder as LastItemHolder)
        }
    }

    /**
     * Any viewType other than VIEW_TYPE_MIDDLE_ITEM inflates the end layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_MIDDLE_ITEM) {
            // View getting inflated//
            val view = LayoutInflater.from(parent.context).inflate(R.layout.organisation_tree_child_item_layout_middle, parent, false)
            MiddleItemHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.organisation_tree_child_item_layout_end, parent, false)
            LastItemHolder(view)
        }
    }

    /**
     * Looks up each view once per inflated middle row, so binding reuses the references instead of
     * calling findViewById again.
     */
    private class MiddleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.parentTitleTextView)
        val parentTextViewBox: RelativeLayout = itemView.findViewById(R.id.parent_title_text_view_box)
        val parentNewScreenButton: TextView = itemView.findViewById(R.id.organisation_main_opacity_textView)
        val parentRecyclerView: RecyclerView = itemView.findViewById(R.id.rvParent)
        val expandButton: ImageView = itemView.findViewById(R.id.ivExpandedRoot)
        /**
         * Captured from the inflated layout params before any bind changes them. It may be a
         * LayoutParams constant such as WRAP_CONTENT and not a pixel count.
         */
        val expandButtonWidth: Int = expandButton.layoutParams.width
        val viewVertical: View = itemView.findViewById(R.id.viewVertical)
        val viewVerticalBottom: View = itemView.findViewById(R.id.secondViewTypeStand)

        val designXMinus: TextView = itemView.findViewById(R.id.organisation_tree_minus_design_textView)

        val designYStart: LinearLayout = itemView.findViewById(R.id.organisation_tree_design_y_start_linearLayout)
    }

    /**
     * Same views as MiddleItemHolder but without the lower vertical segment. The horizontal
     * connector uses a different id.
     */
    private class LastItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewVertical: View = itemView.findViewById(R.id.viewVertical)
        val titleTextView: TextView = itemView.findViewById(R.id.parentTitleTextView)
        val parentTextViewBox: RelativeLayout = itemView.findViewById(R.id.parent_title_text_view_box)
        val parentNewScreenButton: TextView = itemView.findViewById(R.id.organisation_main_opacity_textView)
        val parentRecyclerView: RecyclerView = itemView.findViewById(R.id.rvParent)
        val expandButton: ImageView = itemView.findViewById(R.id.ivExpandedRoot)
        val expandButtonWidth: Int = expandButton.layoutParams.width

        val designXMinusLast: View = itemView.findViewById(R.id.view5)
        val designYStartLast: LinearLayout = itemView.findViewById(R.id.organisation_tree_design_y_start_linearLayout)
    }

    /**
     * Packs the item's URL and the dashboard entities as Serializable extras, and sets
     * GlobalApplication.organisationGlobalTitle before the activity starts.
     */
    private fun organisationDetailsScreen(childItemInner: OrganisationMainChild) {
        val intent = Intent(activity, OrganisationDetailsMainActivity::class.java)

        val titleOrganisation = mainConfig.titleOrganisations
        intent.putExtra("NAVIGATION_TITLE", titleOrganisation)
        // The fetch URL extra is added only when url is non-empty, so the receiving screen gets no
        // key at all for an empty one.
        if (childItemInner.url.count() > 0) {
            intent.putExtra("ORGANISATION_FETCH_URL", childItemInner.url as Serializable)
        }
        // The global title comes from the sub item's navTitle when one is set, and otherwise from
        // dashboardItem's navTitle.
        dashboardSubSingleItem?.let {
            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
            GlobalApplication.organisationGlobalTitle = dashboardSubSingleItem!!.navTitle
        } ?: run {
            GlobalApplication.organisationGlobalTitle = dashboardItem!!.navTitle
        }
        // Added on every tap. Casting a null dashboardItem to Serializable throws, which is
        // another reason it must be set.
        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
        dashboardMicrositeItem?.let {
            intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
        } ?: run {
            Timber.logMessage("microsite is null", " ${this.javaClass.name}")
        }

        // Launched from the activity passed to the constructor, not from the bound view's context.
        this.activity.startActivity(intent)
    }

    /**
     * This count also decides which position getItemViewType treats as the last row.
     */
    override fun getItemCount(): Int = newItemList.size

    companion object {
        /**
         * These values only identify view types and need only differ from each other.
         * getItemViewType, onCreateViewHolder and onBindViewHolder compare against them.
         */
        private const val VIEW_TYPE_MIDDLE_ITEM = 2
        private const val VIEW_TYPE_LAST_ITEM = 3
    }
}
