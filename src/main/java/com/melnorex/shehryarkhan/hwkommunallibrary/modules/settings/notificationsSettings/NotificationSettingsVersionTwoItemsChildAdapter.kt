/*
 * Binds each item of one section to a row that shows a title and a switch, then reports user
 * toggles to a listener. The checked state is picked in this order: unchecked when
 * GlobalApplication.notificationStateFlag is false; otherwise the stored preference string for the
 * item, read as a boolean; otherwise the item's isOn. Programmatic checks run with the switch
 * tagged "ignore", so the change listener does not report them. A user toggle goes to
 * onSwitchClick while the flag is true. Otherwise it goes to the permission-off callback plus
 * pushSettingsStatus(false), and the switch is disabled. switchSingle tracks only the last bound
 * row, which is the one enableSwitch acts on.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.util.ArrayList

/**
 * Class handles displaying RecyclerView for the child items of a parent Recyclerview item in a section, each shown with a title and a switch. The items can be updated through [updateItem].
 *
 * @constructor Lists from application and the required calls interface
 * @param activity Simple activity from source project
 * @param settingsCategoryObjectModel  The list of all the menu items provided by the source project
 *
 */


class NotificationSettingsVersionTwoItemsChildAdapter(
    private val activity: Activity,
    private val moduleName: String,
    private val settingsSubProjectCategoryObjectModel: SettingsSubModuleCategoryObjectModel,
    private val settingsCategoryObjectModel: ArrayList<NotificationSettingsSelectedDataModel>? = null,
    switchItemToggleListener: SwitchItemToggleListener
) :
    RecyclerView.Adapter<NotificationSettingsVersionTwoItemsChildAdapter.MyViewHolder>() {

    /**
     * Reassigned on every bind, so it refers to the switch of the last bound row.
     */
    private lateinit var switchSingle: Switch
    private val sharedPreference = SharedPreference(activity!!)
    /**
     * The receiver of all toggle events, for example the parent adapter that created this one.
     */
    private var mSwitchItemToggleListener = switchItemToggleListener
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    interface SwitchItemToggleListener {
        fun onSwitchClick(
            sectionItem: SettingsSubModuleCategoryObjectModel,
            item: NotificationSettingsSelectedDataModel,
            state: Boolean,
            pos: Int
        )

        fun onSwitchClickPermissionOffState(
            sectionItem: SettingsSubModuleCategoryObjectModel,
            item: NotificationSettingsSelectedDataModel,
            state: Boolean,
            pos: Int
        )

        fun didChangeSwitchStateOnCell(statusFlag: Boolean)

        fun pushSettingsStatus(statusFlag: Boolean)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(activity!!).inflate(R.layout.notification_version_two_child_recycler_view, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! throws when no item list was given, and the index must lie within it.
        val settingsObjectModel = settingsCategoryObjectModel!![position]
        val settingsName = settingsObjectModel.title
        val settingsToggle = settingsObjectModel.isOn

        val textView = holder.view.findViewById<TextView>(R.id.notification_version_two_child_title_textView)
        val switch = holder.view.findViewById<Switch>(R.id.notification_version_two_child_switch)
        // Same view as switch; it is kept in a field so that enableSwitch can reach it later.
        switchSingle = holder.view.findViewById(R.id.notification_version_two_child_switch)

        textView.text = settingsName

        //checks if a stored value exists for this switch
        if (sharedPreference.getValueString(moduleName + settingsSubProjectCategoryObjectModel.title + settingsSubProjectCategoryObjectModel.pushInternalKey + settingsObjectModel.title + settingsObjectModel.id) != null) {
            // A stored value exists under a key made by joining moduleName, the section title,
            // pushInternalKey, the item title and the item id with no separators.
            Timber.logMessage("\n!=null", moduleName + " " + settingsName)
            // The !! throws if the flag was never set. A false flag forces the row unchecked
            // whatever value is stored.
            if (GlobalApplication.notificationStateFlag!!) {
                // The false branches leave isEnabled as it is, so a recycled switch that the
                // listener disabled stays disabled after rebinding.
                switch.isEnabled = true
                val value = sharedPreference.getValueString(moduleName + settingsSubProjectCategoryObjectModel.title + settingsSubProjectCategoryObjectModel.pushInternalKey + settingsObjectModel.title + settingsObjectModel.id)
                Timber.logMessage("\ngetValueStwwring", "ww   " + settingsName)


                // On a recycled view the listener from the earlier bind is still attached here;
                // the tag makes it return without reporting.
                switch.tag = "ignore";
                // toBoolean gives true only for "true" in any letter case; "1" or "yes" gives
                // false.
                switch.isChecked = value!!.toBoolean();
                switch.tag = null;

            } else {
                Timber.logMessage("\nget ", "isChecked = false")
                switch.tag = "ignore";
                switch.isChecked = false
                switch.tag = null;

            }
        } else {
            if (GlobalApplication.notificationStateFlag!!) {
                switch.isEnabled = true
                Timber.logMessage("\n=null ", "isOn")
                switch.tag = "ignore";
                // With no stored value, the item's own isOn decides the state.
                switch.isChecked = settingsToggle
                switch.tag = null;
            } else {
                switch.tag = "ignore";
                switch.isChecked = false
                switch.tag = null;
            }
        }


        // Detaches the earlier listener before one is attached that captures this row's item and
        // position.
        switch.setOnCheckedChangeListener(null)

        switch.setOnCheckedChangeListener { switchview, isChecked ->

            // a tag marks a programmatic change that must not be reported
            if (switchview.tag != null)
                return@setOnCheckedChangeListener

            // The flag is read again at toggle time, since it may have changed after the bind.
            if (GlobalApplication.notificationStateFlag!!) {


                switch.isEnabled = true
                Timber.logMessage("switchView", settingsName + "  " + position)
                // position is the one captured at bind time, not the holder's current adapter
                // position.
                mSwitchItemToggleListener.onSwitchClick(settingsSubProjectCategoryObjectModel, settingsObjectModel, isChecked, position)

            } else {
                // Reports false whatever isChecked is, while the switch itself keeps the state the
                // user just gave it.
                mSwitchItemToggleListener.onSwitchClickPermissionOffState(settingsSubProjectCategoryObjectModel, settingsObjectModel, false, position)
                switch.isEnabled = false
                mSwitchItemToggleListener.pushSettingsStatus(false)
            }
        }

    }


    /**
     * A null list throws here, and an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return settingsCategoryObjectModel!!.size
    }


    // ViewHolder class
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)


    /**
     * Replaces the item at position, which must be within the list, then rebinds every row. On
     * rebind, a stored preference still overrides newItem's isOn while notificationStateFlag
     * is true.
     */
    fun updateItem(
        position: Int,
        settingsSubProjectCategoryObjectModel: SettingsSubModuleCategoryObjectModel,
        newItem: NotificationSettingsSelectedDataModel
    ) {
        Timber.logMessage("child   " + position, "update")
        /**
         * The list is the same ArrayList the parent took from the section model, so the
         * replacement also changes that model.
         */
        settingsCategoryObjectModel!![position] = newItem
        for (i in settingsCategoryObjectModel.indices) {
            Timber.logMessage("" + i + "  childAdapterPlo  " + settingsCategoryObjectModel[i].title, "   " + settingsCategoryObjectModel[i].isOn)
        }
        /**
         * Rebinds every row, so each row picks its state again by the stored-value rule.
         */
        notifyDataSetChanged()
    }

    /**
     * Affects only the switch of the last bound row and throws if no row has been bound yet.
     */
    fun enableSwitch(bool: Boolean) {
        switchSingle.isEnabled = bool
    }

}
