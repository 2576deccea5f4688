/*
 * Handles the reply to a load-more request. The body is parsed with Gson, and the fetched items
 * are appended to the activity's vereinsItems on the UI thread, after which the adapter is redrawn
 * and setLoaded() is called. The list size after appending is compared with beforeCount to detect
 * that no further items came back. The activity's noMoreItemsOnceSnack flag limits the
 * no-more-items snackbar to one showing until a later page adds items. When items were added, the
 * scroll view is scrolled slowly toward the row at position beforeCount.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.View

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

import java.io.IOException
import java.util.Objects
import java.util.logging.Logger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

/**
 * beforeCount is used both to detect an empty page and as the position of the first appended row.
 */
internal class OnLoadMoreCallback(private val activity: VereinsMainActivity, private val beforeCount: Int) : Callback {

    override fun onResponse(call: Call, response: Response) {

        val responseString = response.body?.string() ?: return

        val gson: Gson = GsonBuilder()
            .create() ?: return

        try {

            // A reply starting with "<" is not JSON, so the server-error dialog is shown and
            // setLoaded() is still called on the UI thread.
            if (responseString.startsWith("<")) {
                activity.config.showCustomDialogForServerError(activity)
                activity.runOnUiThread { activity.adapter.setLoaded() }
            } else {

                val items = gson.fromJson(responseString, VereinsDataModel::class.java)
                    ?: return activity.runOnUiThread { activity.adapter.setLoaded() }
                // A reply without the "items" key leaves the list null despite its type.
                if (Objects.isNull(items.itemsEntity)) return activity.runOnUiThread { activity.adapter.setLoaded() }

                Timber.logMessage("TimberOut", ": " + items.itemsEntity.size)

                activity.runOnUiThread {
                    //The newly fetched list items will be added to the previously fetched list
                    for (i in items.itemsEntity.indices) {
                        activity.vereinsItems.add(items.itemsEntity[i])
                    }

                    try {
                        // notifyDataSetChanged() redraws the whole list, unlike the ranged insert
                        // used on refresh. An exception here is only printed, so the count check
                        // below still runs.
                        activity.adapter.notifyDataSetChanged()
                        activity.adapter.setLoaded()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    val afterCount = activity.vereinsItems.size

                    Logger.getLogger(this.javaClass.name).warning("afterCount$afterCount")


                    // Example: with beforeCount 20 and an empty page, afterCount is also 20, so
                    // the snackbar is shown once. Later empty pages only log until a non-empty
                    // page resets the flag.
                    if (beforeCount == afterCount) {
                        if (!activity.noMoreItemsOnceSnack) {
                            activity.noMoreItemsOnceSnack = true
                            activity.noMoreItemsSnackBar()
                        } else {
                            Timber.logMessage("snackbar", "already displayed")
                        }
                    } else {
                        activity.noMoreItemsOnceSnack = false

                        // This is the scroll view's visible height, not a scroll position.
                        // Subtracting it makes scrolling to the offset put the bottom of the
                        // target row at the bottom of the viewport, shifted by actionBarSize and
                        // additionalOffset.
                        val scrollY = activity.scrollView.height

                        // Posted to run after the current UI work, giving the RecyclerView a
                        // chance to lay out the new rows. If no view exists at beforeCount, no
                        // scroll happens.
                        activity.vereinsRecyclerView.post {
                            val view: View? = activity.vereinsRecyclerView.layoutManager?.findViewByPosition(beforeCount)

                            view?.let {
                                // Example: a row with top 1200 and height 100, in a RecyclerView
                                // at top 50, with a viewport of 800, an action bar of 56 and an
                                // extra offset of 0, gives 1200 + 50 - 800 + 100 + 56 = 606.
                                val scrollOffset = (it.top + activity.vereinsRecyclerView.top) - scrollY + it.height + activity.actionBarSize + activity.additionalOffset

                                activity.scrollView.post { scrollSlowly(beforeCount, activity, scrollOffset) }
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            // These two cases call setLoaded() on the UI thread and show the internet error
            // dialog.
            activity.runOnUiThread { activity.adapter.setLoaded() }
            activity.showInternetErrorDialog()
            e.printStackTrace()
        } catch (e: JsonSyntaxException) {
            activity.runOnUiThread { activity.adapter.setLoaded() }
            activity.showInternetErrorDialog()
            e.printStackTrace()
        }
    }

    /**
     * position is only logged. The scroll goes to scrollOffset through the activity's
     * slowScrollTo, with a duration argument of 300.
     */
    private fun scrollSlowly(position: Int, activityContext: VereinsMainActivity, scrollOffset: Int) {
        Timber.logMessage("scrollView", "slowScrollTo: $position")

        activityContext.slowScrollTo(activityContext.scrollView, scrollOffset, 300L)
    }

    /**
     * On a network failure the loading state is cleared on the UI thread, and the internet error
     * dialog is shown.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut", "failed")
        activity.runOnUiThread { activity.adapter.setLoaded() }
        activity.showInternetErrorDialog()
    }
}
