/*
 * Shows organisation entries as a list of expandable rows, each holding a nested RecyclerView of
 * its children that ChildAdapterOrganization renders. Every bind applies the text and tint colors,
 * restores the collapsed state stored on the item, and sizes the expand icon by whether the item
 * has any children. Tapping the title box toggles the children and writes the new state back to
 * the item. Tapping the details button opens OrganisationDetailsMainActivity with the item's URL
 * and the dashboard entities, and sets a global title first.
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
 * The three color strings go through Color.parseColor, so each must be a parseable color such as
 * "#RRGGBB" or parsing throws; the dashboard entities are passed on to every child adapter and to
 * the details screen.
 */
class ParentAdapterOrganization(
        private val parentItemList: List<OrganisationMainChild>,
        private var activity: Activity,
        private var secondaryTintcolor: String,
        private var mainTextcolor: String,
        private var secondaryTextcolor: String,
        private var dashboardItem: DashboardEntity? = null,
        private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
        private var dashboardSubSingleItem: SubmodulesEntity? = null)  :
        RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * Set on every bind from the holder's view; reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private val config = AppConfig()
    private val helper = HelperDate()
    private val mainConfig = MainConfig()

    /**
     * Passing false leaves attaching the inflated row to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.organisation_tree_parent_item_layout, parent, false)
        return ParentViewHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position indexes straight into parentItemList, whose size getItemCount reports.
        val parentItem = parentItemList[position]
        context = holder.itemView.context

        // onCreateViewHolder only ever returns ParentViewHolder, so this check and the one below
        // always pass.
        if (holder is ParentViewHolder) {
            holder.parentTitleTextView.text = parentItem.title
            holder.parentTitleTextView.setTextColor(Color.parseColor(mainTextcolor))
            holder.parentExpandButton.setColorFilter(Color.parseColor(mainTextcolor), PorterDuff.Mode.SRC_ATOP)
            holder.arrowImageView.setColorFilter(Color.parseColor(mainTextcolor), PorterDuff.Mode.SRC_ATOP)
        }

        if (holder is ParentViewHolder) {
            // The list of children is required to be non-null.
            val childItemList: List<OrganisationMainChild> = parentItem.children!!
            // True means collapsed. The flag is copied into this local and captured by the click
            // listener, which writes each toggle back to parentItem.collapsed, so a rebind keeps it.
            var isExpandable = parentItem.collapsed
            val childRecyclerView = holder.childRecyclerView
            val parentExpandButton =  holder.parentExpandButton

            // The row background comes from a shared global color only when a dashboard entity was
            // given; without one, the background stays as the layout defines it.
            if (dashboardItem != null) {
                val organisationTintColor = GlobalApplication.organisationTintColor
                holder.topMainLinearLayout.setBackgroundColor(Color.parseColor(organisationTintColor))
            } else  {
                Timber.logMessage("MicrositeItemNull","dashboardMicrositeItem is null: ${javaClass.name}")
            }



            // Restores the saved state, so a collapsed item (true) shows no children and a plus
            // icon, while an expanded one shows them with a minus icon.
            if (isExpandable) {
                childRecyclerView.visibility = View.GONE
                parentExpandButton.setImageResource(R.drawable.ic_plus_organisation)
            } else {
                childRecyclerView.visibility = View.VISIBLE
                parentExpandButton.setImageResource(R.drawable.ic_minus_organisation)
            }

            // With no children, the icon is hidden and its width set to 0, so it takes up no room
            // in the row.
            if (childItemList.isEmpty()) {
                parentExpandButton.visibility = View.INVISIBLE
                val layoutParams = parentExpandButton.layoutParams
                layoutParams.width = 0
                parentExpandButton.requestLayout()
            } else {
                parentExpandButton.visibility = View.VISIBLE
                // Restores the width captured when the holder was created, since a recycled holder
                // may carry the 0 width from an empty item bound earlier.
                parentExpandButton.layoutParams.width = holder.expandButtonWidth
                parentExpandButton.requestLayout()
                // The whole title box toggles, not just the icon; each bind replaces the listener
                // so it acts on the current item.
                holder.parentTextViewBox.setOnClickListener {
                    isExpandable = !isExpandable
                    parentItem.collapsed = isExpandable
                    if (isExpandable) {
                        childRecyclerView.visibility = View.GONE
                        parentExpandButton.setImageResource(R.drawable.ic_plus_organisation)
                    } else {
                        childRecyclerView.visibility = View.VISIBLE
                        parentExpandButton.setImageResource(R.drawable.ic_minus_organisation)
                    }
                }
            }

            // Each bind makes a fresh layout manager and child adapter for the nested list.
            childRecyclerView.layoutManager = LinearLayoutManager(context)


            // dashboardItem must be non-null here; its microsite flag decides whether the child
            // adapter also gets the microsite and submodule entities.
            if (dashboardItem!!.microsite) {
                childRecyclerView.adapter = ChildAdapterOrganization(childItemList,activity, secondaryTintcolor, mainTextcolor, secondaryTextcolor, dashboardItem, dashboardMicrositeItem, dashboardSubSingleItem)
            } else {
                childRecyclerView.adapter = ChildAdapterOrganization(childItemList,activity, secondaryTintcolor, mainTextcolor, secondaryTextcolor, dashboardItem)

            }


            // The listener captures this bind's item, so a recycled holder opens the item it now
            // shows.
            holder.parentNewScreenButton.setOnClickListener {
                Timber.logMessage("Vlic","detailzOrganisation")

                organisationDetailsScreen(parentItem)
            }

        }
    }

    private fun organisationDetailsScreen(childItemInner: OrganisationMainChild) {
        val intent = Intent(activity, OrganisationDetailsMainActivity::class.java)
        // The cast throws if titleOrganisations is a non-String or null.
        val settingsNavigationTitle = mainConfig.titleOrganisations
        intent.putExtra("NAVIGATION_TITLE",settingsNavigationTitle )

        // The URL extra is added only when the item has a non-empty URL.
        if(childItemInner.url.isNotEmpty()) {
            intent.putExtra("ORGANISATION_FETCH_URL",childItemInner.url as Serializable )
        }

        // The shared global title comes from the submodule entity when there is one, otherwise
        // from dashboardItem, which must then be non-null.
        if (dashboardSubSingleItem != null) {
            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
            GlobalApplication.organisationGlobalTitle = dashboardSubSingleItem!!.navTitle
        } else {
            GlobalApplication.organisationGlobalTitle = dashboardItem!!.navTitle
        }
        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
        if (dashboardMicrositeItem != null) {
            intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
        }  else {
            Timber.logMessage("microsite is null"," ${javaClass.name}")
        }
        // The details screen is started from the activity passed to the constructor, not from the
        // bound view's context.
        activity.startActivity(intent)

    }

    override fun getItemCount(): Int {
        return parentItemList.size
    }

    class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val parentTitleTextView: TextView = itemView.findViewById(R.id.parentTitleTextView)
        val parentTextViewBox: RelativeLayout = itemView.findViewById(R.id.parent_title_text_view_box)
        val parentNewScreenButton: TextView = itemView.findViewById(R.id.organisation_main_opacity_textView)
        val childRecyclerView: RecyclerView = itemView.findViewById(R.id.rvChild)
        val parentExpandButton: ImageView = itemView.findViewById(R.id.ivExpandedParent)
        /**
         * Read once from the inflated layout, before any bind can set the width to 0; it must come
         * after parentExpandButton, because properties initialise in order.
         */
        val expandButtonWidth: Int = parentExpandButton.layoutParams.width
        val topMainLinearLayout: LinearLayout = itemView.findViewById(R.id.organisation_tree_root_top_linearLayout)
        val arrowImageView: ImageView = itemView.findViewById(R.id.organisation_item_parent_arrow_imageView)

    }
}
