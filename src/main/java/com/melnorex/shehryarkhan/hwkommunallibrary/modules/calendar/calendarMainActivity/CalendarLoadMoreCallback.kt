/*
 * Handles the OkHttp reply to a request for more calendar entries, appending them to the
 * activity's list and clearing the adapter's loading state. A reply starting with "<" goes to the
 * config's server-error dialog. A JSON body is parsed with Gson into CalendarDataModel, and the
 * list, adapter and scroll changes run on the UI thread. The list size before the request,
 * beforeCount, decides between snapping to the first new item and a no-more-items toast, which the
 * activity's noMoreItemsOnceSnack flag limits to once. Network and parse failures also reset
 * loading and show an error dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.os.Handler
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.smoothSnapToPosition
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class CalendarLoadMoreCallback(
        private val calendarActivity: CalendarMainActivity,
        private val beforeCount: Int
) : Callback {

    private fun resetLoading() {
        // The failure, server-error, null-parse and exception paths call this so the adapter does
        // not stay in its loading state.
        calendarActivity.runOnUiThread { calendarActivity.adapter.setLoaded() }
    }

    override fun onFailure(call: Call, e: IOException) {
        resetLoading()
        e.printStackTrace()
        Timber.logMessage(
                "TimberOut",
                "failed"
        )
        val dialog = GeneralDialogFragment.newInstance(
                calendarActivity.mainConfig.alertInternetBrokenServicesTitle,
                calendarActivity.mainConfig.alertInternetBrokenServicesMessage,
                calendarActivity.mainConfig.internetBrokenServicesActionTitleOne,
                calendarActivity.mainConfig.internetBrokenServicesActionTitleTwo
        )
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
        // A null body returns at once, with no items added.
        val jsonResponse = response.body?.string() ?: return

        val gson  = GsonBuilder().create()

        try {
            // An HTML answer instead of JSON means the server reported an error
            if (jsonResponse.startsWith("<")) {
                calendarActivity.config.showCustomDialogForServerError(
                        calendarActivity
                )
                resetLoading()
                return
            }

            val calendarDataModel =
                    gson?.fromJson(
                            jsonResponse,
                            CalendarDataModel::class.java
                    )
                            ?: run { resetLoading(); return }

            Timber.logMessage(
                    "TimberOut",
                    ": " + calendarDataModel.items.size
            )

            calendarActivity.runOnUiThread {
                // New items go after the existing ones, so the positions from beforeCount onward
                // hold this page.
                for (i in 0 until calendarDataModel.items.size) {
                    calendarActivity.calendarItems.add(calendarDataModel.items[i])
                }

                calendarActivity.adapter.notifyDataSetChanged()
                calendarActivity.adapter.setLoaded()

                val afterCount = calendarActivity.calendarItems.size

                Timber.logMessage(
                        "afterCount",
                        "afterCount$afterCount"
                )

                // Example: beforeCount 20 and five received items give afterCount 25, so the list
                // snaps to position 20, the first new item; equal counts mean the page was empty.
                if (beforeCount != afterCount) {
                    // Clearing the flag lets the toast show again the next time an empty page
                    // arrives.
                    calendarActivity.noMoreItemsOnceSnack = false

                    val delayMillis: Long = 100
                    // Posting the snap 100 ms later lets it run after this UI-thread block has
                    // finished.
                    Handler().postDelayed({
                        calendarActivity.calendarRecyclerView.smoothSnapToPosition(calendarActivity.calendarRecyclerView, calendarActivity, beforeCount)
                    }, delayMillis)
                } else {
                    // Only the first empty page in a row gets the toast; later ones just log.
                    if (!calendarActivity.noMoreItemsOnceSnack) {
                        calendarActivity.noMoreItemsOnceSnack = true
                        Toast.makeText(calendarActivity, calendarActivity.mainConfig.noMoreItemText.toString(), Toast.LENGTH_LONG).show()
                    } else {
                        Timber.logMessage(
                                "snackbar",
                                "already displayed"
                        )
                    }
                }
            }

        } catch (e: JSONException) {
            resetLoading()
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            // Gson state and syntax errors also dismiss the progress HUD, if one is shown, and
            // open the internet error dialog; a JSONException only resets loading and prints.
            resetLoading()
            calendarActivity.hud?.dismiss()
            e.printStackTrace()
            calendarActivity.showInternetErrorDialog()
        } catch (e: JsonSyntaxException) {
            resetLoading()
            calendarActivity.hud?.dismiss()
            e.printStackTrace()
            calendarActivity.showInternetErrorDialog()
        }
    }
}
