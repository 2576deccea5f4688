/*
 * Supplies a ListView with rows built from a list of settings items, where each item is either a
 * section header or a clickable entry. Each getView call checks the item's isSection flag,
 * inflates the matching layout and fills its text. Taps on an entry's text are passed to the
 * listener along with the row position.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig

class SettingsMicrositeAccessibilityListAdapter : BaseAdapter {

    /**
     * Leaves context and item null, so getCount and getView can only work on an adapter made with
     * the four-argument constructor.
     */
    constructor() : super()

    private var context: Context? = null
    private var item: ArrayList<SettingsMicrositeAccessibilityMainActivity.SettingAccessibilityItem>? = null
    private var originalItem: ArrayList<SettingsMicrositeAccessibilityMainActivity.SettingAccessibilityItem>? = null

    private val mainConfig = MainConfig()

    private var micrositeFlag: Boolean = false

    /**
     * Assigned only in the four-argument constructor.
     */
    private lateinit var mItemTextViewClickListener: SettingsMicroAccessibilityItemClickListener

    constructor(context: Context,
                item: ArrayList<SettingsMicrositeAccessibilityMainActivity.SettingAccessibilityItem>,
                mItemTextViewClickListener: SettingsMicroAccessibilityItemClickListener,
                micrositeFlag: Boolean) : super() {
        this.context = context
        // Stores the caller's list by reference, so changes the caller makes to it show up here.
        this.item = item
        this.mItemTextViewClickListener = mItemTextViewClickListener
        this.micrositeFlag = micrositeFlag
    }

    override fun getCount(): Int = item!!.size

    override fun getItem(position: Int): Any = item?.get(position)!!

    /**
     * The row id is simply the position, e.g. row 2 has id 2.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val mInflater: LayoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The flag chooses the cast below, so an item that reports isSection true must be a
        // SettingAccessibilitySectionItem and any other item must be a
        // SettingAccessibilityEntryItem, or the cast throws.
        if (item?.get(position)?.isSection()!!) {

            val sectionView: View = mInflater.inflate(R.layout.settings_section_item, parent, false)
            val sectionTextView: TextView = sectionView.findViewById(R.id.settings_section_item_textView)

            sectionTextView.text = (item!![position] as SettingsMicrositeAccessibilityMainActivity.SettingAccessibilitySectionItem).getSectionTitle()

            return sectionView

        } else {

            // convertView is never reused, so every call inflates a fresh row.
            val setItemView: View = mInflater.inflate(R.layout.settings_item, parent, false)

            val itemTextView: TextView = setItemView.findViewById(R.id.settings_item_textView)
            val itemSettingsIndicator: ImageView = setItemView.findViewById(R.id.settings_indicator_imageView)

            // Needs GlobalApplication.resoursesIn to be set before any entry row is drawn.
            itemSettingsIndicator.setColorFilter(GlobalApplication.resoursesIn!!.getColor(R.color.colorDefaultTint, null))
            itemSettingsIndicator.setImageResource(R.drawable.ic_chevron_right_24dp)
            // An entry row requires a non-null microsite item to read navTitle from.
            itemTextView.text = (item!![position] as SettingsMicrositeAccessibilityMainActivity.SettingAccessibilityEntryItem).getDashboardMicrositeItemAccessibility()!!.navTitle

            // Only the text is clickable, and the lambda keeps this call's position, so a tap on
            // row 3 reports 3.
            itemTextView.setOnClickListener {
                mItemTextViewClickListener.onItemTextViewClick(item!![position] as SettingsMicrositeAccessibilityMainActivity.SettingAccessibilityEntryItem,position)
            }

            return setItemView
        }
    }


    interface SettingsMicroAccessibilityItemClickListener {
        fun onItemTextViewClick(itemSettings: SettingsMicrositeAccessibilityMainActivity.SettingAccessibilityItem, pos:Int)
    }


}
