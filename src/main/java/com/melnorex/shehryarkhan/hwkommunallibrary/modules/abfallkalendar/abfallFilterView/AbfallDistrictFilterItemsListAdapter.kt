/*
 * RecyclerView adapter that shows district filter entries as checkable text rows and tracks which
 * ones the user picks. Binding draws each row from its item's isSelected flag, using a tinted
 * check mark when it is set. A click flips the row and the item's isSelected, adds the item to
 * checkedItems or removes it, and then calls the listener lambda with that item. The view holder
 * registers its own click handler, which forwards to mItemClickListener. onBindViewHolder then
 * installs a new listener on the same text view, and that replaces the holder's handler.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.abfallInterface.AbfallFilterItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity

class AbfallDistrictFilterItemsListAdapter : RecyclerView.Adapter<AbfallDistrictFilterItemsListAdapter.CustomAbfallDistrictFilterViewHolder> {
    private var activity: Activity
    private var dashboardItem: DashboardEntity? = null
    private lateinit var mItemClickListener: AbfallFilterItemClickListener
    /**
     * The element type is nullable, but each entry must be non-null by the time its row is bound,
     * because onBindViewHolder dereferences it with !!.
     */
    private val abfallFilterObject: List<AbfallDistrictFilterSelectedDataModel?>
    /**
     * Starts empty and changes only through row clicks. Items that are already selected when a row
     * is bound are not added, so unchecking such a row removes nothing, and a later re-check adds
     * the item once.
     */
    var checkedItems = ArrayList<AbfallDistrictFilterSelectedDataModel?>()
    /**
     * Called after every toggle, once checkedItems has already been updated.
     */
    val listener: (AbfallDistrictFilterSelectedDataModel) -> Unit
    constructor(
        activity: Activity,
        abfallFilterObject: List<AbfallDistrictFilterSelectedDataModel?>,
        dashboardItem: DashboardEntity? = null,
        listener: (AbfallDistrictFilterSelectedDataModel) -> Unit
    ) : super() {
        this.activity = activity
        this.abfallFilterObject = abfallFilterObject
        this.dashboardItem = dashboardItem
        this.listener = listener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CustomAbfallDistrictFilterViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.abfall_filter_item, parent, false)
        return CustomAbfallDistrictFilterViewHolder(view)
    }
    override fun getItemCount(): Int {
        return abfallFilterObject.size
    }
    override fun onBindViewHolder(
        holder: CustomAbfallDistrictFilterViewHolder,
        position: Int
    ) {
        val abfallInnerItem =
            abfallFilterObject[position]!!

        holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setText(abfallInnerItem.title.toString() )
        holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).isChecked = abfallInnerItem.isSelected

        // Color.parseColor throws IllegalArgumentException unless
        // GlobalApplication.abfallTintColor is a valid colour string such as "#D00218". Wrapping
        // the drawable lets DrawableCompat apply the tint on older API levels.
        if(abfallInnerItem.isSelected){
            var unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)!!
            var  drawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(drawable, Color.parseColor(GlobalApplication.abfallTintColor))

            holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView)
                .setCheckMarkDrawable(drawable)

            holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setChecked(true)




        }else{
            // A transparent colour resource replaces the check mark, so unselected rows show no
            // visible mark.
            holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView)
                .setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setChecked(false)
        }



        // This runs again whenever a recycled holder is rebound, so the listener captures the
        // current item and position. It replaces the listener that the holder set in init.
        holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setOnClickListener(object : View.OnClickListener
        {


            override fun onClick(v: View?)
            {
                Timber.logMessage("TimberOut","beforecheckedItems "+checkedItems+".size"+checkedItems.size)
                // The branch follows the view's checked state rather than isSelected; binding
                // keeps the two in step.
                if( !holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).isChecked)
                {
                    var unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)!!
                    var  drawable = DrawableCompat.wrap(unwrappedDrawable);
                    DrawableCompat.setTint(drawable, Color.parseColor(GlobalApplication.abfallTintColor))

                    holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView)
                        .setCheckMarkDrawable(drawable)

                    holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setChecked(true)

                    // The flag is stored on the shared model object, so a recycled row shows the
                    // same state when it is bound again.
                    abfallInnerItem.isSelected = true
                    checkedItems.add(abfallInnerItem)

                }
                else
                {
                    holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView)
                        .setCheckMarkDrawable(android.R.color.transparent)
                    holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView)
                        .setChecked(false)

                    abfallInnerItem.isSelected = false
                    checkedItems.remove(abfallInnerItem)
                }
                Timber.logMessage("TimberOut","clikjkkik "+" onClick "+position)
                Timber.logMessage("TimberOut","aftercheckedItems "+checkedItems+".size"+checkedItems.size)
                listener(abfallInnerItem)

            }
        })


    }

    inner class CustomAbfallDistrictFilterViewHolder constructor(val view: View) : RecyclerView.ViewHolder(
        view
    ), View.OnClickListener {
        private val itemTextView: CheckedTextView
        override fun onClick(v: View?) {
            // mItemClickListener is lateinit, so this throws if setItemClickListener was never
            // called before a click reaches it.
            mItemClickListener.onItemClick(v!!, getLayoutPosition())
        }

        init {
            itemTextView =
                view.findViewById(R.id.abfall_filter_item_textView)
            itemTextView.setOnClickListener(this)
        }
    }

    fun setItemClickListener(ic: AbfallFilterItemClickListener) {
        mItemClickListener = ic
    }



}
