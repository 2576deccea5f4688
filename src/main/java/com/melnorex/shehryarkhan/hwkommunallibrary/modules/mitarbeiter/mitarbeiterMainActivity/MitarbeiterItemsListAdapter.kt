/*
 * Binds the staff list and answers the letter bar. getSections walks mitarbeiterItems once,
 * records the first row of each letter in sectionPositions and builds sectionsTranslator through
 * HelpersNew.sectionsHelper. getPositionForSection only reads those two, so after setItems the
 * jumps stay stale until getSections runs again. getItemViewType and onBindViewHolder both tell
 * header rows from staff rows by id.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.adapter.SectionFastScroll
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.view.WildScrollRecyclerView

/**
 * The staff list: section header rows (id -178456663, the letter in nachname) and staff rows
 * ("Nachname, Vorname", position, photo or the default picture for the anrede). As SectionIndexer it
 * gives the letter bar A–Z and # and the header row each letter jumps to.
 */
class MitarbeiterItemsListAdapter(
    recyclerView: WildScrollRecyclerView,
    private val activity: Activity,
    private var mitarbeiterItems: List<MitarbeiterItemsEntity>,
    dashboardItem: DashboardEntity?,
    private val dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionIndexer, SectionFastScroll {

    private val config = AppConfig()
    /**
     * The bar has 27 entries: index 0 is A, 25 is Z and 26 is #.
     */
    private val letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".map { it.toString() }
    private var sectionPositions = ArrayList<Int>()
    /**
     * Both stay empty until getSections fills them, so until then every jump goes to row 0.
     */
    private var sectionsTranslator = HashMap<Int, Int>()

    fun setItems(items: List<MitarbeiterItemsEntity>) {
        mitarbeiterItems = items
        notifyDataSetChanged()
    }

    /**
     * A row's letter is the first char of nachname, normalized and uppercased by config; an empty
     * nachname gives '#' before normalizing. Header rows carry their letter in nachname, so each
     * falls in its own section.
     */
    private fun letter(position: Int) =
        config.normalizeSectionCharUppercase(mitarbeiterItems[position].nachname.getOrElse(0) { '#' }).toString()

    override fun getSectionName(position: Int): String = letter(position)

    /** The bar's letters; also maps each letter to the first row of its section (or of the next one). */
    override fun getSections(): Array<Any> {
        val sections = ArrayList<String>()
        sectionPositions = ArrayList()
        for (i in mitarbeiterItems.indices) {
            if (!sections.contains(letter(i))) {
                // Sections are kept in order of first appearance, but sectionsHelper's "next
                // section" search only works if they come out ascending, so the list must be
                // sorted by letter. Example: row letters A, A, B, D give sections [A, B, D] and
                // sectionPositions [0, 2, 3].
                sections.add(letter(i))
                sectionPositions.add(i)
            }
        }
        // With those sections, C (index 2) maps to D's section and row 3, and Z finds no section
        // at or after it, so it takes the last one, row 3. # maps to row 0 because "#" sorts
        // before "A".
        sectionsTranslator = HelpersNew.sectionsHelper(sections, letters)
        return letters.toTypedArray()
    }

    override fun getPositionForSection(sectionIndex: Int): Int =
        sectionsTranslator[sectionIndex]?.let { sectionPositions[it] } ?: 0

    /**
     * Always 0, because the lookup from row to section is not built.
     */
    override fun getSectionForPosition(position: Int): Int = 0

    override fun getItemCount(): Int = mitarbeiterItems.size

    override fun getItemViewType(position: Int): Int =
        if (mitarbeiterItems[position].id == -178456663) VIEW_TYPE_SECTION else VIEW_TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == VIEW_TYPE_SECTION) R.layout.mitarbeiter_section_item else R.layout.mitarbeiter_item
        return ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mitarbeiterItems[position]
        val view = holder.itemView
        if (item.id == -178456663) {
            val title = view.findViewById<TextView>(R.id.mitarbeiter_alphabet_title_textView)
            title.text = item.nachname
            // The microsite colour wins over the global one. The chosen value goes through
            // ColorConfig().isValidColorHex before parsing, and the return skips the staff-row
            // lookups.
            val color = dashboardMicrositeItem?.listSectionTextColor ?: GlobalApplication.listSectionTextColorLayout
            title.setTextColor(Color.parseColor(ColorConfig().isValidColorHex(color)))
            return
        }
        view.findViewById<TextView>(R.id.mitarbeiter_name_textView).text =
            if (item.vorname.isNotEmpty()) "${item.nachname}, ${item.vorname}" else item.nachname
        view.findViewById<TextView>(R.id.mitarbeiter_details_textView).text = item.position
        val photo = view.findViewById<ImageView>(R.id.mitarbeiter_profile_imageView)
        // Any anrede other than genderManString, including an empty one, gets the woman picture.
        val default = if (item.anrede == config.genderManString) R.drawable.ic_man_default else R.drawable.ic_woman_default
        if (item.bild.isNotEmpty()) {
            // Glide shows the default picture while loading and if the load fails, then crops the
            // photo to a circle; an empty bild sets the default directly, without Glide.
            Glide.with(activity).load(item.bild).placeholder(default).error(default).transform(CircleCrop()).into(photo)
        } else {
            photo.setImageResource(default)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        const val VIEW_TYPE_SECTION = 0
        const val VIEW_TYPE_ITEM = 1
    }
}
