/*
 * Builds the rows of a settings list from SettingsActivity items, drawing section items as
 * headings and entries as tappable rows with a chevron. getView sets each entry's look from global
 * state in GlobalApplication. The dateschutz and impresum rows are greyed and disabled when their
 * URL is empty, unless micrositeFlag is set. The row titled with the app version loses its chevron
 * and may show an update link. Taps on an entry's title, and on that link, go to the
 * SettingsItemClickListener with the row's item and position.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo.SettingsActivity

/**
 * SettingsAdapter extends BaseAdapter
 * It provides the setting TextViews required for panel
 * */
class SettingsAdapter : BaseAdapter {
    /**
     * Supplies the titles that entries are compared against, the grey colour for disabled rows and
     * the update link text.
     */
    private val mainConfig = MainConfig()
    /**
     * Rows shown by the adapter. Every read uses !!, so the list must come from the four-argument
     * constructor before the list view asks for counts or rows.
     */
    private var item: ArrayList<SettingsActivity.Item>? = null
    private var originalItem: ArrayList<SettingsActivity.Item>? = null
    private var context: Context? = null
    /**
     * When true, the dateschutz and impresum rows stay enabled even if their URL is empty.
     */
    private var micrositeFlag = false


    constructor()

    /**
     * Receives taps on an entry's title and on the version row's update link, together with the
     * tapped item and its position.
     */
    interface SettingsItemClickListener {
        fun onItemTextViewClick(itemSettings: SettingsActivity.Item, pos: Int)
    }

    private lateinit var mItemTextViewClickListener: SettingsItemClickListener

    constructor(context: Context, item: ArrayList<SettingsActivity.Item>, mItemTextViewClickListener: SettingsItemClickListener, micrositeFlag: Boolean) {
        this.context = context
        this.item = item
        this.mItemTextViewClickListener = mItemTextViewClickListener
        this.micrositeFlag = micrositeFlag

    }

    override fun getCount(): Int {

        return this.item!!.size
    }

    override fun getItem(position: Int): Any {
        return this.item!!.get(position)!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Ignores the recycled view passed in and inflates a new row on every call. A branch that sets
     * nothing therefore leaves the layout's defaults, not state left over from another row.
     */
    override fun getView(pos: Int, mView: View?, parent: ViewGroup): View? {
        var mView = mView
        val mInflater = context!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Identify item view type and Inflate resource view
        if (this.item!!.get(pos)!!.isSection) {
            // Section rows show only their title and get no click listener. The cast to
            // SectionItem depends on isSection being true only for that type.
            mView = mInflater.inflate(R.layout.settings_section_item, parent, false)

            val settingsItemTextView = mView.findViewById<TextView>(R.id.settings_section_item_textView)

            val section = this.item!!.get(pos) as SettingsActivity.SectionItem

            settingsItemTextView.text = section.title


        } else {

            mView = mInflater.inflate(R.layout.settings_item, parent, false)

            val settingsItemTextView = mView.findViewById<TextView>(R.id.settings_item_textView)

            val settingsIndicatorImageView = mView.findViewById<ImageView>(R.id.settings_indicator_imageView)

            val settingsMenuItemTextView = mView.findViewById<TextView>(R.id.settings_item_update_textView)

            /** Tint and set the chevron indicator */
            settingsIndicatorImageView.setColorFilter(GlobalApplication.resoursesIn!!.getColor(R.color.colorDefaultTint , null))
            settingsIndicatorImageView.setImageResource(R.drawable.ic_chevron_right_24dp)


            val entry = this.item!!.get(pos) as SettingsActivity.EntryItem

            settingsItemTextView.text = entry.title


            /**
             * Menu item title, compared against
             * Dateschutz, Impresum, Accessibility and Version
             * */
            val menuTitle = (this.item!![pos] as SettingsActivity.EntryItem).title


            /**
             * Control Flow
             * Flags
             * MicrositeFlag : If true the item is always enabled
             * */
            if (menuTitle == mainConfig.dateschutz) {

                // Example: with micrositeFlag false and a datenschutzUrl of length 0, the row
                // turns grey and disabled. With the flag true, the same row is enabled. The URL
                // must be non-null whenever the flag is false.
                if (micrositeFlag) {
                    settingsItemTextView.setTextColor(-0x1000000)
                    settingsItemTextView.isEnabled = true
                } else {
                    if (0 == GlobalApplication.datenschutzUrl!!.length) {
                        settingsItemTextView.setTextColor(Color.parseColor(mainConfig.defaultGrayColor))
                        settingsItemTextView.isEnabled = false
                    } else {
                        settingsItemTextView.setTextColor(-0x1000000)
                        settingsItemTextView.isEnabled = true

                    }
                }

            }

            if (menuTitle == mainConfig.impresum) {

                if (micrositeFlag) {
                    settingsItemTextView.setTextColor(-0x1000000)
                    settingsItemTextView.isEnabled = true
                } else {
                    // Follows the same rule as the dateschutz row, keyed on impressumUrl instead.
                    if (0 == GlobalApplication.impressumUrl!!.length) {
                        settingsItemTextView.setTextColor(Color.parseColor(mainConfig.defaultGrayColor))
                        settingsItemTextView.isEnabled = false
                    } else {
                        settingsItemTextView.setTextColor(-0x1000000)
                        settingsItemTextView.isEnabled = true
                    }
                }
            }

            // The accessibility row is enabled in every case.
            if (menuTitle == mainConfig.accessibility) {
                settingsItemTextView.setTextColor(-0x1000000)
                settingsItemTextView.isEnabled = true
            }

            /**
             * Version item Menu change behavior
             *
             * Menu background removed
             * Gone settingsIndicatorImageView
             *
             * UpdateItemRow Menu
             * */

            if (GlobalApplication.version!!.isNotEmpty()) {

                // Runs only when GlobalApplication.version is non-null and non-empty. The row
                // whose title equals it becomes an info row with no background and no chevron.
                if (menuTitle == GlobalApplication.version) {
                    settingsItemTextView.background = null
                    settingsIndicatorImageView.visibility = View.GONE
                    /*If Update Available*/
                    if (GlobalApplication.updateAvailable) {
                        // The update link calls the same listener method, with the same item and
                        // position, as a tap on the title.
                        settingsMenuItemTextView.visibility = View.VISIBLE

                        settingsMenuItemTextView.text = mainConfig.updateButtonSettingsText

                        settingsMenuItemTextView.setOnClickListener {
                            val updateDetailsItemClicked = (item!![pos] as SettingsActivity.EntryItem)
                            mItemTextViewClickListener.onItemTextViewClick(updateDetailsItemClicked, pos)
                        }


                    } else {
                        settingsMenuItemTextView.visibility = View.GONE
                    }
                }

            }

            // Every entry row, the version row included, forwards title taps to the listener. The
            // item is read from the list again at tap time. Rows disabled above deliver no clicks,
            // because Android does not run onClick for disabled views.
            settingsItemTextView.setOnClickListener {
                val updateDetailsItemClicked = (item!![pos] as SettingsActivity.EntryItem)
                mItemTextViewClickListener.onItemTextViewClick(updateDetailsItemClicked, pos)
            }

        }

        return mView

    }
}
