/*
 * Shows a flat list of circumstance entities in a RecyclerView, where some entities are alphabet
 * section headers and the rest are clickable-style rows. getItemViewType picks a type from the
 * entity id, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in text,
 * margins and colors. Colors come from the microsite item when one was passed and otherwise from
 * GlobalApplication values; dashboardItem only switches the tint on or off. The adapter also
 * serves a fast scroller through getSectionName, which labels each position by the first letter of
 * its name.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.shape.MaterialShapeDrawable
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model.CircumstancesBavariaItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber.Companion.logMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.adapter.SectionFastScroll

import java.util.Locale

class CircumstancesBavarianItemsListAdapter(recyclerView: RecyclerView, private var activity: Activity, private val circumstancesObject: List<CircumstancesBavariaItemsEntity>, private var dashboardItem: DashboardEntity? = null, private var dashboardMicrositeItem: MicrositelayoutEntity? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    SectionIndexer, SectionFastScroll {
    /**
     * Returned by getItemViewType and compared in onCreateViewHolder, so the two type values must
     * stay distinct.
     */
    val VIEW_TYPE_ITEM = 1
    /**
     * Only the adapter can change it, but callers can read it to tell header rows from item rows.
     */
    var VIEW_TYPE_SECTION = 0
        private set
    /**
     * Read by getPositionForSection to turn a section index into an index of mSectionPositions.
     */
    private val sectionsTranslator = HashMap<Int, Int>()
    private var mSectionPositions: ArrayList<Int>? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * Converts dp to pixels for the category label margins in onBindViewHolder.
     */
    private val helper = HelperDate()


    // Setting the items.
    var items: List<CircumstancesBavariaItemsEntity> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    /**
     * Only logs whether a microsite item was passed; the colors themselves are applied later, in
     * the view holder init and in onBindViewHolder.
     */
    init {
        dashboardMicrositeItem?.let {
            this.dashboardMicrositeItem = it
            logMessage("MicrositeItemFD", "Cimaar: " + this.dashboardMicrositeItem!!.progressBarTintColor + "   " + javaClass.name)
        } ?: run {
            logMessage("MicrositeItemNull", "dashboardMicrositeItem is null cimar: " + this@CircumstancesBavarianItemsListAdapter.javaClass.name)
        }
    }



    /**
     * Any viewType other than VIEW_TYPE_SECTION gets the item layout, so only the sentinel-id
     * entities are inflated as headers.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_SECTION) {
            val view = LayoutInflater.from(activity).inflate(R.layout.circumstances_main_section_item, parent, false)
            return CircumstancesSectionViewHolder(view)
        }
        val view = LayoutInflater.from(activity).inflate(R.layout.circumstances_bavaria_main_item, parent, false)
        return CircumstancesCustomViewHolder(view)
    }


    /**
     * Counts the constructor list, so header entities count as rows alongside the items.
     */
    override fun getItemCount(): Int {
        return circumstancesObject.size
    }


    /**
     * The position indexes circumstancesObject directly, because headers and items share one index
     * space, with no offset for headers.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CircumstancesCustomViewHolder) {
            val item = circumstancesObject[position]
            val viewHolder = holder
            viewHolder.titleTextView.text = item.bezeichnung
            // Holders are recycled, so both branches set text, alpha and both margins; skipping
            // one would let a row keep the previous row's label. With a category, the label is
            // visible with a 16dp top and 28dp bottom margin. Without one (equal to ""), it is
            // made transparent and pulled up by a -30dp top margin to close the gap it still
            // occupies.
            if (item.kategorie != "") {
                viewHolder.categoryTextView.text = item.kategorie
                viewHolder.categoryTextView.alpha = 1.0F

                val layoutParams = viewHolder.categoryTextView.layoutParams

                (layoutParams as ViewGroup.MarginLayoutParams).also {
                    it.bottomMargin = helper.dpsToPixels(activity, 28)
                    it.topMargin = helper.dpsToPixels(activity, 16)
                }
                viewHolder.categoryTextView.layoutParams = layoutParams
                viewHolder.categoryTextView.requestLayout()
            } else {
                viewHolder.categoryTextView.text = ""
                viewHolder.categoryTextView.alpha = 0.0F
                val layoutParams = viewHolder.categoryTextView.layoutParams
                (layoutParams as ViewGroup.MarginLayoutParams).also {
                    it.bottomMargin = helper.dpsToPixels(activity, 0)
                    it.topMargin = helper.dpsToPixels(activity, -30)
                }
                viewHolder.categoryTextView.layoutParams = layoutParams
                viewHolder.categoryTextView.requestLayout()
            }

            // Only the presence of dashboardItem is checked, and none of its fields are read.
            // SRC_ATOP keeps the arrow's own shape and alpha and replaces its color with the
            // global tint.
            dashboardItem?.run {
                viewHolder.arrowImageView.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor), PorterDuff.Mode.SRC_ATOP)
            } ?: run {
                logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this@CircumstancesBavarianItemsListAdapter.javaClass.name)
            }

            // Touches no views; it only logs the microsite state and whether a details background
            // image name is set.
            this.dashboardMicrositeItem?.run {
                this@CircumstancesBavarianItemsListAdapter.dashboardMicrositeItem = this
                logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: " + this@CircumstancesBavarianItemsListAdapter.javaClass.name)
                if (this.backgroundImageNameOnlyDetails!!.isEmpty() || this.backgroundImageNameOnlyDetails == "") {
                    logMessage("BackgroundIMGEMty", "dashboardMicrositeItem backgroundImageNameOnlyDetails: isEmpty check\n " + this@CircumstancesBavarianItemsListAdapter.javaClass.name)
                }

            } ?: run {
                logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this@CircumstancesBavarianItemsListAdapter.javaClass.name)
            }
        } else {
            // Locale.ROOT keeps the header text independent of the device language. The color
            // comes from the microsite's listSectionTextColor when present, otherwise from the
            // global layout value, and both pass through isValidColorHex before parseColor.
            if (holder is CircumstancesSectionViewHolder) {
                val sectionItem = circumstancesObject[position]
                val sectionViewHolder = holder
                sectionViewHolder.view.findViewById<TextView>(R.id.circumstances_main_alphabet_title_textView).text = sectionItem.bezeichnung.uppercase(Locale.ROOT)
                if (this@CircumstancesBavarianItemsListAdapter.dashboardMicrositeItem != null) {
                    sectionViewHolder.view.findViewById<TextView>(R.id.circumstances_main_alphabet_title_textView)
                        .setTextColor(Color.parseColor(ColorConfig().isValidColorHex(this@CircumstancesBavarianItemsListAdapter.dashboardMicrositeItem!!.listSectionTextColor)))
                } else {
                    sectionViewHolder.view.findViewById<TextView>(R.id.circumstances_main_alphabet_title_textView)
                        .setTextColor(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)))

                }
            }
        }
    }


    // Allows to differentiate between the sections and the items in onCreateViewHolder().
    override fun getItemViewType(position: Int): Int {
        val currItem = circumstancesObject[position]
        // Entities are marked as section headers by this fixed sentinel id; every other id renders
        // as a normal item.
        return if (currItem.id == -178456663) VIEW_TYPE_SECTION else VIEW_TYPE_ITEM
    }

    // Custom view holder for a circumstance item.
    inner class CircumstancesCustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.circumstances_bavaria_items_title_textView)
        val categoryTextView: TextView = itemView.findViewById(R.id.circumstances_bavaria_category_item_textView)
        val arrowImageView: ImageView = itemView.findViewById(R.id.circumstances_bavaria_item_arrow_icon_image)


        init {
            categoryTextView.text = ""
            val shapeAppearanceModel = MaterialShapeDrawable()
            val drawable = GradientDrawable()
            // GradientDrawable.cornerRadius is in pixels, so the rounding does not scale with
            // screen density.
            drawable.cornerRadius = 29.0F
            dashboardMicrositeItem?.run {
                this@CircumstancesBavarianItemsListAdapter.dashboardMicrositeItem = this

                logMessage("MicrositeItemFD", "categoryLabelTextColor: " + this@CircumstancesBavarianItemsListAdapter.dashboardMicrositeItem!!.categoryLabelTextColor + " " + this@CircumstancesCustomViewHolder.javaClass.name)
                categoryTextView.setTextColor(Color.parseColor(this@CircumstancesBavarianItemsListAdapter.dashboardMicrositeItem!!.categoryLabelTextColor))
            } ?: run {
                logMessage("MicrositeItemNull", "categoryLabelTextColor: " + GlobalApplication.categoryLabelTextColorLayout)
                categoryTextView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout))
            }

            // The plain background color is replaced by the rounded drawable on the next lines, so
            // the label ends up as a rounded chip in the tint color. This happens only when
            // dashboardItem was given.
            dashboardItem?.run {
                categoryTextView.setBackgroundColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
                drawable.setColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
                categoryTextView.background = drawable
            } ?: run {
                logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this@CircumstancesCustomViewHolder.javaClass.name)
            }
            categoryTextView.gravity = Gravity.CENTER
        }


    }


    /**
     * Holds only the root view; onBindViewHolder looks up the title TextView by id on each bind.
     */
    class CircumstancesSectionViewHolder(val view: View) : RecyclerView.ViewHolder(view)


    override fun getSections(): Array<Any?> {
        return ArrayList<String?>().toTypedArray()
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        // Convert the passed section index into the index in the mSectionPositions array.
        return mSectionPositions!![sectionsTranslator[sectionIndex]!!]
    }

    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

    /**
     * Reads the first character of bezeichnung, so every name must be non-empty. The character is
     * normalized by AppConfig and then upper-cased with Locale.ROOT; for example, a name starting
     * with "a" gives an upper-case label such as "A", whatever case the normalizer returns.
     */
    override fun getSectionName(position: Int): String {
        val listItem = circumstancesObject[position]
        val sections: String =
            config.normalizeSectionCharUppercase(listItem.bezeichnung[0]).toString().uppercase(Locale.ROOT)
        logMessage("getSectionName", "Sections: $sections")
        return sections
    }


}
