/*
 * Reuses the dashboard grid adapter for a microsite page, drawing every block in the colours of
 * one fixed dashboard entry. An empty modules list goes to the parent, and entityAt is overridden,
 * so blocks are not matched to modules by index here. The same entry also reaches the parent as
 * dashboardItem for the nested content adapters.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity

/**
 * The grid of a microsite page: its sub-modules' blocks, drawn like the dashboard's in the
 * colours of the microsite's dashboard entry.
 */
class DashboardSubModuleAdapter(
    recyclerView: RecyclerView,
    activity: Activity,
    clickListen: IDashSubModuleContentItemClickListen?,
    screenWidth: Int,
    blocks: List<DashboardCollapseBlockObjectModel>,
    private val dashboardItem: DashboardEntity,
    private val dashboardMicrositeItem: MicrositelayoutEntity?
) : DashboardParentAdapter(recyclerView, activity, clickListen, screenWidth, blocks, emptyList(), dashboardItem) {

    /**
     * Returns the same non-null entry for every position, so each tile and header takes its
     * colours from it.
     */
    override fun entityAt(position: Int): DashboardEntity = dashboardItem
}
