/*
 * Feeds a ListView with rows built from SettingPrivacyItem. Items whose isSection is true become
 * title rows; every other item becomes a tappable entry with a tinted chevron. A tap passes the
 * item and its position to the SettingsMicroPrivacyItemClickListener.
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

/**
 * The rows of the privacy / imprint list: section rows show their title, entry rows the
 * microsite's navTitle with a chevron; a tap on an entry goes to the listener.
 */
class SettingsMicrositePrivacyListAdapter(
    private val context: Context,
    private val item: ArrayList<SettingsMicrositePrivacyListMainActivity.SettingPrivacyItem>,
    private val mItemTextViewClickListener: SettingsMicroPrivacyItemClickListener,
    micrositeFlag: Boolean
) : BaseAdapter() {

    override fun getCount(): Int = item.size

    override fun getItem(position: Int): Any = item[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Inflates a fresh row on every call and ignores convertView, so a section view is never
     * handed to an entry, or the other way round.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val mInflater = LayoutInflater.from(context)
        if (item[position].isSection()) {
            val sectionView = mInflater.inflate(R.layout.settings_section_item, parent, false)
            sectionView.findViewById<TextView>(R.id.settings_section_item_textView).text = item[position].sectionTitle
            return sectionView
        }
        val setItemView = mInflater.inflate(R.layout.settings_item, parent, false)
        val itemTextView: TextView = setItemView.findViewById(R.id.settings_item_textView)
        val itemSettingsIndicator: ImageView = setItemView.findViewById(R.id.settings_indicator_imageView)
        // GlobalApplication.resoursesIn must be set before the list is drawn.
        itemSettingsIndicator.setColorFilter(GlobalApplication.resoursesIn!!.getColor(R.color.colorDefaultTint, null))
        itemSettingsIndicator.setImageResource(R.drawable.ic_chevron_right_24dp)
        // Entry rows must carry dashboardMicrositeItemPrivacy; a null one throws here.
        itemTextView.text = item[position].dashboardMicrositeItemPrivacy!!.navTitle
        itemTextView.setOnClickListener {
            // The position is captured when the row is built, and each getView call attaches a new
            // listener.
            mItemTextViewClickListener.onItemTextViewClick(item[position], position)
        }
        return setItemView
    }

    /**
     * Implemented by the screen. Passing the whole item lets it read the entry without looking it
     * up again by position.
     */
    interface SettingsMicroPrivacyItemClickListener {
        fun onItemTextViewClick(itemSettings: SettingsMicrositePrivacyListMainActivity.SettingPrivacyItem, pos: Int)
    }
}
