/*
 * Shows dashboard blocks in a StaggeredGridLayoutManager as three kinds of row: one-column tiles,
 * full-width header or footer rows, and full-width content tiles with a nested link list.
 * getItemViewType maps each block's code string to a view type, and onCreateViewHolder inflates
 * the matching layout and sets its span. onBindViewHolder fills the row with colours from
 * entityAt. A content tile's open state lives on its block model, so flipping it and rebinding the
 * row rebuilds the nested list. Link taps go to clickListen, which setClickItem can replace at any
 * time.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardContentChildRecyclerViewAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashContentChildCitizenClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashContentChildToParentListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks

/**
 * The dashboard grid. blocks and modules are index-aligned: block i is drawn with the colours of
 * module i. Themen tiles take one of the two columns; headers, footers and content tiles span both.
 * A content tile shows its title row and, once opened, its links; a link tap goes to clickListen.
 */
open class DashboardParentAdapter(
    private val recyclerView: RecyclerView,
    private val activity: Activity,
    private var clickListen: IDashSubModuleContentItemClickListen?,
    private val screenWidth: Int,
    private val blocks: List<DashboardCollapseBlockObjectModel>,
    private val modules: List<DashboardEntity>,
    private val dashboardItem: DashboardEntity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Bound rows read clickListen only when a tap happens, so rows bound before this call also use
     * the new listener.
     */
    fun setClickItem(listen: IDashSubModuleContentItemClickListen) {
        clickListen = listen
    }

    /** The entry whose colours block [position] is drawn with. */
    protected open fun entityAt(position: Int): DashboardEntity? = modules.getOrNull(position)

    /**
     * The row count follows blocks alone. When modules is shorter, entityAt returns null for the
     * extra positions and those rows keep their layout's colours.
     */
    override fun getItemCount(): Int = blocks.size

    /**
     * Codes are compared as exact strings. Any code not listed, including rectangleThemen or an
     * unknown value, becomes a tile. For example, "rectangleContentFooter" gives TYPE_HEADER and
     * so a full-width row.
     */
    override fun getItemViewType(position: Int): Int = when (blocks[position].block) {
        DashboardBlockCode.RECTANGLECONTENT.blockCode -> TYPE_CONTENT
        DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode, DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode,
        DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode, DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode -> TYPE_HEADER
        else -> TYPE_TILE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            TYPE_CONTENT -> R.layout.dashboard_parent_module_content_item
            TYPE_HEADER -> R.layout.dashboard_parent_module_header_item
            else -> R.layout.dashboard_parent_module_item
        }
        val view = LayoutInflater.from(activity).inflate(layout, parent, false)
        (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = viewType != TYPE_TILE
        return when (viewType) {
            TYPE_CONTENT -> ContentViewHolder(view)
            TYPE_HEADER -> HeaderViewHolder(view)
            else -> TileViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val block = blocks[position]
        val entity = entityAt(position)
        when (holder) {
            is TileViewHolder -> {
                holder.titleTextView.text = block.titleText
                // Tile height is a third of the screen width, with integer division. For example,
                // a width of 1080 gives 360 and 1000 gives 333. It is set on every bind because
                // recycled views keep their old params.
                holder.itemView.layoutParams.height = screenWidth / 3
                holder.imageView.setImageResource(AppConfig().getIdFromRes("drawable", activity, block.dashboardImageName))
                // The filter, text colour and card background go back to the defaults saved in the
                // holder before any entry colour is applied, so a recycled tile does not keep the
                // colours of its earlier block.
                holder.imageView.clearColorFilter()
                holder.titleTextView.setTextColor(holder.defaultTextColors)
                holder.cardView.setCardBackgroundColor(holder.defaultCardBackground)
                if (entity != null) {
                    // Colour strings go through Color.parseColor, which throws
                    // IllegalArgumentException for a string it cannot parse. Only the background
                    // colour is checked for empty first. SRC_IN paints the tint over the image's
                    // opaque pixels only.
                    entity.tintcolor?.let { holder.imageView.setColorFilter(Color.parseColor(it), PorterDuff.Mode.SRC_IN) }
                    entity.mainTextcolor?.let { holder.titleTextView.setTextColor(Color.parseColor(it)) }
                    if (!entity.cellBackgroundColor.isNullOrEmpty()) holder.cardView.setCardBackgroundColor(Color.parseColor(entity.cellBackgroundColor))
                }
            }
            is HeaderViewHolder -> {
                holder.titleTextView.text = block.titleText
                // An empty title hides the text view, so the row can show just its divider, or
                // nothing.
                holder.titleTextView.visibility = if (block.titleText.isEmpty()) View.GONE else View.VISIBLE
                holder.dividerView.visibility = if (block.dividerLine) View.VISIBLE else View.GONE
                entity?.mainTextcolor?.let { holder.titleTextView.setTextColor(Color.parseColor(it)) }
            }
            is ContentViewHolder -> {
                // The first row is always the tile's title, marked "TYPE_TOP_CONTENT" with an
                // empty second field. Links follow it only while the block is open, so a closed
                // tile has exactly one row.
                val rows: MutableList<ContentLinks> = mutableListOf(ContentLinks(block.titleText, "", "TYPE_TOP_CONTENT"))
                // childItems is an untyped list, so filterIsInstance keeps only the ContentLinks
                // entries and drops anything else.
                if (block.isExpanded) rows.addAll(block.childItems.filterIsInstance<ContentLinks>())
                val childAdapter = DashboardContentChildRecyclerViewAdapter(activity, rows, block, dashboardItem, block.tintColorContent)
                childAdapter.setContentDataItem(object : IDashContentChildToParentListen {
                    override fun dashContentPassData(uniqueIDFetch: Int, isExpand: Boolean) {
                        // Both callback arguments are ignored. The block's own flag is flipped and
                        // the row is rebound, which runs this branch again and rebuilds the row
                        // list with or without links.
                        block.isExpanded = !block.isExpanded
                        // bindingAdapterPosition is read at tap time rather than taken from the
                        // bind-time position, so the refresh targets where the row is now.
                        notifyItemChanged(holder.bindingAdapterPosition)
                    }
                })
                childAdapter.setCitizenClickDataItem(object : IDashContentChildCitizenClickListen {
                    override fun contentCitizenClickPass(itemChild: ContentLinks) {
                        // clickListen is read at tap time, and when it is null the tap is dropped.
                        clickListen?.contentChildClickPass(itemChild)
                    }
                })
                // Each bind gives the nested list a new layout manager and a new adapter built
                // from the current rows.
                holder.childRecyclerView.layoutManager = LinearLayoutManager(activity)
                holder.childRecyclerView.adapter = childAdapter
            }
        }
    }

    class TileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.dashboard_parent_module_item_cardView)
        val imageView: ImageView = view.findViewById(R.id.dashboard_parent_module_item_imageView)
        val titleTextView: TextView = view.findViewById(R.id.dashboard_parent_module_item_title_textView)
        /**
         * These are captured once, when the holder is built and before any bind changes the views,
         * so onBindViewHolder can restore the layout's original colours on every bind.
         */
        val defaultTextColors: ColorStateList = titleTextView.textColors
        val defaultCardBackground: ColorStateList = cardView.cardBackgroundColor
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.dashboard_parent_module_header_item_title_textView)
        val dividerView: View = view.findViewById(R.id.dashboard_parent_module_header_item_divider)
    }

    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val childRecyclerView: RecyclerView = view.findViewById(R.id.dashboard_parent_module_content_recyclerView)
    }

    companion object {
        /**
         * TYPE_TILE is the only view type that takes a single column. Headers and content rows
         * span the whole width.
         */
        const val TYPE_TILE = 0
        const val TYPE_HEADER = 1
        const val TYPE_CONTENT = 2
    }
}
