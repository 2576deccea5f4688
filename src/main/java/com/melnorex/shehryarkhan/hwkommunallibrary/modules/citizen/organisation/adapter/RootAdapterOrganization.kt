/*
 * A RecyclerView adapter for the top level of an organisation tree. Each root row shows a title,
 * an expand toggle and a nested RecyclerView whose ParentAdapterOrganization is built from that
 * root's children, with the colours and dashboard entities passed along. Expand state is stored in
 * each model item's collapsed flag rather than in the holder, so it survives recycling. Tapping a
 * row's open button starts OrganisationDetailsMainActivity, with extras taken from the root item
 * and the dashboard entities, and sets a global organisation title first.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter

import android.annotation.SuppressLint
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationMainParent
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity

import java.io.Serializable

/**
 * The three colour strings go through Color.parseColor on every bind, so they must be in a form it
 * accepts, such as "#RRGGBB", or binding throws. dashboardItem defaults to null, but both binding
 * and the details screen dereference it with !!, so callers must supply it.
 */
class RootAdapterOrganization(
    private val rootItemList: List<OrganisationMainParent>,
    recyclerView: RecyclerView,
    private var activity: Activity,
    private var secondaryTintcolor: String,
    private var mainTextcolor: String,
    private var secondaryTextcolor: String,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Declaration
    lateinit var contextRootAdapter: Context
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Supplies the title sent as the NAVIGATION_TITLE extra.
     */
    private val mainConfig = MainConfig()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.organisation_tree_root_item_layout, parent, false)
        return RootViewHolder(itemView)
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rootItem = rootItemList[position]
        // Reassigned on every bind from the row's own view, then used to build the nested list's
        // LinearLayoutManager.
        contextRootAdapter = holder.itemView.context
        if (holder is RootViewHolder) {
            holder.titleTextViewRoot.text = rootItem.title
            holder.titleTextViewRoot.setTextColor(Color.parseColor(secondaryTextcolor))
            val childItemList = rootItem.children
            val button = holder.expandButtonRoot
            val recyclerView = holder.parentRecyclerView
            holder.topMainLinearLayout.setBackgroundColor(Color.parseColor(secondaryTintcolor))
            holder.expandButtonRoot.setColorFilter(Color.parseColor(secondaryTextcolor),PorterDuff.Mode.SRC_ATOP);
            holder.arrowImageView.setColorFilter(Color.parseColor(secondaryTextcolor),PorterDuff.Mode.SRC_ATOP);
            // visibility and image (plus minus icon)

            if (childItemList!!.isEmpty()) {

                // hide
                button.visibility = View.INVISIBLE
                // Zero width removes the button's slot instead of leaving a blank gap, and
                // requestLayout is needed because the layout params are changed in place.
                button.layoutParams.width = 0
                button.requestLayout()
            }
            // Despite its name, this holds the collapsed flag: true hides the child list and shows
            // the plus icon, while false shows the list and the minus icon.
            var isExpanded = rootItem.collapsed
            if (isExpanded){
                recyclerView.visibility = View.GONE
                button.setImageResource(R.drawable.ic_plus_organisation)
            }
            else {
                recyclerView.visibility = View.VISIBLE
                button.setImageResource(R.drawable.ic_minus_organisation)
            }



            // implementation of recycler view
            recyclerView.layoutManager = LinearLayoutManager(contextRootAdapter)
            // A new child adapter is built on every bind. In microsite mode it also gets the
            // microsite and sub-module entities; otherwise those two arguments are left out.
            if (dashboardItem!!.microsite) {
                val adapter =
                    ParentAdapterOrganization(
                        childItemList,
                        activity,
                        secondaryTintcolor,
                        mainTextcolor,
                        secondaryTextcolor,
                        dashboardItem,
                        dashboardMicrositeItem,
                        dashboardSubSingleItem
                    )
                recyclerView.adapter = adapter
            } else {
                val adapter = ParentAdapterOrganization(
                    childItemList,
                    activity,
                    secondaryTintcolor,
                    mainTextcolor,
                    secondaryTextcolor,
                    dashboardItem
                )
                recyclerView.adapter = adapter
            }

            if (childItemList!!.isEmpty()) {

                // hide
                button.visibility = View.INVISIBLE
                button.layoutParams.width = 0
                button.requestLayout()
            } else {
                // show
                button.visibility = View.VISIBLE
                // Restores the width that the holder recorded at inflation. A recycled holder may
                // still have width 0 from an earlier row that had no children.
                button.layoutParams.width = holder.expandButtonWidth
                button.requestLayout()
                // onclick
                holder.rootTextViewBox.setOnClickListener {
                    isExpanded = !isExpanded
                    rootItem.collapsed = isExpanded
                    if (isExpanded){
                        recyclerView.visibility = View.GONE
                        button.setImageResource(R.drawable.ic_plus_organisation)
                    }
                    else {
                        recyclerView.visibility = View.VISIBLE
                        button.setImageResource(R.drawable.ic_minus_organisation)
                    }
                }
            }
            holder.newScreenButtonRoot.setOnClickListener {
                organisationDetailsScreen(rootItem)
                Timber.logMessage("Vlic", "detailzOrganisation")
            }
        }
    }

    @SuppressLint("RestrictedApi", "WrongConstant", "LogNotTimber")
    private fun organisationDetailsScreen(childItemInner: OrganisationMainParent) {
        // Builds the intent for one root organisation and starts it from the stored activity.
        val intent = Intent(activity, OrganisationDetailsMainActivity::class.java)
        intent.putExtra(
            "NAVIGATION_TITLE", mainConfig.titleOrganisations)

        // The fetch URL extra is added only when the item has a non-empty url.
        if (childItemInner.url.isNotEmpty())
            intent.putExtra("ORGANISATION_FETCH_URL", childItemInner.url as Serializable)

        // A sub-module item takes priority. It is sent as an extra and supplies the global title;
        // otherwise the title comes from dashboardItem, which must be non-null here.
        if (dashboardSubSingleItem != null) {
            intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
            GlobalApplication.organisationGlobalTitle = dashboardSubSingleItem!!.navTitle

        } else {
            GlobalApplication.organisationGlobalTitle = dashboardItem!!.navTitle

        }
        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)


        if (dashboardMicrositeItem != null) {
            intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
        } else {
            // A missing microsite entity only produces a log entry, and the screen still opens
            // without that extra.
            Timber.logMessage("microsite is null", " " + javaClass.name)
        }


        activity.startActivity(intent)

    }


    /**
     * One row for each root organisation; children appear only inside each row's nested list.
     */
    override fun getItemCount(): Int {
        return rootItemList.size
    }

    /**
     * Looks up each row's views once, at inflation.
     */
    class RootViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleTextViewRoot: TextView = itemView.findViewById(R.id.rootTitleTextView)
        val expandButtonRoot: ImageView = itemView.findViewById(R.id.ivExpandedRoot)
        val expandButtonWidth: Int = expandButtonRoot.layoutParams.width
        val rootTextViewBox: RelativeLayout = itemView.findViewById(R.id.root_title_text_view_box)
        val newScreenButtonRoot: TextView =
            itemView.findViewById(R.id.organisation_main_opacity_textView)
        val parentRecyclerView: RecyclerView = itemView.findViewById(R.id.rvParent)
        val topMainLinearLayout: LinearLayout =
            itemView.findViewById(R.id.organisation_tree_root_top_linearLayout)
        val arrowImageView: ImageView =
            itemView.findViewById(R.id.organisation_item_parent_arrow_imageView)
    }

}
