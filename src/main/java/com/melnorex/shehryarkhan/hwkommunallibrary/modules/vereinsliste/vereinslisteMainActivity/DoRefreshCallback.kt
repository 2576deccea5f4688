/*
 * Handles the reply to a refresh request made with OkHttp. The body is parsed with Gson into a
 * VereinsDataModel, and its items are appended to the activity's vereinsItems list on the UI
 * thread. The callback shares state with VereinsMainActivity (its list, adapter, swipe-refresh
 * layout and itemsJsonFetchCompletionFlag) and reports that it is done through
 * DispatchGroup.leave(). On the success path leave() runs inside the UI-thread block, so the group
 * is not left before the list and views are updated.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

import java.io.IOException
import java.util.Objects

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

internal class DoRefreshCallback(private val activity: VereinsMainActivity, private val dispatchGroup: DispatchGroup) : Callback {

    override fun onResponse(call: Call, response: Response) {

        // The body can be read only once; a missing body ends the callback without any UI change,
        // leaving the dispatch group.
        val responseString = response.body?.string() ?: return dispatchGroup.leave()

        val gson: Gson = GsonBuilder()
            .create() ?: return dispatchGroup.leave()

        try {

            // A reply starting with "<", such as an HTML error page, is treated as a server error
            // instead of JSON.
            if (responseString.startsWith("<")) {
                activity.config.showCustomDialogForServerError(activity)
                // The indicator is a view and so is cleared on the UI thread, but the group is
                // left right away, without waiting for that block.
                activity.runOnUiThread { activity.swipeToRefreshLayout.isRefreshing = false }
                dispatchGroup.leave()
            } else {

                val items = gson.fromJson(responseString, VereinsDataModel::class.java) ?: return dispatchGroup.leave()
                // A reply without the "items" key leaves the list null despite its type.
                if (Objects.isNull(items.itemsEntity)) return dispatchGroup.leave()

                // The UI-thread block captures this alias so that leave() runs there, after the
                // list update.
                val dispatchGroupUnit = dispatchGroup

                // OkHttp calls back on a worker thread, and the list, the adapter and views must
                // be touched on the UI thread.
                activity.runOnUiThread {
                    // Recorded before appending so the adapter is told the exact inserted range:
                    // with 10 items shown and 5 fetched, positions 10 to 14 are announced.
                    val insertStart = activity.vereinsItems.size
                    //The newly fetched list items will be added to the previously fetched list
                    for (i in items.itemsEntity.indices) {
                        activity.vereinsItems.add(items.itemsEntity[i])
                    }
                    // A failure here is only printed, so the indicator, visibility and flag
                    // updates below still run.
                    try {
                        activity.adapter.notifyItemRangeInserted(insertStart, items.itemsEntity.size)
                        activity.adapter.setLoaded()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    activity.swipeToRefreshLayout.isRefreshing = false

                    // The check is on this batch, not on vereinsItems, so an empty reply disables
                    // pull-to-refresh even if earlier items are still listed.
                    if (items.itemsEntity.isEmpty()) {
                        activity.findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer).isEnabled = false
                        activity.noItemsFetchedTextView.visibility = View.VISIBLE
                    } else {
                        activity.findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer).isEnabled = true
                        activity.noItemsFetchedTextView.visibility = View.GONE
                    }

                    // Set on the UI thread just before the group is left.
                    activity.itemsJsonFetchCompletionFlag = true
                    dispatchGroupUnit.leave()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            dispatchGroup.leave()
        } catch (e: IllegalStateException) {
            activity.showInternetErrorDialog()
            e.printStackTrace()
            dispatchGroup.leave()
        } catch (e: JsonSyntaxException) {
            activity.showInternetErrorDialog()
            e.printStackTrace()
            dispatchGroup.leave()
        }
    }

    /**
     * On a network failure the dialog is shown, the indicator is stopped on the UI thread and the
     * group is left, so the refresh does not stay pending.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut", "failed")
        activity.showInternetErrorDialog()
        activity.runOnUiThread { activity.swipeToRefreshLayout.isRefreshing = false }
        dispatchGroup.leave()
    }
}
