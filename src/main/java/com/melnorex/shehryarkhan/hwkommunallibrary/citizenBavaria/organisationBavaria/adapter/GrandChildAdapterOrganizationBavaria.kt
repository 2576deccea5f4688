/*
 * Displays one level of an organisation tree as a list. Each row nests its own RecyclerView
 * holding another instance of this adapter for that node's children, so the tree renders
 * recursively and the dashboard entities are passed down unchanged. getItemViewType gives the
 * final row the end layout and every other row the start layout; onCreateViewHolder inflates the
 * matching holder. onBindViewHolder stores the row's context before handing off to
 * codeBindViewHolder, which needs that context for the child layout manager. Expand state lives in
 * each item's collapsed flag, and the detail button opens the details activity with the dashboard
 * entities as extras.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter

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
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationMainChild
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import java.io.Serializable

/**
 * newItemList holds the nodes of this level only. The three dashboard entities are forwarded to
 * nested adapters and to the details intent, and both binding and the detail launch need
 * dashboardItem to be non-null.
 */
class GrandChildAdapterOrganizationBavaria(
    private val newItemList: List<OrganisationMainChild>,
    private var activity: Activity,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Only two view types exist: every row before the last uses 2 and the final row uses 3. In
         * a three-item list, positions 0 and 1 get 2 and position 2 gets 3.
         */
        private const val VIEW_TYPE_MIDDLE_ITEM = 2
        private const val VIEW_TYPE_LAST_ITEM = 3
    }

    private val mainConfig: MainConfig = MainConfig()
    private val config = AppConfig()

    /**
     * Assigned from the bound holder's view on every onBindViewHolder call. It must be set before
     * codeBindViewHolder builds the child LinearLayoutManager, or reading it throws.
     */
    lateinit var context: Context
    private val helper = HelperDate()

    /**
     * Compares against itemCount, so in a single-item list position 0 is the last item and only
     * the end layout is shown.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            itemCount - 1 -> VIEW_TYPE_LAST_ITEM
            else -> VIEW_TYPE_MIDDLE_ITEM
        }
    }

    /**
     * Binds one row with whichever holder type was created. It copies that holder's views into
     * shared locals so the expand, nesting and click logic below is written once for both layouts.
     */
    private fun codeBindViewHolder(
        position: Int,
        item: OrganisationMainChild,
        type: Int,
        holder: RecyclerView.ViewHolder
    ) {
        // The children list must be non-null; a leaf is expected to have an empty list, which
        // hides the expand icon further down.
        val childItemIn = item.children!!
        // True means collapsed: children hidden and a plus icon shown. Toggles write this local
        // copy back to item.collapsed, so rebinding keeps the state.
        var isExpandable: Boolean = item.collapsed
        // Declared without values and assigned in both branches of the type check below, which
        // Kotlin requires before any of them is read.
        val parentRecyclerViewOuter: RecyclerView
        val expandButtonOuter: ImageView
        val expandButtonWidth: Int
        val parentTextViewBoxOuter: RelativeLayout
        val titleTextViewOuter: TextView
        val parentNewScreenButtonOuter: TextView
        val viewVerticalOuter: View

        if (type == VIEW_TYPE_MIDDLE_ITEM) {

            // Smart cast: the holder must come from onCreateViewHolder for the same view type, or
            // this throws ClassCastException.
            holder as MiddleItemHolder
            holder.titleTextView.text = item.title
            parentRecyclerViewOuter = holder.parentRecyclerView
            expandButtonOuter = holder.expandButton
            expandButtonWidth = holder.expandButtonWidth
            parentTextViewBoxOuter = holder.parentTextViewBox
            titleTextViewOuter = holder.titleTextView
            parentNewScreenButtonOuter = holder.parentNewScreenButton
            viewVerticalOuter = holder.viewVertical
            val viewVerticalTwo: View = holder.viewVerticalBottom

            // Tinting only runs when dashboardItem is set. The tint string from GlobalApplication
            // must be a format that Color.parseColor accepts, or parsing throws.
            dashboardItem?.let {
                viewVerticalOuter.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                viewVerticalTwo.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                // The start layout has an extra lower vertical line and the minus design view, and
                // both are tinted together with the upper line.
                holder.designXMinus.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                holder.expandButton.setColorFilter(
                    Color.parseColor(GlobalApplication.organisationBavariaTintColor),
                    PorterDuff.Mode.SRC_ATOP
                )

            } ?: let {
                Timber.logMessage(
                    "MicrositeItemNull",
                    "dashboardMicrositeItem is null: ${javaClass.name}"
                )
            }
        } else {

            // End-layout branch: it has the same views but no lower vertical line, and its tinted
            // connector is designXMinusLast.
            holder as LastItemHolder
            holder.titleTextView.text = item.title
            parentRecyclerViewOuter = holder.parentRecyclerView
            expandButtonOuter = holder.expandButton
            expandButtonWidth = holder.expandButtonWidth
            parentTextViewBoxOuter = holder.parentTextViewBox
            titleTextViewOuter = holder.titleTextView
            parentNewScreenButtonOuter = holder.parentNewScreenButton
            viewVerticalOuter = holder.viewVertical

            dashboardItem?.let {
                viewVerticalOuter.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                holder.designXMinusLast.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                holder.expandButton.setColorFilter(
                    Color.parseColor(GlobalApplication.organisationBavariaTintColor),
                    PorterDuff.Mode.SRC_ATOP
                )

            } ?: let {
                Timber.logMessage(
                    "MicrositeItemNull",
                    "dashboardMicrositeItem is null: ${javaClass.name}"
                )
            }

        }

        val childRecyclerView = parentRecyclerViewOuter
        val expandImage = expandButtonOuter

        // Only the first row's vertical line gets these pixel margins (left 12, top 25, right 10,
        // bottom 0), which offset its top.
        if (position == 0) {
            val params: ViewGroup.MarginLayoutParams =
                viewVerticalOuter.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(12, 25, 10, 0)
            viewVerticalOuter.layoutParams = params
        }

        // Applies the stored state before any click, so a rebound row shows the same collapsed or
        // expanded state it had before.
        if (isExpandable) {
            childRecyclerView.visibility = View.GONE
            expandImage.setImageResource(R.drawable.ic_plus_organisation)
        } else {
            childRecyclerView.visibility = View.VISIBLE
            expandImage.setImageResource(R.drawable.ic_minus_organisation)
        }

        // A fresh layout manager and adapter are created on every bind, so the nested list
        // reflects this item's current children.
        childRecyclerView.layoutManager = LinearLayoutManager(context)
        // Microsite dashboards forward all three entities. Otherwise only dashboardItem goes down
        // and the nested adapter's other two entities stay null. dashboardItem must be non-null
        // here.
        if (dashboardItem!!.microsite) {
            childRecyclerView.adapter = GrandChildAdapterOrganizationBavaria(
                childItemIn,
                activity,
                dashboardItem,
                dashboardMicrositeItem,
                dashboardSubSingleItem
            )
        } else {
            childRecyclerView.adapter =
                GrandChildAdapterOrganizationBavaria(childItemIn, activity, dashboardItem)
        }
        // Leaves hide the toggle and shrink its width to 0 so the title sits flush; INVISIBLE
        // alone would still reserve the space.
        if (childItemIn.isEmpty()) {
            expandImage.visibility = View.INVISIBLE
            expandImage.layoutParams.width = 0
            expandImage.requestLayout()
        } else {
            expandImage.visibility = View.VISIBLE
            // Restore the width in case this holder was last bound to a leaf.
            expandImage.layoutParams.width = expandButtonWidth
            expandImage.requestLayout()

            // Only rows with children get this toggle listener on the title box.
            parentTextViewBoxOuter.setOnClickListener {
                // Flips the captured local flag and stores it in the item's collapsed field.
                isExpandable = !isExpandable
                item.collapsed = isExpandable
                if (isExpandable) {
                    childRecyclerView.visibility = View.GONE
                    expandImage.setImageResource(R.drawable.ic_plus_organisation)
                } else {
                    childRecyclerView.visibility = View.VISIBLE
                    expandImage.setImageResource(R.drawable.ic_minus_organisation)
                }
            }
        }

        // The detail button is wired on every row, whether it is a leaf or not.
        parentNewScreenButtonOuter.setOnClickListener {
            Timber.logMessage("Vlic", "detailzOrganisation")
            organisationDetailsScreen(item)
        }
    }

    /**
     * The cast is chosen by holder.itemViewType. The else branch binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val child = newItemList[position]
        context = holder.itemView.context
        when (holder.itemViewType) {
            VIEW_TYPE_LAST_ITEM -> {
                codeBindViewHolder(position, child, VIEW_TYPE_LAST_ITEM, holder as LastItemHolder)
            }
            VIEW_TYPE_MIDDLE_ITEM -> {
                codeBindViewHolder(position, child, VIEW_TYPE_MIDDLE_ITEM, holder as MiddleItemHolder)
            }
            else -> {
            }
        }
    }

    /**
     * Any view type other than VIEW_TYPE_MIDDLE_ITEM, which here means VIEW_TYPE_LAST_ITEM, gets
     * the end layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MIDDLE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.organisation_tree_grand_child_item_layout_start,
                    parent,
                    false
                )
                MiddleItemHolder(view)

            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.organisation_tree_grand_child_item_layout_end,
                    parent,
                    false
                )
                LastItemHolder(view)
            }
        }
    }


    /**
     * Caches the start layout's views. expandButtonWidth records the toggle's layout width at
     * inflate time, so a later bind can restore it after a leaf set it to 0.
     */
    private class MiddleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dealProductImage: LinearLayout
        val titleTextView: TextView
        val parentTextViewBox: RelativeLayout
        val parentNewScreenButton: TextView
        val parentRecyclerView: RecyclerView
        val expandButton: ImageView
        val expandButtonWidth: Int
        val viewVertical: View
        val viewVerticalBottom: View
        val designXMinus: TextView

        init {
            dealProductImage = itemView.findViewById(R.id.dealProductImage)
            titleTextView = itemView.findViewById(R.id.parentTitleTextView)
            parentTextViewBox = itemView.findViewById(R.id.parent_title_text_view_box)
            parentNewScreenButton =
                itemView.findViewById(R.id.organisation_main_opacity_textView)
            parentRecyclerView = itemView.findViewById(R.id.rvParent)
            expandButton = itemView.findViewById(R.id.ivExpandedRoot)
            expandButtonWidth = expandButton.layoutParams.width
            viewVertical = itemView.findViewById(R.id.viewVertical)
            viewVerticalBottom = itemView.findViewById(R.id.secondViewTypeStand)
            designXMinus =
                itemView.findViewById(R.id.organisation_tree_minus_design_textView)
        }

    }

    /**
     * Holds the same views as MiddleItemHolder except the lower vertical line. The connector is
     * looked up by view5 and kept as a plain View.
     */
    private class LastItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dealProductImage: LinearLayout
        val viewVertical: View
        val titleTextView: TextView
        val parentTextViewBox: RelativeLayout
        val parentNewScreenButton: TextView
        val parentRecyclerView: RecyclerView
        val expandButton: ImageView
        val expandButtonWidth: Int
        val designXMinusLast: View

        init {
            dealProductImage = itemView.findViewById(R.id.dealProductImage)
            viewVertical = itemView.findViewById(R.id.viewVertical)
            titleTextView = itemView.findViewById(R.id.parentTitleTextView)
            parentTextViewBox = itemView.findViewById(R.id.parent_title_text_view_box)
            parentNewScreenButton =
                itemView.findViewById(R.id.organisation_main_opacity_textView)
            parentRecyclerView = itemView.findViewById(R.id.rvParent)
            expandButton = itemView.findViewById(R.id.ivExpandedRoot)
            expandButtonWidth = expandButton.layoutParams.width
            designXMinusLast = itemView.findViewById(R.id.view5)
        }

    }

    /**
     * Builds the detail intent in this order: the navigation title from MainConfig, the fetch URL
     * only when it is non-empty, the sub-module item when present, then dashboardItem
     * unconditionally, then the microsite item when present.
     */
    private fun organisationDetailsScreen(childItemInner: OrganisationMainChild) {
        var intent = Intent(activity, OrganisationBavariaDetailsMainActivity::class.java)
        var titleOrganisations = mainConfig.titleOrganisations
        intent.putExtra(
            "NAVIGATION_TITLE",
            titleOrganisations
        )

        // url is read without a null check, so it is expected to be non-null; an empty string adds
        // no URL extra.
        if (childItemInner.url.isNotEmpty()) {
            var fetchUrl = childItemInner.url
            intent.putExtra("ORGANISATION_FETCH_URL", fetchUrl as Serializable)
        }

        // the sub-module item, when present, supplies the global title
        dashboardSubSingleItem?.let {
            intent.putExtra(
                "DASHBOARD_SUB_SINGLE_ITEM",
                dashboardSubSingleItem as Serializable
            )
            // Sets the shared global title before the launch so the details screen can read it.
            // The sub-module's navTitle takes precedence over dashboardItem's.
            GlobalApplication.organisationGlobalTitle = dashboardSubSingleItem!!.navTitle

        } ?: run {
            // Without a sub-module item, dashboardItem must be non-null or this throws.
            GlobalApplication.organisationGlobalTitle = dashboardItem!!.navTitle
        }


        // Casting a null dashboardItem to Serializable throws, so this line also requires
        // dashboardItem.
        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
        dashboardMicrositeItem?.let {
            intent.putExtra(
                "DASHBOARD_MICROSITE_ITEM",
                dashboardMicrositeItem as Serializable
            )
        } ?: run {
            Timber.logMessage("microsite is null", " ${javaClass.name}")
        }
        // Started from the activity passed to the constructor, not from the row's context.
        activity.startActivity(intent)
    }

    /**
     * Counts only this level's nodes; descendants are counted by the nested adapters.
     */
    override fun getItemCount(): Int {
        return newItemList.size

    }


}
