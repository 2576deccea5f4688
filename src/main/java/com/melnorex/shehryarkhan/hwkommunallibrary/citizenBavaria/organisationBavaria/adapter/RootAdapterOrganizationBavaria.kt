/*
 * Shows each organisation root entry as a row with a coloured title, an expand toggle and a nested
 * list of its children, plus a button that opens the organisation details screen. The bind step
 * colours the row from hex strings, then gives the nested RecyclerView its own
 * ParentAdapterOrganizationBavaria built from the root's children. The expand state is kept in
 * each item's collapsed flag, so it survives recycling. The constructor must receive
 * dashboardItem, because both binding and the details button dereference it with !!.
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
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationMainParent
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import java.io.Serializable

/**
 * The three colour parameters must be strings Color.parseColor accepts, such as "#RRGGBB"; any
 * other value throws when a row binds. The microsite and sub-module items are optional and only
 * change what is handed down to children and to the details screen.
 */
class RootAdapterOrganizationBavaria (

    private val rootItemList: List<OrganisationMainParent>,
    recyclerView: RecyclerView,
    private var activity: Activity,
    private var secondaryTintcolor: String,
    private var mainTextcolor: String,
    private var secondaryTextcolor: String,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    ) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Reassigned from the holder's view on every bind, and used for the nested layout manager;
     * reading it before the first bind throws UninitializedPropertyAccessException.
     */
    lateinit var contextRootAdapter: Context
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Supplies the navigation title passed to the details screen.
     */
    private val mainConfig = MainConfig()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.organisation_tree_root_item_layout, parent, false)
        return RootViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rootItem = rootItemList[position]
        contextRootAdapter = holder.itemView.context
        if (holder is RootViewHolder) {
            // Set title for the root item
            holder.titleTextViewRoot.text = rootItem.title
            holder.titleTextViewRoot.setTextColor(Color.parseColor(secondaryTextcolor))

            // A root whose children list is null fails here, so the data must always carry a list,
            // even if it is empty.
            val childItemListInner = rootItem.children!!
            val expandButtonRoot = holder.expandButtonRoot
            val parentRecyclerView = holder.parentRecyclerView

            holder.topMainLinearLayout.setBackgroundColor(Color.parseColor(secondaryTintcolor))

            holder.expandButtonRoot.setColorFilter(Color.parseColor(secondaryTextcolor), PorterDuff.Mode.SRC_ATOP)
            holder.arrowImageView.setColorFilter(Color.parseColor(secondaryTextcolor), PorterDuff.Mode.SRC_ATOP)


            // If the root item has no child items, hide the expand button
            if (childItemListInner.isEmpty()) {
                expandButtonRoot.visibility = View.INVISIBLE
                // A zero width removes the button's space, which INVISIBLE alone would keep;
                // requestLayout makes the changed params take effect.
                expandButtonRoot.layoutParams.width = 0
                expandButtonRoot.requestLayout()
            }

            // The collapsed flag drives the initial state: true hides the child list and shows the
            // plus icon, false shows the list with the minus icon. Clicks flip this local copy and
            // write it back to rootItem.collapsed, so a rebind keeps the state.
            var isExpanded = rootItem.collapsed
            if (isExpanded) {
                parentRecyclerView.visibility = View.GONE
                expandButtonRoot.setImageResource(R.drawable.ic_plus_organisation)
            } else {
                parentRecyclerView.visibility = View.VISIBLE
                expandButtonRoot.setImageResource(R.drawable.ic_minus_organisation)
            }
            // A fresh layout manager and adapter on every bind stop a recycled holder from showing
            // the previous row's children.
            parentRecyclerView.layoutManager = LinearLayoutManager(contextRootAdapter)
            // Only microsite dashboards pass the microsite and sub-module items down; otherwise
            // the child adapter gets just the first six arguments.
            if (dashboardItem!!.microsite) {
                parentRecyclerView.adapter = ParentAdapterOrganizationBavaria(
                    childItemListInner,
                    activity,
                    secondaryTintcolor,
                    mainTextcolor,
                    secondaryTextcolor,
                    dashboardItem,
                    dashboardMicrositeItem,
                    dashboardSubSingleItem
                )
            } else {
                parentRecyclerView.adapter = ParentAdapterOrganizationBavaria(
                    childItemListInner,
                    activity,
                    secondaryTintcolor,
                    mainTextcolor,
                    secondaryTextcolor,
                    dashboardItem
                )
            }



            // If the root item has no child items, hide the expand button
            if (childItemListInner.isEmpty()) {
                expandButtonRoot.visibility = View.INVISIBLE
                expandButtonRoot.layoutParams.width = 0
                expandButtonRoot.requestLayout()
            } else {
                expandButtonRoot.visibility = View.VISIBLE
                expandButtonRoot.layoutParams.width = holder.expandButtonRootWidth
                expandButtonRoot.requestLayout()
                // Tapping the title box toggles the child list
                holder.rootTextViewBox.setOnClickListener {
                    isExpanded = !isExpanded
                    rootItem.collapsed = isExpanded
                    if (isExpanded) {
                        parentRecyclerView.visibility = View.GONE
                        expandButtonRoot.setImageResource(R.drawable.ic_plus_organisation)
                    } else {
                        parentRecyclerView.visibility = View.VISIBLE
                        expandButtonRoot.setImageResource(R.drawable.ic_minus_organisation)
                    }
                }
            }

            // Opens the details screen for this root, whatever its children.
            holder.newScreenButtonRoot.setOnClickListener{
                organisationDetailsScreen(rootItem)
                Timber.logMessage("Vlic", "detailzOrganisation")
            }

        }
    }

    /**
     * Builds the intent from the tapped item and the constructor's dashboard items. The navigation
     * title goes to the process-wide GlobalApplication field rather than into the extras.
     */
    private fun organisationDetailsScreen(childItemInner: OrganisationMainParent) {
        val intent = Intent(activity, OrganisationBavariaDetailsMainActivity::class.java)
        intent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations)
        // The fetch URL extra is left out for an empty url, so the details screen cannot find that
        // key.
        if (childItemInner.url.isNotEmpty()) {
            intent.putExtra("ORGANISATION_FETCH_URL", childItemInner.url as Serializable)
        }

        // A sub-module's navTitle takes precedence. Without a sub-module, the dashboard item's
        // title is used.
        if (dashboardSubSingleItem != null) {
            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
            GlobalApplication.organisationGlobalTitle = dashboardSubSingleItem!!.navTitle
        } else {
            GlobalApplication.organisationGlobalTitle = dashboardItem!!.navTitle
        }
        // The cast requires DashboardEntity to implement Serializable; otherwise it throws
        // ClassCastException.
        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
        if (dashboardMicrositeItem != null) {
            intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
        } else {
            // A missing microsite item is only logged, and the extra is left out.
            Timber.logMessage("microsite is null", " " + javaClass.name)
        }

        activity.startActivity(intent)

    }


    override fun getItemCount(): Int {
        // One row per root; children are counted by the nested adapters, not here.
        return rootItemList.size
    }

    /**
     * Looks up each view once per inflated row, so binding does not repeat findViewById.
     */
    class RootViewHolder(itemView: View) : ViewHolder(itemView) {
        val titleTextViewRoot: TextView = itemView.findViewById(R.id.rootTitleTextView)
        val expandButtonRoot: ImageView = itemView.findViewById(R.id.ivExpandedRoot)
        val rootTextViewBox: RelativeLayout = itemView.findViewById(R.id.root_title_text_view_box)
        val newScreenButtonRoot: TextView = itemView.findViewById(R.id.organisation_main_opacity_textView)
        val parentRecyclerView: RecyclerView = itemView.findViewById(R.id.rvParent)
        val topMainLinearLayout: LinearLayout = itemView.findViewById(R.id.organisation_tree_root_top_linearLayout)
        val arrowImageView: ImageView = itemView.findViewById(R.id.organisation_item_parent_arrow_imageView)
        /**
         * Captured from the freshly inflated params before any bind sets them to 0, so it holds
         * the layout's own width for later restoring.
         */
        val expandButtonRootWidth: Int = expandButtonRoot.layoutParams.width
    }
}
