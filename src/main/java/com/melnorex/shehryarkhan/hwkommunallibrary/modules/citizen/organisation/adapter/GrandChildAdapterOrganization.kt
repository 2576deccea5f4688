/*
 * Renders a tree of OrganisationMainChild items as nested lists. Each row holds a title, an expand
 * button and an inner RecyclerView, and that inner list gets a new instance of this same adapter
 * over the item's children. getItemViewType marks the final row so that onCreateViewHolder
 * inflates the end layout for it. onBindViewHolder stores the context and passes either holder
 * kind to codeBindViewHolder. Expansion is kept in each item's collapsed flag, so it survives
 * rebinds. Tapping a row's opacity text view opens OrganisationDetailsMainActivity with the item's
 * url and the dashboard entities.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
 * dashboardItem defaults to null, but codeBindViewHolder and organisationDetailsScreen both
 * dereference it with !!, so every caller must pass a non-null DashboardEntity. The two other
 * entities may stay null.
 */
class GrandChildAdapterOrganization(
    private val newItemList: List<OrganisationMainChild>,
    private var activity: Activity,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Assigned from the bound holder's view in onBindViewHolder before codeBindViewHolder reads it
     * for the LinearLayoutManager. Reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Supplies titleOrganisations, which organisationDetailsScreen sends as the NAVIGATION_TITLE
     * extra.
     */
    private val mainConfig = MainConfig()

    /**
     * Only index size - 1 gets the last type. With 3 items, positions 0 and 1 are middle and 2 is
     * last, while a single item is both first and last. An empty list has no positions, so the -1
     * match never fires.
     */
    override fun getItemViewType(position: Int): Int {
        val secondListSize: Int = newItemList.size
        return when (position) {
            secondListSize - 1 -> VIEW_TYPE_LAST_ITEM //last item
            else -> VIEW_TYPE_MIDDLE_ITEM //middle items
        }
    }

    /**
     * Views of the start layout. expandButtonWidth records the button's width at inflation, so a
     * recycled holder can get it back after a childless row set it to 0.
     */
    private class MiddleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dealProductImage: LinearLayout = itemView.findViewById(R.id.dealProductImage)
        val titleTextView: TextView = itemView.findViewById(R.id.parentTitleTextView)
        val parentTextViewBox: RelativeLayout =
            itemView.findViewById(R.id.parent_title_text_view_box)
        val parentNewScreenButton: TextView =
            itemView.findViewById(R.id.organisation_main_opacity_textView)
        val parentRecyclerView: RecyclerView = itemView.findViewById(R.id.rvParent)
        val expandButton: ImageView = itemView.findViewById(R.id.ivExpandedRoot)
        val expandButtonWidth: Int = expandButton.layoutParams.width
        val viewVertical: View = itemView.findViewById(R.id.viewVertical)
        val viewVerticalBottom: View = itemView.findViewById(R.id.secondViewTypeStand)
        val designXMinus: TextView =
            itemView.findViewById(R.id.organisation_tree_minus_design_textView)
    }

    /**
     * Same role as MiddleItemHolder for the end layout. It has no bottom vertical line and exposes
     * view5 as designXMinusLast instead of the minus text view.
     */
    private class LastItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dealProductImage: LinearLayout = itemView.findViewById(R.id.dealProductImage)
        val viewVertical: View = itemView.findViewById(R.id.viewVertical)
        val titleTextView: TextView = itemView.findViewById(R.id.parentTitleTextView)
        val parentTextViewBox: RelativeLayout =
            itemView.findViewById(R.id.parent_title_text_view_box)
        val parentNewScreenButton: TextView =
            itemView.findViewById(R.id.organisation_main_opacity_textView)
        val parentRecyclerView: RecyclerView = itemView.findViewById(R.id.rvParent)
        val expandButton: ImageView = itemView.findViewById(R.id.ivExpandedRoot)
        val expandButtonWidth: Int = expandButton.layoutParams.width
        val designXMinusLast: View = itemView.findViewById(R.id.view5)

    }

    /**
     * Binds one row, whichever holder kind it has. type must match the holder's class, because the
     * holder is cast on that basis, and item.children must be non-null.
     */
    private fun codeBindViewHolder(
        position: Int,
        item: OrganisationMainChild,
        type: Int,
        holder: RecyclerView.ViewHolder
    ) {
        // Throws NullPointerException when the item has no children list. An empty list is fine
        // and hides the expand button further down.
        val childItemInner: List<OrganisationMainChild> = item.children!!
        // The flag is named "collapsed", so true hides the nested list and shows the plus icon.
        // Toggling changes this local copy and writes it back to item.collapsed, so a rebind
        // (e.g. after scrolling) restores the toggled state from the model.
        var isExpanded: Boolean = item.collapsed

        // These vals are assigned inside the branches below. viewVerticalBottom is assigned only
        // in the middle branch and designXMinusLast only in the last branch, and each is read only
        // where it was assigned, so definite assignment holds.
        val parentRecyclerView: RecyclerView
        val expandButton: ImageView
        val parentTextViewBox: RelativeLayout
        val titleTextView: TextView
        val parentNewScreenButton: TextView
        val viewVerticalBottom: View
        val viewVertical: View
        val designXMinusLast: View


        if (type == VIEW_TYPE_MIDDLE_ITEM) {
            // After this cast, holder is smart-cast to MiddleItemHolder, which is why the next
            // lines read its fields directly from holder.
            val staticViewHolder = holder as MiddleItemHolder
            holder.titleTextView.text = item.title
            parentRecyclerView = holder.parentRecyclerView
            expandButton = holder.expandButton
            parentTextViewBox = holder.parentTextViewBox
            titleTextView = holder.titleTextView
            parentNewScreenButton = holder.parentNewScreenButton
            viewVertical = holder.viewVertical
            viewVerticalBottom = holder.viewVerticalBottom


            //Microsite Layout Tint Color
            dashboardItem?.let {
                viewVertical.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                viewVerticalBottom.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                staticViewHolder.designXMinus.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                staticViewHolder.expandButton.setColorFilter(
                    Color.parseColor(GlobalApplication.organisationTintColor),
                    android.graphics.PorterDuff.Mode.SRC_ATOP
                );
            } ?: Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")

        } else {
            val staticViewHolder = holder as LastItemHolder

            holder.titleTextView.text = item.title
            parentRecyclerView = holder.parentRecyclerView
            expandButton = holder.expandButton
            parentTextViewBox = holder.parentTextViewBox
            titleTextView = holder.titleTextView
            parentNewScreenButton = holder.parentNewScreenButton
            viewVertical = holder.viewVertical
            designXMinusLast = holder.designXMinusLast


            //Microsite Layout Tint Color
            dashboardItem?.let {
                viewVertical.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                designXMinusLast.setBackgroundColor(Color.parseColor(GlobalApplication.organisationTintColor))
                staticViewHolder.expandButton.setColorFilter(
                    Color.parseColor(GlobalApplication.organisationTintColor),
                    android.graphics.PorterDuff.Mode.SRC_ATOP
                );
            } ?: Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")

        }

        // Only the first row shifts its vertical line. setMargins takes pixel values, so this is a
        // 25 px top offset that does not scale with screen density.
        if (position == 0) {
            val layoutParams: ViewGroup.MarginLayoutParams =
                viewVertical.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(12, 25, 10, 0)
            viewVertical.layoutParams = layoutParams

        }

        //show or hide the nested list according to the item's collapsed flag
        if (isExpanded) {
            parentRecyclerView.visibility = View.GONE
            expandButton.setImageResource(R.drawable.ic_plus_organisation)
        } else {
            parentRecyclerView.visibility = View.VISIBLE
            expandButton.setImageResource(R.drawable.ic_minus_organisation)
        }
        // A fresh LinearLayoutManager is built on every bind from the context stored in
        // onBindViewHolder.
        parentRecyclerView.layoutManager = LinearLayoutManager(context)
        // When dashboardItem.microsite is false, the child adapter gets null microsite and sub
        // items. A tapped nested row then takes its title from dashboardItem.navTitle and carries
        // no DASHBOARD_MICROSITE_ITEM extra.
        if (dashboardItem!!.microsite) {

            // This recursion builds one adapter per bound row, and the nesting goes as deep as the
            // children tree.
            val adapterDynamic = GrandChildAdapterOrganization(
                childItemInner,
                activity,
                dashboardItem,
                dashboardMicrositeItem,
                dashboardSubSingleItem
            )
            parentRecyclerView.adapter = adapterDynamic
        } else {
            val adapterDynamic = GrandChildAdapterOrganization(
                childItemInner,
                activity,
                dashboardItem,
                null,
                null
            )
            parentRecyclerView.adapter = adapterDynamic
        }


        // With no children, INVISIBLE alone would still reserve the button's space, so its width
        // is also set to 0 and requestLayout applies the change.
        if (childItemInner.isEmpty()) {
            expandButton.visibility = View.INVISIBLE
            val layoutParams = expandButton.layoutParams
            layoutParams.width = 0
            expandButton.requestLayout()
        } else {
            expandButton.visibility = View.VISIBLE
            // Restores the width recorded when this holder was created, undoing a 0 left by an
            // earlier childless row bound to the same holder.
            expandButton.layoutParams.width = if (holder is MiddleItemHolder) holder.expandButtonWidth else (holder as LastItemHolder).expandButtonWidth
            expandButton.requestLayout()
            // The lambda captures the local isExpanded and writes each toggle back to the item.
            // For example, collapsed false shows the list with a minus icon; one tap sets it to
            // true, hides the list and shows the plus icon.
            parentTextViewBox.setOnClickListener {
                isExpanded = !isExpanded
                item.collapsed = isExpanded
                if (isExpanded) {
                    parentRecyclerView.visibility = View.GONE
                    expandButton.setImageResource(R.drawable.ic_plus_organisation)
                } else {
                    parentRecyclerView.visibility = View.VISIBLE
                    expandButton.setImageResource(R.drawable.ic_minus_organisation)
                }
            }
        }
        // Every row gets this listener, whether or not it has children.
        parentNewScreenButton.setOnClickListener {
            Timber.logMessage("Vlic","detailzOrganisation")
            organisationDetailsScreen(item)
        }
    }

    /**
     * context is refreshed on each bind before the shared binder uses it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: OrganisationMainChild = newItemList[position]
        context = holder.itemView.context

        // itemViewType is the type the holder was created with in onCreateViewHolder, so each cast
        // below matches the inflated layout.
        val type: Int = holder.itemViewType
        when (type) {
            VIEW_TYPE_MIDDLE_ITEM -> {
                codeBindViewHolder(
                    position, item,
                    VIEW_TYPE_MIDDLE_ITEM, holder as MiddleItemHolder
                )
            }
            VIEW_TYPE_LAST_ITEM -> {
                codeBindViewHolder(
                    position, item,
                    VIEW_TYPE_LAST_ITEM, holder as LastItemHolder
                )
            }
        }
    }

    /**
     * Any type other than the middle one gets the end layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MIDDLE_ITEM -> MiddleItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.organisation_tree_grand_child_item_layout_start, parent, false)
            )
            else -> LastItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.organisation_tree_grand_child_item_layout_end, parent, false)
            )
        }
    }

    /**
     * The url extra is added only when the url is non-empty. The title stored in GlobalApplication
     * prefers the sub item's navTitle and otherwise uses dashboardItem's.
     */
    private fun organisationDetailsScreen(childItemInner: OrganisationMainChild) {

        val intent = Intent(activity, OrganisationDetailsMainActivity::class.java)
        intent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)

        if (childItemInner.url.isNotEmpty()) {
            intent.putExtra("ORGANISATION_FETCH_URL", childItemInner.url as Serializable)
        }

        if (dashboardSubSingleItem != null) {
            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
            GlobalApplication.organisationGlobalTitle = dashboardSubSingleItem!!.navTitle
        } else{
            GlobalApplication.organisationGlobalTitle = dashboardItem!!.navTitle
        }


        // Casting a null dashboardItem to the non-null Serializable type throws, so this line also
        // relies on the constructor precondition.
        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
        if (dashboardMicrositeItem != null) intent.putExtra(
            "DASHBOARD_MICROSITE_ITEM",
            dashboardMicrositeItem as Serializable
        ) else Timber.logMessage("microsite is null", " ${this.javaClass.name}")
        // Launches from the Activity passed in, so no new-task flag is needed.
        activity.startActivity(intent)

    }

    /**
     * Nested adapters built over an empty children list report zero rows.
     */
    override fun getItemCount(): Int {
        return newItemList.size
    }

    /**
     * Only the distinctness of these two values matters to getItemViewType and onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_MIDDLE_ITEM = 2
        private const val VIEW_TYPE_LAST_ITEM = 3
    }
}
