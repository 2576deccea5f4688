/*
 * Renders a list of ContentLinks as two row kinds: a header row for each entry whose urlType is
 * "TYPE_TOP_CONTENT", and a plain title row for every other entry. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. The header loads
 * the collapse block's top image with Picasso, trying the offline cache first, and reports a tap
 * on it to passDataListen. Title rows pass the tapped ContentLinks to passChildClickListen and
 * tint their icon. Both listeners must be set through setContentDataItem and
 * setCitizenClickDataItem before any tap, because the click handlers dereference them with !!.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.RoundedTransformation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

/**
 * collapseBlock feeds the header row's image and click. dashboardItem supplies the icon tint, and
 * tintColorFetch is the tint used when dashboardItem is null.
 */
class DashboardContentChildRecyclerViewAdapter(
    private val activity: Activity,
    private val mList: MutableList<ContentLinks>,
    private val collapseBlock: DashboardCollapseBlockObjectModel? = null,
    private val dashboardItem: DashboardEntity? = null,
    var tintColorFetch: String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder.
     */
    val TYPE_TOP_CONTENT: Int = 0
    val TYPE_TITLE_DETAILS: Int = 1


    /**
     * Both listeners stay null until their setters run, so a tap before that throws a
     * NullPointerException.
     */
    internal var passChildClickListen: IDashContentChildCitizenClickListen? = null
    internal var passDataListen: IDashContentChildToParentListen? = null

    /**
     * Any view type other than TYPE_TOP_CONTENT gets the plain title layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return if (viewType == TYPE_TOP_CONTENT) {
            view = LayoutInflater
                .from(activity).inflate(
                    R.layout.dashboard_content_child_top_item_layout,
                    parent, false
                )
            NestedTopViewHolder(view)
        } else {
            view = LayoutInflater
                .from(activity).inflate(
                    R.layout.dashboard_content_child_item_layout,
                    parent, false
                )
            NestedViewHolder(view)
        }

    }

    fun setContentDataItem(iExpandListen: IDashContentChildToParentListen) {
        this.passDataListen = iExpandListen
    }

    fun setCitizenClickDataItem(iClickCitizenListen: IDashContentChildCitizenClickListen) {
        this.passChildClickListen = iClickCitizenListen
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NestedTopViewHolder) {

            val holderNest: NestedTopViewHolder = (holder as NestedTopViewHolder?)!!
            // Circle and arrow are hidden on every header bind, so a recycled holder never shows
            // them.
            holderNest.imageCircleView.visibility = View.GONE
            holderNest.contentItemArrowImage.visibility = View.GONE
            holderNest.contentItemTitleTextView.text = mList[position].bezeichnung
            holderNest.contentItemGradientView.background =
                ContextCompat.getDrawable(activity, R.drawable.gray_gradient)
            // Each header bind replaces the shared GlobalApplication callback. animateArrow
            // invokes whichever callback was stored last, and this one only logs.
            GlobalApplication.listenerAnimateImageView = {
                Timber.logMessage("listenerAnimate", "Animate")
            }
            // Without a collapse block no image request is made and the miss is only logged.
            if (collapseBlock != null) {
                val topImageUrl = collapseBlock.topImageUrl
                Timber.logMessage("PatopImageUrl" + collapseBlock.topImageUrl, "topImageUrl")
                val requireImg = holderNest.contentImageViewTop
                // Try the offline cache first, fall back to a network load on failure
                Picasso.get()
                    .load(topImageUrl)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(requireImg, object : Callback {
                        override fun onSuccess() {
                            Timber.logMessage("PicassoSuc", "onSuccess")
                        }

                        // The cache miss falls back to a normal load with rounded corners. If that
                        // also fails, Picasso shows the one_dash drawable.
                        override fun onError(e: Exception) {
                            Timber.logMessage("Picassofailed", "notFetchImage")
                            Picasso.get()
                                .load(topImageUrl)
                                .transform(
                                    RoundedTransformation(
                                        10,
                                        0,
                                        true,
                                        true
                                    )
                                )
                                .error(R.drawable.one_dash)
                                .into(requireImg, object : Callback {
                                    override fun onSuccess() {
                                    }

                                    override fun onError(e: Exception?) {
                                        Timber.logMessage("Picassofailed", "notFetchImage32")
                                    }

                                })
                        }

                    })
            } else {
                Timber.logMessage("NullFoundPicasso", this.javaClass.name)
            }
            // The header tap sends the block's unique id, with true, to the parent listener. The
            // id comes from the collapseBlock given at construction, not from the list entry.
            holderNest.topMainConstraintLayout.setOnClickListener {
                if (collapseBlock != null) {
                    val blockId = collapseBlock.uniqueIDFetch
                    Timber.logMessage("ParentTitle " + collapseBlock.titleText, "Clicked")
                    Timber.logMessage("ParentExpand " + collapseBlock.isExpanded, "Clicked")
                    Timber.logMessage("ParentTable " + blockId, "Clicked")
                    passDataListen!!.dashContentPassData(blockId, true)
                } else {
                    Timber.logMessage(
                        "MicrositeItemNull",
                        "dashboardMicrositeItem is null: " + this.javaClass.name
                    )

                }
            }


        } else if (holder is NestedViewHolder) {
            val holderNest: NestedViewHolder = holder as NestedViewHolder
            holderNest.titleTextView.text = mList[position].bezeichnung
            // Only the last row gets the dimension-based bottom margin, e.g. position 4 in a list
            // of 5. Other rows get back the margin recorded in the holder's init. This matters
            // because a holder that was last can be recycled into a middle position.
            if (position == mList.size - 1) {
                Timber.logMessage("LastItem", "${mList[position]}")
                // The last-row change is posted through runOnUiThread and followed by
                // requestLayout, while the else branch assigns the params directly.
                activity.runOnUiThread {
                    holderNest.topConstraintLayout.layoutParams = (holderNest.topConstraintLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        bottomMargin =
                            activity.resources.getDimensionPixelSize(R.dimen.dashboard_content_child_cell_margins)
                    }
                    holderNest.topConstraintLayout.requestLayout()
                }
            } else {
                holderNest.topConstraintLayout.layoutParams = (holderNest.topConstraintLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = holderNest.defaultBottomMargin
                }
            }
            // The tap sends the ContentLinks at the bound position to the child click listener.
            holderNest.topConstraintLayout.setOnClickListener {
                Timber.logMessage("childTable", "${mList[position].urlType}")
                passChildClickListen!!.contentCitizenClickPass(mList[position])
            }
            // dashboardItem's tintcolor wins when present, otherwise tintColorFetch is used.
            // Color.parseColor accepts strings such as "#FF0000" (red) and throws
            // IllegalArgumentException on an unparsable one. SRC_ATOP paints the color only over
            // the icon's opaque pixels.
            if (dashboardItem != null) {
                holderNest.hammerImageView.setColorFilter(
                    Color.parseColor(
                        dashboardItem?.tintcolor
                    ), android.graphics.PorterDuff.Mode.SRC_ATOP
                )
            } else {
                Timber.logMessage("dashboardMicrositeItem is null", this.javaClass.name)
                holderNest.hammerImageView.setColorFilter(
                    Color.parseColor(
                        tintColorFetch
                    ), android.graphics.PorterDuff.Mode.SRC_ATOP
                )
            }
        }
    }

    /**
     * Runs the callback most recently stored by a header bind. If no header row has been bound
     * yet, the !! throws.
     */
    fun animateArrow() {
        Timber.logMessage("animateArrow", "called")
        GlobalApplication.listenerAnimateImageView!!.invoke()
    }

    /**
     * Only the exact string "TYPE_TOP_CONTENT" selects the header. Any other urlType, including
     * null, yields a title row.
     */
    override fun getItemViewType(position: Int): Int {
        val child: ContentLinks = mList[position]
        if (child.urlType == "TYPE_TOP_CONTENT") return TYPE_TOP_CONTENT else {
            return TYPE_TITLE_DETAILS
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Holds the title row's views, looked up once per inflated layout.
     */
    inner class NestedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView
        val hammerImageView: ImageView
        val topConstraintLayout: ConstraintLayout
        /**
         * Read from the freshly inflated layout before any bind changes it, so onBindViewHolder
         * can restore the original margin on non-last rows.
         */
        val defaultBottomMargin: Int

        init {
            topConstraintLayout =
                itemView.findViewById(R.id.dashboard_content_child_constrain_layout)
            titleTextView = itemView.findViewById(R.id.dashboard_content_child_text_view)
            hammerImageView = itemView.findViewById(R.id.dashboard_content_child_hammer_icon_image)
            defaultBottomMargin =
                (topConstraintLayout.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        }
    }

    /**
     * Holds the header row's views, looked up once per inflated layout.
     */
    inner class NestedTopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentCardView: CardView
        val contentImageViewTop: ImageView
        val topMainConstraintLayout: ConstraintLayout
        val contentItemTitleTextView: TextView
        val contentItemGradientView: View
        val imageCircleView: ImageView
        val contentItemArrowImage: ImageView

        init {
            topMainConstraintLayout =
                itemView.findViewById(R.id.dashboard_content_top_main_constraint_layout)
            contentCardView = itemView.findViewById(R.id.dashboard_content_top_image_card_view)
            contentImageViewTop =
                itemView.findViewById(R.id.dashboard_content_top_imageView)
            contentItemGradientView =
                itemView.findViewById(R.id.dashboard_content_top_imageView_gradient)
            contentItemTitleTextView =
                itemView.findViewById(R.id.dashboard_content_title_text_view)
            imageCircleView = itemView.findViewById(R.id.dashboard_content_arrow_circle_view)
            contentItemArrowImage = itemView.findViewById(R.id.dashboard_content_arrow_image_view)
            // Elevation is fixed once when the holder is created, not on each bind.
            contentCardView.cardElevation = 3f
        }
    }

}
