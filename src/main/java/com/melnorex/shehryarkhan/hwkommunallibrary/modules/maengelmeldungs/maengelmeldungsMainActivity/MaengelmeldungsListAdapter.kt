/*
 * Feeds a RecyclerView with the picked bitmaps plus, while fewer than four exist, one trailing
 * tile for adding another image. Item count, view type and binding all branch on the size of
 * imageObject in the same way: with one to three images the add tile sits at index size, with four
 * or more only images are shown, and with none the list is empty. getItemViewType returns a layout
 * resource id, which onCreateViewHolder receives and uses to pick the holder. Clicks on the delete
 * icon or the add tile go to MaengelAdapterListener with the bound position. The adapter never
 * changes the list itself, so whoever changes it must call notifyDataSetChanged afterwards.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity

class MaengelmeldungsListAdapter(
    private var activity: Activity,
    private val imageObject: List<Bitmap>,
    public var listener: MaengelAdapterListener, private var dashboardItem: DashboardEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Copied from listener in init; every click handler dereferences it with !!, so setting it to
     * null later makes the next click throw.
     */
    var onClickListener: MaengelAdapterListener? = null
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    init {
        onClickListener = listener
    }

    // The view type is the layout resource id returned by getItemViewType
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {

        var menuHolder: RecyclerView.ViewHolder? = null

        val myItemLayout = R.layout.maengelmeldungs_image_item
        val myAddButtonItemLayout = R.layout.maengelmeldungs_add_image_item

        // The parameter named position holds the layout id from getItemViewType, so any view type
        // other than the image layout gets the add-button holder.
        if (position == myItemLayout) {
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(myItemLayout, parent, false)
            menuHolder = ImageCustomViewHolder(view)
        } else {
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(myAddButtonItemLayout, parent, false)
            menuHolder = AddImageCustomViewHolder(view)
        }

        return menuHolder
    }

    /**
     * Example with two images: positions 0 and 1 give the image layout and position 2 gives the
     * add layout.
     */
    override fun getItemViewType(position: Int): Int {

        val itemLayout: Int
        val myAddButtonItemLayout = R.layout.maengelmeldungs_add_image_item
        // With four or more images every position is an image, so no add tile is offered.
        if (imageObject.size >= 4) {
            itemLayout = R.layout.maengelmeldungs_image_item
        } else if (position == imageObject.size) {
            itemLayout = myAddButtonItemLayout
        } else {
            itemLayout = R.layout.maengelmeldungs_image_item
        }
        return itemLayout
    }

    /**
     * Examples: 0 images give 0 items, 3 give 4 (three images plus the add tile), 4 give 4 and 5
     * give 5.
     */
    override fun getItemCount(): Int {

        Timber.logMessage("test", imageObject.size.toString())
        return if (imageObject.size >= 4) {
            imageObject.size
        } else if (imageObject.size == 0) {
            imageObject.size
        } else {
            imageObject.size + 1
        }
    }

    /**
     * The branches match getItemViewType, so the view ids looked up here exist in the layout the
     * holder was inflated from; a mismatch would make findViewById return null and throw.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (imageObject.size >= 4) {
            holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_main_imageView).setImageBitmap(imageObject.get(position))
            if (dashboardItem != null) {
                // The delete icon is tinted only when dashboardItem is set; without it the icon
                // keeps its layout colour, while the add icon is always tinted.
                holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_delete_imageView).setColorFilter(
                    Color.parseColor(GlobalApplication.maengelTintColor),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }


            // The lambda passes the position bound here and the item view to the listener.
            holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_delete_imageView).setOnClickListener {
                onClickListener!!.removeImageViewOnClick(holder.itemView, position)
            }
        } else {
            // With fewer than four images, the index just past the last image is the add tile.
            if (position == imageObject.size) {
                holder.itemView.findViewById<ImageView>(R.id.maengel_add_image_item_button_imageView).setColorFilter(
                    Color.parseColor(
                        GlobalApplication.maengelTintColor
                    ), android.graphics.PorterDuff.Mode.SRC_IN
                )
                // The click is taken on the surrounding RelativeLayout, so the whole tile
                // responds, not only the icon.
                holder.itemView.findViewById<RelativeLayout>(R.id.maengel_add_image_item_relativeLayout2).setOnClickListener {
                    onClickListener!!.addImageViewOnClick(holder.itemView, position)
                }
            } else {

                holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_main_imageView).setImageBitmap(imageObject.get(position))

                if (dashboardItem != null) {
                    holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_delete_imageView).setColorFilter(
                        Color.parseColor(
                            GlobalApplication.maengelTintColor
                        ), android.graphics.PorterDuff.Mode.SRC_IN
                    )
                }


                holder.itemView.findViewById<ImageView>(R.id.maengel_image_item_delete_imageView).setOnClickListener {
                    onClickListener!!.removeImageViewOnClick(holder.itemView, position)
                }
            }
        }
    }

    /**
     * Holders keep no extra state; binding looks views up through itemView each time.
     */
    class ImageCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    }

    class AddImageCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    }

    /*
      Click callbacks for the add image item and the delete button of an image item
     */
    interface MaengelAdapterListener {
        /**
         * position is the index of the add tile, which equals the current number of images.
         */
        fun addImageViewOnClick(v: View, position: Int)
        /**
         * position is the index of the image in the list given to the adapter.
         */
        fun removeImageViewOnClick(v: View, position: Int)

    }
}
