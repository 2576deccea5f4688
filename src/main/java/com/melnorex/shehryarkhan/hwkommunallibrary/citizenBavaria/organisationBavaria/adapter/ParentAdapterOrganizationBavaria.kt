/*
 * Displays the top-level organisation entries as a scrolling list, each row with a title, an
 * expand toggle, a nested list of its children and a button that opens a detail screen. Binding
 * reads the OrganisationMainChild at the row's position, tints the views with the supplied colour
 * strings and restores the open or closed state from the model's collapsed flag. Each nested list
 * gets its own ChildAdapterOrganizationBavaria. Before the detail activity starts,
 * organisationDetailsScreen packs the dashboard entities into Intent extras and sets
 * GlobalApplication.organisationGlobalTitle.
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
 * The three colour strings go through Color.parseColor on every bind, so each must be a format it
 * accepts, such as "#RRGGBB"; otherwise it throws IllegalArgumentException.
 */
class ParentAdapterOrganizationBavaria(
    private val parentItemList: List<OrganisationMainChild>,
    private var activity: Activity,
    private var secondaryTintcolor: String,
    private var mainTextcolor: String,
    private var secondaryTextcolor: String,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned from the bound item view in onBindViewHolder and then used to build the nested
     * list's LinearLayoutManager.
     */
    lateinit var context: Context
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Supplies the navigation title passed to the detail activity.
     */
    private val mainConfig = MainConfig()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.organisation_tree_parent_item_layout, parent, false)
        return ParentViewHolder(view)

    }

    /**
     * Rebuilds the whole row each time, including the nested adapter, so no row state is kept in
     * the holder apart from the captured expand button width.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val child = parentItemList[position]
        context = holder.itemView.context
        when (holder) {
            is ParentViewHolder -> {
                holder.parentTitleTextView.text = child.title
                holder.parentTitleTextView.setTextColor(Color.parseColor(mainTextcolor))

                holder.parentExpandButton.setColorFilter(Color.parseColor(mainTextcolor), PorterDuff.Mode.SRC_ATOP)

                //Arrow
                holder.arrowImageView.setColorFilter(Color.parseColor(mainTextcolor), PorterDuff.Mode.SRC_ATOP)

                // Each parent must carry a non-null children list; an empty list is handled below
                // by hiding the toggle.
                val children = child.children!!

                val childRecyclerView: RecyclerView = holder.childRecyclerView
                val expandButton: ImageView = holder.parentExpandButton
                // This is a local copy captured by the click listener below. Toggling writes it
                // back to child.collapsed, so a rebind after scrolling keeps the state.
                var isExpanded: Boolean = child.collapsed


                dashboardItem?.let {

                    // Tint the parent background when a dashboard item is present
                    holder.topMainLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                } ?: Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")

                // A true flag means the child list is hidden and the plus icon shows; false shows
                // the list with the minus icon. A click flips both.
                if (isExpanded) {
                    childRecyclerView.visibility = View.GONE
                    expandButton.setImageResource(R.drawable.ic_plus_organisation)
                } else {
                    childRecyclerView.visibility = View.VISIBLE
                    expandButton.setImageResource(R.drawable.ic_minus_organisation)
                }

                //HIDE Buttons if parent has no child ...
                if (children.isEmpty()) {
                    // INVISIBLE still reserves the icon's space, so the width is also set to 0 to
                    // free it for the title.
                    expandButton.visibility = View.INVISIBLE

                    val expandedViewLayoutParams = expandButton.layoutParams
                    expandedViewLayoutParams.width = 0

                    // Apply the updated layout parameters to the view
                    expandButton.requestLayout()

                } else {
                    expandButton.visibility = View.VISIBLE
                    // Restore the width in case this holder was last bound to a parent without children.
                    expandButton.layoutParams.width = holder.expandButtonWidth
                    expandButton.requestLayout()

                    // The click toggles the local flag, stores it on the model and then updates
                    // visibility and icon the same way as the initial bind.
                    holder.parentTextViewBox.setOnClickListener {
                        isExpanded = !isExpanded
                        child.collapsed = isExpanded
                        if (isExpanded) {
                            childRecyclerView.visibility = View.GONE
                            expandButton.setImageResource(R.drawable.ic_plus_organisation)
                        } else {
                            childRecyclerView.visibility = View.VISIBLE
                            expandButton.setImageResource(R.drawable.ic_minus_organisation)
                        }
                    }
                }

                // Every bind creates a new layout manager and child adapter, so the nested list
                // always reflects the current parent's children.
                childRecyclerView.layoutManager = LinearLayoutManager(context)
                // The microsite flag decides whether the microsite and submodule entities are
                // forwarded to the child adapter; otherwise only the dashboard item is passed on.
                if (dashboardItem!!.microsite) {
                    childRecyclerView.adapter = ChildAdapterOrganizationBavaria(children, activity, secondaryTintcolor, mainTextcolor, secondaryTextcolor, dashboardItem,
                            dashboardMicrositeItem, dashboardSubSingleItem)
                } else {
                    childRecyclerView.adapter = ChildAdapterOrganizationBavaria(children, activity, secondaryTintcolor, mainTextcolor, secondaryTextcolor, dashboardItem)
                }

                holder.parentNewScreenButton.setOnClickListener {
                    Timber.logMessage("Vlic", "detailzOrganisation")
                    organisationDetailsScreen(child)
                }

            }
        }
    }

    /**
     * Builds the Intent for the detail activity from the tapped parent and this adapter's
     * dashboard entities, then starts it from the host activity.
     */
    private fun organisationDetailsScreen(childItemInner: OrganisationMainChild) {
        val intent = Intent(activity, OrganisationBavariaDetailsMainActivity::class.java)
        intent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)
        // The URL extra is added only for a non-empty URL, so for an empty one the receiving
        // screen finds no ORGANISATION_FETCH_URL at all.
        if (childItemInner.url.isNotEmpty()) {
            // The Serializable cast picks the putExtra(String, Serializable) overload rather than
            // the String one.
            intent.putExtra("ORGANISATION_FETCH_URL", childItemInner.url as Serializable)
        }
        // The global title comes from the submodule item when one is present and falls back to the
        // dashboard item otherwise. It is set before startActivity so the new screen can read it.
        dashboardSubSingleItem?.let {
            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
            GlobalApplication.organisationGlobalTitle = dashboardSubSingleItem!!.navTitle
        } ?: run {
            GlobalApplication.organisationGlobalTitle = dashboardItem!!.navTitle
        }
        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
        // The microsite extra is added only when that entity exists; otherwise the absence is just
        // logged.
        dashboardMicrositeItem?.let {
            intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
        } ?: run {
            Timber.logMessage("microsite is null", " ${this.javaClass.name}")
        }
        activity.startActivity(intent)
    }

    override fun getItemCount(): Int = parentItemList.size

    /**
     * Looks up every child view once per holder, so binding does no view searches.
     */
    class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentTitleTextView: TextView = itemView.findViewById(R.id.parentTitleTextView)
        val parentTextViewBox: RelativeLayout = itemView.findViewById(R.id.parent_title_text_view_box)
        val parentNewScreenButton: TextView = itemView.findViewById(R.id.organisation_main_opacity_textView)
        val childRecyclerView: RecyclerView = itemView.findViewById(R.id.rvChild)
        val parentExpandButton: ImageView = itemView.findViewById(R.id.ivExpandedParent)
        /**
         * Read at construction, before any bind can set the width to 0, so it holds the layout's
         * original width used to restore the icon for parents with children.
         */
        val expandButtonWidth: Int = parentExpandButton.layoutParams.width
        val topMainLinearLayout: LinearLayout = itemView.findViewById(R.id.organisation_tree_root_top_linearLayout)
        val arrowImageView: ImageView = itemView.findViewById(R.id.organisation_item_parent_arrow_imageView)
    }
}
