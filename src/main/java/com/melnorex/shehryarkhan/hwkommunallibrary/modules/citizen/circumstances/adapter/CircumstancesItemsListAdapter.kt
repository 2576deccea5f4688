/*
 * Adapter that shows a flat list of circumstances entries in a RecyclerView, where some entries
 * act as alphabet headers rather than normal rows. getItemViewType picks the row kind by the
 * entry's id, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the
 * title and colours. Colours come from the microsite layout when one is given, and otherwise from
 * GlobalApplication values. For fast scrolling, getSections must run before getPositionForSection,
 * because it fills mSectionPositions and sectionsTranslator. Assigning items swaps the list and
 * redraws every row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model.CircumstancesItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.HelpersNew
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.adapter.SectionFastScroll

import java.util.Locale

class CircumstancesItemsListAdapter(recyclerView: RecyclerView,
                                     private var activity: Activity,
                                     private var circumstancesObject: List<CircumstancesItemsEntity>,
                                     private var dashboardItem: DashboardEntity? = null,
                                     private var dashboardMicrositeItem: MicrositelayoutEntity? = null):RecyclerView.Adapter<RecyclerView.ViewHolder>(),SectionIndexer,SectionFastScroll{

    /**
     * Returned for every entry without the header marker id. VIEW_TYPE_SECTION (0) is the value
     * onCreateViewHolder compares against.
     */
    val VIEW_TYPE_ITEM = 1
    var VIEW_TYPE_SECTION = 0
        private set

    /**
     * The index shown to the user is always these 27 entries, whichever first letters actually
     * occur in the list.
     */
    private val mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
    /**
     * Stays null until getSections runs. It then holds, for each distinct first letter in order of
     * first appearance, the list index of that letter's first row; for example "Apfel", "Abend",
     * "Birne" gives letters [A, B] and positions [0, 2].
     */
    private var mSectionPositions: ArrayList<Int>? = null
    /**
     * Built by HelpersNew.sectionsHelper from the letters found and the full alphabet.
     * getPositionForSection looks up the alphabet index here to get an index into
     * mSectionPositions.
     */
    private var sectionsTranslator = HashMap<Int, Int>()

    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    init {
        this.dashboardMicrositeItem?.let {
            this.dashboardMicrositeItem = it
            Timber.logMessage("MicrositeItemFD", "Cimaar: ${dashboardMicrositeItem!!.progressBarTintColor}   ${javaClass.name}")
        } ?: Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null cimaar: ${javaClass.name}")
    }

    /**
     * Updates both the backing field and circumstancesObject, so getItemCount, binding and section
     * lookups all read the new list. mSectionPositions is not rebuilt here; that only happens on
     * the next getSections call.
     */
    var items: List<CircumstancesItemsEntity> = ArrayList()
        set(value) {
            field = value
            circumstancesObject = value
            notifyDataSetChanged()
        }

    /**
     * viewType comes from getItemViewType for the same position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if(viewType == VIEW_TYPE_SECTION){
            val v = LayoutInflater.from(this.activity).inflate(R.layout.circumstances_main_section_item,parent,false)
            return CircumstancesSectionViewHolder(v)
        }else{


            val v = LayoutInflater.from(this.activity).inflate(R.layout.circumstances_main_item,parent,false)
            return CircumstancesCustomViewHolder(v)
        }
    }

    override fun getItemCount(): Int {
        return circumstancesObject.size
    }

    @SuppressLint("SetTextI18n", "ResourceType", "UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        if(null != holder && holder is CircumstancesItemsListAdapter.CircumstancesCustomViewHolder){

            // Indexes the same list whose size getItemCount reports, so the position is in range
            // for the current data.
            val circumstancesItem = circumstancesObject[position]
            val circumstancesViewHolder = holder as CircumstancesCustomViewHolder

            val titleTextView = circumstancesViewHolder.view.findViewById<TextView>(R.id.circumstances_main_items_title_textView)
            titleTextView.text = circumstancesItem.bezeichnung

            dashboardItem?.let {
                val arrowIcon = circumstancesViewHolder.view.findViewById<ImageView>(R.id.circumstances_main_item_arrow_icon_image)

                // Runs only when dashboardItem is set. Color.parseColor throws
                // IllegalArgumentException if circumstancesTintColor is not a parsable colour
                // string.
                arrowIcon.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor), PorterDuff.Mode.SRC_ATOP)

            } ?: Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}")

            dashboardMicrositeItem?.let {

                dashboardMicrositeItem = it
                Timber.logMessage("MicrositeItemFD", "dashboardMicrositeItem is Micro: ${javaClass.name}")

                if(dashboardMicrositeItem!!.backgroundImageNameOnlyDetails!!.isEmpty() || dashboardMicrositeItem!!.backgroundImageNameOnlyDetails == ""){

                    Timber.logMessage("dashboardMicrositeItem backgroundImageNameOnlyDetails", "isEmpty check\n ${javaClass.name}")
                }
            } ?: Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}")

        }else if (null != holder && holder is CircumstancesItemsListAdapter.CircumstancesSectionViewHolder){

            val circumstancesItem = circumstancesObject[position]

            val circumstancesCustomViewHolder = holder as CircumstancesSectionViewHolder
            val sectionTextView = circumstancesCustomViewHolder.view.findViewById<TextView>(R.id.circumstances_main_alphabet_title_textView)
            // Header text is uppercased with Locale.ROOT, so the result does not depend on the
            // device locale.
            sectionTextView.text = circumstancesItem.bezeichnung.uppercase(Locale.ROOT)

            // The microsite's listSectionTextColor takes precedence over the app-wide layout
            // colour. Both values pass through ColorConfig().isValidColorHex before parsing.
            if(dashboardMicrositeItem != null){

                val alphabetTitleTextView = circumstancesCustomViewHolder.view.findViewById<TextView>(R.id.circumstances_main_alphabet_title_textView)
                alphabetTitleTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(dashboardMicrositeItem!!.listSectionTextColor)))
            }else{
                val alphabetTitleTextView = circumstancesCustomViewHolder.view.findViewById<TextView>(R.id.circumstances_main_alphabet_title_textView)
                alphabetTitleTextView.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {

        val item = circumstancesObject[position]
        // Items carrying this marker id are alphabet section headers
        if(item.id == -178456663){

            return VIEW_TYPE_SECTION
        }else{

            return VIEW_TYPE_ITEM
        }
    }

    /**
     * Rebuilds both mSectionPositions and sectionsTranslator on every call, so it reflects
     * whatever list is current at that moment.
     */
    override fun getSections(): Array<out Any> {

        val sections = ArrayList<String>(27)
        val alphabetFull = ArrayList<String>()

        this.mSectionPositions = ArrayList()


        for (i in circumstancesObject.indices) {
            val obj = circumstancesObject[i]
            // Assumes every bezeichnung is non-empty, because [0] on an empty string throws. This
            // uses Locale.ROOT, like section rows and getSectionName.
            val section = obj.bezeichnung[0].toString().uppercase(Locale.ROOT)
            // Only the first row per letter is recorded. Header entries count as well, so a header
            // named "A" placed before "Apfel" becomes the jump target for A.
            if (!sections.contains(section)) {
                sections.add(section)
                mSectionPositions!!.add(i)
            }
        }

        for (i in 0 until mSections.length) {
            alphabetFull.add(mSections[i].toString())
        }
        sectionsTranslator = HelpersNew.sectionsHelper(sections, alphabetFull)
        return alphabetFull.toTypedArray()
    }

    /**
     * sectionIndex refers to the 27-entry alphabet returned by getSections. If getSections has not
     * run, or the letter has no entry in sectionsTranslator, one of the !! operators throws.
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        return mSectionPositions!![sectionsTranslator[sectionIndex]!!]
    }

    override fun getSectionForPosition(position: Int): Int {
        return 0
    }

    /**
     * Supplies the fast-scroll label for a row. The first character is passed through
     * config.normalizeSectionCharUppercase, then uppercased with Locale.ROOT, and each call is
     * logged.
     */
    override fun getSectionName(position: Int): String {

        val circumstancesItem = circumstancesObject[position]
        val itemName = circumstancesItem.bezeichnung
        val sectionName = config.normalizeSectionCharUppercase(itemName[0])
        val temp = sectionName.toString().uppercase(Locale.ROOT)

        Timber.logMessage("getSectionName", "Sections: $temp")
        return temp
    }


    /**
     * Both holders keep only the root view, so every bind looks up its child views by id again.
     */
    class CircumstancesSectionViewHolder(val view: View): RecyclerView.ViewHolder(view)
    class CircumstancesCustomViewHolder(val view: View): RecyclerView.ViewHolder(view)


}
