/*
 * Handles the OkHttp reply to a pull-to-refresh request for calendar entries. A reply starting
 * with "<" stops the refresh spinner and shows the config's server-error dialog. Otherwise Gson
 * parses it into CalendarDataModel, and on the UI thread its items are appended to the activity's
 * list, the adapter is told of the inserted range and marked loaded, and the spinner stops. An
 * empty result disables the swipe container and shows the no-items text; a non-empty one
 * re-enables it and hides the text. Network failures stop the spinner and show an error dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class CalendarRefreshCallback(private var calendarActivity: CalendarMainActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut", "failed")
        // The spinner is cleared on the UI thread before the error dialog is built, so it stops
        // even when showing the dialog throws.
        calendarActivity.runOnUiThread { calendarActivity.swipeToRefreshLayout.isRefreshing = false }
        val dialog = GeneralDialogFragment.newInstance(calendarActivity.mainConfig.alertInternetBrokenServicesTitle, calendarActivity.mainConfig.alertInternetBrokenServicesMessage, calendarActivity.mainConfig.internetBrokenServicesActionTitleOne, calendarActivity.mainConfig.internetBrokenServicesActionTitleTwo)
        try {
            dialog.show(calendarActivity.supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage(
                    "e",
                    Unit.toString()
            )
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val jsonResponse = response.body?.string()

        val gson  = GsonBuilder().create()

        if (jsonResponse == null) {
            // A null body returns without touching the spinner or the list.
            return
        }
        try {
            // An HTML answer instead of JSON means the server reported an error
            if (jsonResponse.startsWith("<")) {
                calendarActivity.runOnUiThread { calendarActivity.swipeToRefreshLayout.isRefreshing = false }
                calendarActivity.config.showCustomDialogForServerError(
                        calendarActivity
                )
                return
            }
            val calendarDataModel =
                    gson?.fromJson(
                            jsonResponse,
                            CalendarDataModel::class.java
                    )
                            ?: return

            // OkHttp delivers onResponse off the main thread, so list, adapter and view changes are
            // posted to the UI thread.
            calendarActivity.runOnUiThread {
                // Example: 10 items already listed and 4 received give insertStart 10, so
                // positions 10 to 13 are reported as inserted.
                val insertStart = calendarActivity.calendarItems.size
                for (i in 0 until calendarDataModel.items.size) {
                    calendarActivity.calendarItems.add(calendarDataModel.items[i])
                }
                // Reports only the appended items as inserted.
                calendarActivity.adapter.notifyItemRangeInserted(insertStart, calendarDataModel.items.size)
                calendarActivity.adapter.setLoaded()
                calendarActivity.swipeToRefreshLayout.isRefreshing = false

                // Tests the received page, not the whole list, so an empty reply disables refresh
                // and shows the no-items text even while earlier items remain listed.
                val itemsEmpty = calendarDataModel.items.isEmpty()
                if (itemsEmpty) {
                    calendarActivity.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = false
                    calendarActivity.noItemsFetchedTextView.visibility = View.VISIBLE
                } else {
                    calendarActivity.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer).isEnabled = true
                    calendarActivity.noItemsFetchedTextView.visibility = View.GONE
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            // Gson state and syntax errors dismiss the progress HUD, if one is shown, and open the
            // internet error dialog; a JSONException is only printed.
            calendarActivity.hud?.dismiss()
            e.printStackTrace()
            calendarActivity.showInternetErrorDialog()
        } catch (e: JsonSyntaxException) {
            calendarActivity.hud?.dismiss()
            e.printStackTrace()
            calendarActivity.showInternetErrorDialog()
        }
    }
}
