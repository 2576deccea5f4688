/*
 * Builds the child rows of an organisation tree: each row shows a title, an expand button, a
 * nested list of that child's own children, and a button that opens the organisation details
 * screen. getItemViewType gives the final row the end layout, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder hands every row to codeBindViewHolder. That method copies
 * the views of either holder into shared locals so that the expand, nested-list and click logic is
 * written once. The collapsed state is stored on each OrganisationMainChild, so it survives
 * scrolling and rebinding. Colour strings go through Color.parseColor, which throws on a string it
 * cannot parse.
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
 * dashboardItem defaults to null, but it is dereferenced with !! when a row is bound and when
 * details are opened, so it must be non-null before the list is shown.
 */
class ChildAdapterOrganizationBavaria(
    private val newItemList: List<OrganisationMainChild>,
    private var activity: Activity,
    private var secondaryTintcolor: String,
    private var mainTextcolor: String,
    private var secondaryTextcolor: String,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set on every bind from the holder's view and used to build the nested list's layout manager,
     * so it must not be read before the first bind.
     */
    lateinit var context: Context
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Supplies the navigation title passed to the details screen.
     */
    private val mainConfig = MainConfig()

    /**
     * Only the last position gets the end layout: with 3 items, positions 0 and 1 are middle rows
     * and position 2 is last, while a single-item list has only a last row.
     */
    override fun getItemViewType(position: Int): Int {
        var view = 0
        if (position == itemCount - 1) {
            view = VIEW_TYPE_LAST_ITEM
        } else {
            view = VIEW_TYPE_MIDDLE_ITEM
        }
        return view
    }

    /**
     * The type argument decides which holder class the holder is cast to, so it must match the
     * holder's real class; onBindViewHolder passes holder.itemViewType to keep them in step.
     */
    private fun codeBindViewHolder(position: Int, item: OrganisationMainChild, type: Int, holder: RecyclerView.ViewHolder) {
        val childItemInner = item

        // These vals are assigned once in each branch below; viewVerticalBottom is assigned only
        // in the middle branch, so it can be used only there.
        val title: TextView
        val parentRecyclerView: RecyclerView
        val expandButton: ImageView
        val expandButtonWidth: Int
        val parentTextViewBox: RelativeLayout
        val parentNewScreenButton: TextView
        val viewVertical : View
        val viewVerticalBottom: View


        if (type == VIEW_TYPE_MIDDLE_ITEM) {

            // The middle layout has a lower vertical segment and a horizontal connector that are
            // tinted separately from the last layout's views.
            val middleHolder = holder as MiddleItemHolder
            middleHolder.titleTextView.text = item.title

               title = middleHolder.titleTextView
               parentRecyclerView = middleHolder.parentRecyclerView
               expandButton = middleHolder.expandButton
               expandButtonWidth = middleHolder.expandButtonWidth
               parentTextViewBox = middleHolder.parentTextViewBox
            parentNewScreenButton = middleHolder.parentNewScreenButton
            viewVertical = middleHolder.viewVertical
            viewVerticalBottom = middleHolder.viewVerticalBottom

            // styling for flow
            // top.
            middleHolder.designYStart.setBackgroundColor(Color.parseColor(secondaryTintcolor))


            // tint the tree lines only when a dashboard item is present
            if (this.dashboardItem != null)
            {
                // Tree lines use the global organisation tint, while the top design block uses the
                // constructor's secondaryTintcolor.
                viewVertical.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                viewVerticalBottom.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))

                // middle microsite styling design
                middleHolder.designXMinus.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                middleHolder.expandButton.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            if (dashboardItem == null)
                // Only logs; the tree lines keep their layout colours, and binding still reaches
                // the !! on dashboardItem further down.
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)

        } else {
            // this is the last item
            val lastHolder = holder as LastItemHolder
            lastHolder.titleTextView.text = childItemInner.title

            title = lastHolder.titleTextView
            parentRecyclerView = lastHolder.parentRecyclerView
            expandButton = lastHolder.expandButton
            expandButtonWidth = lastHolder.expandButtonWidth
            parentTextViewBox = lastHolder.parentTextViewBox
            parentNewScreenButton = lastHolder.parentNewScreenButton
            viewVertical = lastHolder.viewVertical

            // styling for flow
            // top.
            lastHolder.designYStartLast.setBackgroundColor(Color.parseColor(secondaryTintcolor))

            // tint the tree lines only when a dashboard item is present
            if (this.dashboardItem != null) {
                viewVertical.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))

                // last item styling design
                lastHolder.designXMinusLast.setBackgroundColor(Color.parseColor(GlobalApplication.organisationBavariaTintColor))
                lastHolder.expandButton.setColorFilter(Color.parseColor(GlobalApplication.organisationBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
            }

            if (dashboardItem == null)
                Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this::class.java.name)

        }


        // the first item gets its own margins for the vertical line
        if (position == 0) {
            // The margins are raw pixel values and apply only to the top row, which is also the
            // last row when the list has one item.
            val lp = viewVertical.getLayoutParams() as ViewGroup.MarginLayoutParams
            lp.setMargins(12, 25, 10, 0);
            viewVertical.setLayoutParams(lp)
        }


        // static behaviour of the child adapter object
        var isCollapsed = childItemInner.collapsed
        // A child whose children list is null fails here, so callers must supply at least an empty
        // list.
        val children = childItemInner.children!!
        if (isCollapsed) {
            parentRecyclerView!!.visibility = View.GONE
            expandButton!!.setImageResource(R.drawable.ic_plus_organisation)
        } else {
            parentRecyclerView!!.visibility = View.VISIBLE
            expandButton!!.setImageResource(R.drawable.ic_minus_organisation)
        }

        // A new layout manager is attached on every bind, using the context taken in
        // onBindViewHolder.
        parentRecyclerView.layoutManager = LinearLayoutManager(context)

        // Microsite dashboards pass the microsite and sub-module items down to the grandchild
        // rows; otherwise only the dashboard item is passed.
        if (dashboardItem!!.microsite) {
            parentRecyclerView.adapter = GrandChildAdapterOrganizationBavaria(
                children,
                activity,
                dashboardItem,
                dashboardMicrositeItem,
                dashboardSubSingleItem
            )
        }
        else {
            parentRecyclerView.adapter = GrandChildAdapterOrganizationBavaria(children, activity, dashboardItem)
        }

        // Without children the button is hidden and its width set to 0, so it takes no space
        // beside the title, and no expand listener is set on the title box.
        if (children.isEmpty()) {
            expandButton.visibility = View.INVISIBLE
            val params = expandButton.layoutParams
            params.width = 0
            expandButton.requestLayout()
        } else {
            expandButton.visibility = View.VISIBLE
            // Restore the width in case this holder was last bound to a row without children.
            expandButton.layoutParams.width = expandButtonWidth
            expandButton.requestLayout()
            // Tapping the title box flips the state and switches both the nested list's visibility
            // and the plus/minus icon.
            parentTextViewBox.setOnClickListener {
                // changing the state every time the button was clicked
                isCollapsed = !isCollapsed
                childItemInner.collapsed = isCollapsed
                if (isCollapsed) {
                    parentRecyclerView.visibility = View.GONE
                    expandButton.setImageResource(R.drawable.ic_plus_organisation)
                } else {
                    parentRecyclerView.visibility = View.VISIBLE
                    expandButton.setImageResource(R.drawable.ic_minus_organisation)
                }
            }



        }


        // Opens details for every row, whether or not it has children.
        parentNewScreenButton.setOnClickListener {
            Timber.logMessage("Vlic", "detailzOrganisation")
            organisationDetailsScreen(childItemInner)
        }

    }

    /**
     * Both types go through the same bind routine; only the holder cast inside it differs.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val childItem = newItemList[position]

        context = holder.itemView.context

        when (holder.itemViewType) {
            VIEW_TYPE_MIDDLE_ITEM -> {
                codeBindViewHolder(position, childItem, VIEW_TYPE_MIDDLE_ITEM, holder)

            }
            VIEW_TYPE_LAST_ITEM ->
                codeBindViewHolder(position, childItem, VIEW_TYPE_LAST_ITEM, holder)
        }

    }

    /**
     * Views are looked up once when the holder is created; expandButtonWidth records the width
     * from the inflated layout before any bind sets it to 0, so rows with children can restore it.
     */
    private class MiddleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // access through holder 0
        val titleTextView: TextView = itemView.findViewById<View>(R.id.parentTitleTextView) as TextView
        val parentTextViewBox: RelativeLayout = itemView.findViewById<View>(R.id.parent_title_text_view_box) as RelativeLayout
        val parentNewScreenButton: TextView = itemView.findViewById<View>(R.id.organisation_main_opacity_textView) as TextView
        val parentRecyclerView : RecyclerView = itemView.findViewById<View>(R.id.rvParent) as RecyclerView
        val expandButton : ImageView = itemView.findViewById<View>(R.id.ivExpandedRoot) as ImageView
        val expandButtonWidth: Int = expandButton.layoutParams.width

        // view vertical
        val viewVertical: View = itemView.findViewById<View>(R.id.viewVertical) as View
        /**
         * Only the middle layout has this bottom segment; LastItemHolder has no such field.
         */
        val viewVerticalBottom: View = itemView.findViewById<View>(R.id.secondViewTypeStand) as View

        // designs
        val designXMinus : TextView = itemView.findViewById<View>(R.id.organisation_tree_minus_design_textView) as TextView
        val designYStart : LinearLayout = itemView.findViewById<View>(R.id.organisation_tree_design_y_start_linearLayout) as LinearLayout

    }

    /**
     * Uses the same view ids as the middle holder except for its connector view, and has no lower
     * vertical segment.
     */
    private class LastItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // access through holder 2
        val viewVertical: View = itemView.findViewById<View>(R.id.viewVertical) as View
        val titleTextView: TextView = itemView.findViewById<View>(R.id.parentTitleTextView) as TextView
        val parentTextViewBox: RelativeLayout = itemView.findViewById<View>(R.id.parent_title_text_view_box) as RelativeLayout
        val parentNewScreenButton: TextView = itemView.findViewById<View>(R.id.organisation_main_opacity_textView) as TextView
        val parentRecyclerView : RecyclerView = itemView.findViewById<View>(R.id.rvParent) as RecyclerView
        val expandButton : ImageView = itemView.findViewById<View>(R.id.ivExpandedRoot) as ImageView
        val expandButtonWidth: Int = expandButton.layoutParams.width

        // designs
        val designXMinusLast : View = itemView.findViewById<View>(R.id.view5) as View
        val designYStartLast : LinearLayout = itemView.findViewById<View>(R.id.organisation_tree_design_y_start_linearLayout) as LinearLayout

    }


    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; any type
     * other than middle gets the end layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == VIEW_TYPE_MIDDLE_ITEM) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.organisation_tree_child_item_layout_middle, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.organisation_tree_child_item_layout_end, parent, false)
        }

        return if (viewType == VIEW_TYPE_MIDDLE_ITEM) {
            MiddleItemHolder(view)
        } else {
            LastItemHolder(view)
        }
    }

    /**
     * Extras: the title is always sent, the fetch URL only when non-empty, the sub-module and
     * microsite items only when present, and the dashboard item always.
     */
    private fun organisationDetailsScreen(childItemInner: OrganisationMainChild) {
        val intent = Intent(activity, OrganisationBavariaDetailsMainActivity::class.java)
        val titleOrganisations = mainConfig.titleOrganisations
        intent.putExtra("NAVIGATION_TITLE", titleOrganisations)

        if (childItemInner.url.isNotEmpty())
        {
            val url = childItemInner.url
            // The cast picks the Serializable overload of putExtra for the URL string.
            intent.putExtra("ORGANISATION_FETCH_URL", url as Serializable)
        }

        if (dashboardSubSingleItem != null) {
            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
            // The global title is set before startActivity, taken from the sub-module item when
            // one exists and from the dashboard item otherwise.
            GlobalApplication.organisationGlobalTitle = dashboardSubSingleItem!!.navTitle
        }
        else {
            GlobalApplication.organisationGlobalTitle = dashboardItem!!.navTitle
        }

        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

        if (dashboardMicrositeItem != null) intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
        else Timber.logMessage("microsite is null", " " + this::class.java.name)

        activity.startActivity(intent)
    }


    /**
     * Also decides which position getItemViewType treats as last.
     */
    override fun getItemCount(): Int {
        return newItemList.size
    }

    companion object {
        /**
         * The two view types only need to differ from each other.
         */
        private const val VIEW_TYPE_MIDDLE_ITEM = 2
        private const val VIEW_TYPE_LAST_ITEM = 3

    }
}
