/*
 * Shows one row per section in the list: the section title, uppercased with the default locale,
 * above a nested RecyclerView. Each bind gives that nested list a new
 * NotificationSettingsVersionTwoItemsChildAdapter with this adapter as its listener. Switch events
 * from the child adapters come up through this class's SwitchItemToggleListener methods and are
 * passed on to mSwitchItemToggleListener, except didChangeSwitchStateOnCell, which is only logged.
 * childRecyclerView and childAdapter hold whichever row was bound last, so
 * notifyAdapterSetChangePost and enableSwitch act on that row alone and need at least one bind
 * first. The section list must be non-null before RecyclerView asks for the count or binds a row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.util.ArrayList
import java.util.Locale

/**
 * Class handles displaying RecyclerView for the notification settings sections of a module. Each section gets a nested RecyclerView handled by [NotificationSettingsVersionTwoItemsChildAdapter].
 *
 * @constructor Lists from application and the required calls interface
 * @param activity Simple activity from source project.
 *
 *
 */

class NotificationSettingsVersionTwoItemsAdapter(
    private val activity: Activity,
    private val moduleName: String,
    private val settingsSubProjectCategoryObjectModel: ArrayList<SettingsSubModuleCategoryObjectModel>? = null,
    private val mSwitchItemToggleListener: SwitchItemToggleListener
) :
    RecyclerView.Adapter<NotificationSettingsVersionTwoItemsAdapter.NotificationSettingsVersionTwoViewHolder>(),
    NotificationSettingsVersionTwoItemsChildAdapter.SwitchItemToggleListener {

    /**
     * Overwritten on every bind, so it holds the nested list of the last bound section.
     */
    private lateinit var childRecyclerView: RecyclerView
    private val sharedPreference = SharedPreference(activity!!)
    /**
     * Last child adapter created by onBindViewHolder; reading it before any bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var childAdapter: NotificationSettingsVersionTwoItemsChildAdapter

    /**
     * Callbacks for the host; the signatures match the child adapter's interface, so this class
     * can relay each call unchanged.
     */
    interface SwitchItemToggleListener {
        fun onSwitchClick(
            sectionItem: SettingsSubModuleCategoryObjectModel,
            item: NotificationSettingsSelectedDataModel,
            state: Boolean,
            pos: Int
        )

        /**
         * The child adapter calls this when notificationStateFlag was false at toggle time, and it
         * then always passes state as false.
         */
        fun onSwitchClickPermissionOffState(
            sectionItem: SettingsSubModuleCategoryObjectModel,
            item: NotificationSettingsSelectedDataModel,
            state: Boolean,
            pos: Int
        )

        fun didChangeSwitchStateOnCell(statusFlag: Boolean)

        fun pushSettingsStatus(statusFlag: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationSettingsVersionTwoViewHolder {
        val v = LayoutInflater.from(activity).inflate(R.layout.notification_version_two_parent_recycler_view, parent, false)
        return NotificationSettingsVersionTwoViewHolder(v)
    }

    /**
     * A new child adapter is built on every bind, so child state such as its switchSingle starts
     * over for each rebound row.
     */
    override fun onBindViewHolder(holder: NotificationSettingsVersionTwoViewHolder, position: Int) {
        val textView = holder.view.findViewById<TextView>(R.id.notification_version_two_section_text_view)
        // The !! throws NullPointerException when no section list was given.
        textView.text = settingsSubProjectCategoryObjectModel!![position].title.uppercase(Locale.getDefault())

        childRecyclerView = holder.view.findViewById(R.id.child_recycler_view)
        childRecyclerView.adapter = NotificationSettingsVersionTwoItemsChildAdapter(
            activity,
            moduleName,
            settingsSubProjectCategoryObjectModel[position],
            settingsSubProjectCategoryObjectModel[position].settingsCategoryObjectModel,
            this
        )

        // Kept so that enableSwitch can reach the most recently created child adapter.
        childAdapter = childRecyclerView.adapter as NotificationSettingsVersionTwoItemsChildAdapter

    }


    override fun getItemCount(): Int {
        // A null list throws here, and an empty list shows no rows.
        return settingsSubProjectCategoryObjectModel!!.size
    }

    override fun onSwitchClick(
        sectionItem: SettingsSubModuleCategoryObjectModel,
        item: NotificationSettingsSelectedDataModel,
        state: Boolean,
        pos: Int
    ) {
        Timber.logMessage("onSwitchCliceek", state.toString())
        Timber.logMessage("onSwitchSectionItemParent", sectionItem.title)
        mSwitchItemToggleListener.onSwitchClick(sectionItem, item, state, pos)
    }

    override fun onSwitchClickPermissionOffState(
        sectionItem: SettingsSubModuleCategoryObjectModel,
        item: NotificationSettingsSelectedDataModel,
        state: Boolean,
        pos: Int
    ) {
        mSwitchItemToggleListener.onSwitchClickPermissionOffState(sectionItem, item, state, pos)
    }

    /**
     * Only logged, not forwarded to mSwitchItemToggleListener.
     */
    override fun didChangeSwitchStateOnCell(statusFlag: Boolean) {
        Timber.logMessage("didChangeSwitchSeeeetateO", statusFlag.toString())
    }

    override fun pushSettingsStatus(statusFlag: Boolean) {
        Timber.logMessage("pushSettingsStaeeetus", statusFlag.toString())
        mSwitchItemToggleListener.pushSettingsStatus(statusFlag)

    }

    /**
     * Runs on the UI thread so callers on other threads can use it. It rebinds every section,
     * which replaces every child adapter.
     */
    fun notifyAdapterSetChange() {

        activity!!.runOnUiThread {
            this@NotificationSettingsVersionTwoItemsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Queued on childRecyclerView's message queue, so it throws if no row has been bound yet.
     */
    fun notifyAdapterSetChangePost() {

        childRecyclerView.apply {
            post { this@NotificationSettingsVersionTwoItemsAdapter.notifyDataSetChanged() }
        }
    }

    // ViewHolder class
    inner class NotificationSettingsVersionTwoViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Changes only the switch of the last row bound in the last child adapter created, not every
     * switch.
     */
    fun enableSwitch(bool: Boolean) {
        childAdapter.enableSwitch(bool)
    }

}
