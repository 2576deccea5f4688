/*
 * Backs a RecyclerView of employee entries that mixes letter header rows with employee rows,
 * picked per position by a marker id. Binding builds a display name from last name, first name and
 * title, shows the job function, and loads a circular photo with Glide or falls back to a
 * gender-based default drawable. The row background and header text color come from the microsite
 * layout item when it is given, otherwise from GlobalApplication values. For fast scrolling,
 * getSections stores the first position of each initial letter plus an index map, which
 * getPositionForSection reads, so getSections must run first.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model.EmployeesBavariaItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.HelpersNew
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.adapter.SectionFastScroll

import java.util.Locale

/**
 * Adapter class for employees
 * Uses [RecyclerView] for the list object
 * Furthermore uses the [AppConfig] class for
 * accessing specific config objects
 */
class EmployeesBavariaItemsListAdapter(
    recyclerView: RecyclerView,
    private var activity: Activity,
    private var employeesBavariaObject: List<EmployeesBavariaItemsEntity>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer, SectionFastScroll{

    /**
     * View type 0 marks header rows and VIEW_TYPE_ITEM (1) marks employee rows; getItemViewType
     * picks one and onCreateViewHolder inflates the matching layout.
     */
    var VIEW_TYPE_SECTION = 0
        private set
    /**
     * Stays null until getSections runs; after that it holds the adapter position of the first
     * entry for each distinct initial letter, in list order.
     */
    private var mSectionPositions: ArrayList<Int>? = null
    val VIEW_TYPE_ITEM = 1
    /**
     * The 27 labels getSections hands to the scroller: A to Z, then '#' for entries whose nachname
     * is empty.
     */
    private val mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#"
    /**
     * Maps an index into mSections to an index into the letters actually found. It is rebuilt on
     * each getSections call and read by getPositionForSection.
     */
    private var sectionsTranslator = java.util.HashMap<Int, Int>()
    private var mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    init{
        if(dashboardMicrositeItem != null){
            this.dashboardMicrositeItem = dashboardMicrositeItem
            Timber.logMessage("dashboardMicrositeItem is Micro Mitar",
                dashboardMicrositeItem!!.progressBarTintColor + "   " + javaClass.name)
        }
        else{
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null mitar: " + javaClass.name)
        }
    }

    /**
     * Fill the list with employee Info
     * Call notify dataSetChanged-method
     */
    var items: List<EmployeesBavariaItemsEntity> = ArrayList()
        set(items) {
            // Both the property and the backing list are replaced, so getItemCount and every bind
            // read the new list. notifyDataSetChanged then rebinds all visible rows.
            field = items
            employeesBavariaObject = items
            notifyDataSetChanged()
        }

    /**
     * Gets the specific section
     */
    override fun getSectionName(position: Int): String {
        // An empty nachname maps to the '#' section.
        val name = employeesBavariaObject[position].nachname
        // For example, nachname "huber" gives "H". The first character goes through
        // config.normalizeSectionCharUppercase before it is uppercased.
        val section = if (name.isEmpty()) "#" else config.normalizeSectionCharUppercase(name[0]).toString().uppercase()
        Timber.logMessage("getSectionName", "Sections: $section")
        return section
    }

    /**
     * Gets all sections
     */
    override fun getSections(): Array<out Any> {
        val sections: MutableList<String> = ArrayList(27)
        val mSectionsArr = ArrayList<String>()
        // The position list is rebuilt on every call, so it always matches the current list.
        mSectionPositions = ArrayList()
        for (i in employeesBavariaObject.indices) {
            // Initials are collected in list order, with duplicates dropped. For "Bauer", "Braun",
            // "Huber" this gives sections ["B","H"] and positions [0,2]. An empty nachname counts
            // as "#".
            val letter = employeesBavariaObject[i].nachname.firstOrNull()?.toString()?.uppercase() ?: "#"
            if (!sections.contains(letter)) {
                sections.add(letter)
                mSectionPositions!!.add(i)
            }
        }
        val sectionsCopyArray = mSections
        for (i in 0 until sectionsCopyArray.length) {
            mSectionsArr.add(sectionsCopyArray[i].toString())
        }
        // The translator is built from the letters found and the full A to # label list, so the
        // scroller can hand in any of the 27 label indices.
        sectionsTranslator =
            HelpersNew.sectionsHelper(sections, mSectionsArr)
        return mSectionsArr.toTypedArray()
    }

    /**
     * Gets the position for the appropriate section
     */
    override fun getPositionForSection(sectionIndex: Int): Int {
        // Both lookups need getSections to have run first. For a label index that is missing from
        // the translator, the !! throws. With the example above, if the translator maps the index
        // of "H" to 1, the result is position 2.
        return mSectionPositions!![sectionsTranslator[sectionIndex]!!]
    }

    /**
     * For setting up the View Holders
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_SECTION) {
            val view =
                LayoutInflater.from(activity).inflate(R.layout.mitarbeiter_section_item, parent, false)
            return EmployeesBavariaSectionViewHolder(view)
        } else {
            val view = LayoutInflater.from(activity).inflate(R.layout.mitarbeiter_item, parent, false)
            return EmployeesBavariaCustomViewHolder(view)
        }
    }

    override fun getItemCount(): Int{
        return employeesBavariaObject.size
    }

    /**
     * Binds the view holders with the data
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each bind sets every view in the row again because RecyclerView reuses holders.
        // Otherwise a row would show values left over from an earlier entry.
        if (holder is EmployeesBavariaCustomViewHolder) {
            val title = employeesBavariaObject[position].titel
            val firstName = employeesBavariaObject[position].vorname
            val lastName = employeesBavariaObject[position].nachname
            val image = employeesBavariaObject[position].bild
            val jobFunction = employeesBavariaObject[position].funktion
            val gender = employeesBavariaObject[position].geschlecht
            val tvMitarbeiterName = holder.view.findViewById<TextView>(R.id.mitarbeiter_name_textView)
            val tvMitarbeiterDetails = holder.view.findViewById<TextView>(R.id.mitarbeiter_details_textView)
            val ivMitarbeiterProfile = holder.view.findViewById<ImageView>(R.id.mitarbeiter_profile_imageView)
            val ivMitarbeiterBackground = holder.view.findViewById<ImageView>(R.id.mitarbeiter_background_imageView)
            if(this.dashboardMicrositeItem != null){
                //Repace drawable with custom logic
                if(dashboardMicrositeItem!!.mitarbeiterSingleItemBackgroundImageName!!.isNotEmpty() || dashboardMicrositeItem!!.mitarbeiterSingleItemBackgroundImageName != ""){
                    ivMitarbeiterBackground.setImageResource(R.drawable.dummy_empty)
                }
                else{
                    Timber.logMessage("mitarbeiterSingleItemBackgroundImageName is Empty", javaClass.name)
                }
            }
            else{
                if(GlobalApplication.mitarbeiterSingleItemBackgroundImageNameLayout.isNotEmpty() || GlobalApplication.mitarbeiterSingleItemBackgroundImageNameLayout != ""){
                    ivMitarbeiterBackground.setImageResource(R.drawable.dummy_empty)
                }
                else{
                    Timber.logMessage("mitarbeiterSingleItemBackgroundImageName String is Empty", javaClass.name)
                }
            }
            // Examples with last "Huber", first "Anna", title "Dr.": "Huber, Anna (Dr.)"; with no
            // first name, "Huber (Dr.)"; with no title, "Huber, Anna". Every other case falls
            // through to "$lastName $firstName", so an empty last name gives " Anna".
            if (lastName.isNotEmpty() && firstName.isNotEmpty() && title.isNotEmpty()) {
                tvMitarbeiterName.text = "$lastName, $firstName ($title)"
            } else if (lastName.isNotEmpty() && firstName.isEmpty() && title.isNotEmpty()) {
                tvMitarbeiterName.text = "$lastName ($title)"
            } else if (lastName.isNotEmpty() && firstName.isNotEmpty() && title.isEmpty()) {
                tvMitarbeiterName.text = "$lastName, $firstName"
            } else {
                tvMitarbeiterName.text = "$lastName $firstName"
            }
            when {
                jobFunction.isNotEmpty() -> {
                    tvMitarbeiterDetails.text = jobFunction
                }
                else -> {
                    // Clearing the text keeps a reused row from showing the previous entry's
                    // function.
                    tvMitarbeiterDetails.text = ""
                }
            }
            when {
                // Every branch sets the same bottom margin from helper.dpsToPixels(activity, 5).
                // The padding is in raw pixels: 5 around a photo and 30 around a default drawable.
                image.isNotEmpty() -> {
                    val params = ivMitarbeiterProfile.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = helper.dpsToPixels(activity, 5)
                    ivMitarbeiterProfile.setPadding(5, 0, 5, 5)
                    ivMitarbeiterProfile.layoutParams = params
                    ivMitarbeiterProfile.requestLayout()
                    // With memory caching skipped and DiskCacheStrategy.NONE, every bind fetches
                    // the image again. The default profile drawable shows while loading and on
                    // error.
                    Glide.with(activity).load(image)
                        .placeholder(R.drawable.ic_profile_default)
                        .error(R.drawable.ic_profile_default)
                        .transform(CircleCrop())
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(ivMitarbeiterProfile)
                }
                // With no image, the gender string is compared exactly against the config values.
                // Any other value, including an empty one, gets the neutral default drawable.
                gender == config.genderBavariaManString -> {
                    val params = ivMitarbeiterProfile.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = helper.dpsToPixels(activity, 5)
                    ivMitarbeiterProfile.setPadding(30, 0, 30, 30)
                    ivMitarbeiterProfile.layoutParams = params
                    ivMitarbeiterProfile.requestLayout()
                    ivMitarbeiterProfile.setImageResource(R.drawable.ic_man_default)
                }
                gender == config.genderBavariaWomanString -> {
                    val params = ivMitarbeiterProfile.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = helper.dpsToPixels(activity, 5)
                    ivMitarbeiterProfile.setPadding(30, 0, 30, 30)
                    ivMitarbeiterProfile.layoutParams = params
                    ivMitarbeiterProfile.requestLayout()
                    ivMitarbeiterProfile.setImageResource(R.drawable.ic_woman_default)
                }
                else -> {
                    val params = ivMitarbeiterProfile.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = helper.dpsToPixels(activity, 5)
                    ivMitarbeiterProfile.setPadding(30, 0, 30, 30)
                    ivMitarbeiterProfile.layoutParams = params
                    ivMitarbeiterProfile.requestLayout()
                    ivMitarbeiterProfile.setImageResource(R.drawable.ic_profile_default)
                }
            }
        } else if (holder is EmployeesBavariaSectionViewHolder) {
            // Header rows carry their letter in the bild field, which is uppercased with
            // Locale.ROOT so the result does not depend on the device locale.
            val alphabet = employeesBavariaObject[position].bild
            val tvAlphabet = holder.view.findViewById<TextView>(R.id.mitarbeiter_alphabet_title_textView)
            tvAlphabet.text = alphabet.uppercase(Locale.ROOT)
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
            // value is passed through ColorConfig().isValidColorHex first.
            if(this.dashboardMicrositeItem != null){
                //Set the List section text color
                holder.view.findViewById<TextView>(R.id.mitarbeiter_alphabet_title_textView).setTextColor(
                    Color.parseColor(ColorConfig().isValidColorHex(dashboardMicrositeItem!!.listSectionTextColor))
                )
            }
            else{
                holder.view.findViewById<TextView>(R.id.mitarbeiter_alphabet_title_textView).setTextColor(
                    Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout))
                )
            }
        }
    }

    /**
     * Checks for a section (or alphabet) because
     * the list should be organized as sections for A,B,C etc
     */
    override fun getItemViewType(position: Int): Int {
        val `object` = employeesBavariaObject[position]
        // Entries whose id equals this marker value are drawn as header rows; all other entries
        // are drawn as employee rows.
        return if (`object`.id == -178456663) {
            VIEW_TYPE_SECTION
        } else VIEW_TYPE_ITEM
    }

    class EmployeesBavariaSectionViewHolder(val view: View): RecyclerView.ViewHolder(view)
    class EmployeesBavariaCustomViewHolder(val view: View): RecyclerView.ViewHolder(view)

    /**
     * Get the resource for the drawable
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int{
        /**
         * Looks up a resource id by name and type in the app's own package. getIdentifier returns
         * 0 when nothing matches, and that case falls back to dummy_empty.
         */
        return try{
            val resourceId = context.resources.getIdentifier(name,
                defType, context.packageName)
            when {
                resourceId != 0 -> {
                    Timber.logMessage("found", "getIdFromRes")
                    resourceId
                }
                else -> {
                    Timber.logMessage("NotFound", "getIdFromRes")
                    R.drawable.dummy_empty
                }
            }
        }
        catch(e: RuntimeException){
            Timber.logMessage("eefrfrfrf", e.printStackTrace().toString())
            R.drawable.dummy_empty
        }
    }

    /**
     * Returns 0 for every position, so mapping any row back to a label gives index 0 of
     * getSections, which is "A".
     */
    override fun getSectionForPosition(position: Int): Int {
        return 0
    }
}
