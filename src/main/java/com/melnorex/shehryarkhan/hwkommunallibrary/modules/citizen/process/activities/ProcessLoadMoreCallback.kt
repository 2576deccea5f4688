/*
 * Handles the OkHttp reply to a paged "load more" request for the process list. On failure it
 * clears the adapter's loading flag and shows a dialog built from the activity's mainConfig texts.
 * On success it parses the body with Gson into a ProcessDataModel and flattens each item into a
 * header row followed by its form rows, appending them to the activity's processBlockObjectModel.
 * It then notifies the adapter and compares the new list size with beforeCount, which must be the
 * list size taken before the request. If nothing was added it shows a one-time toast; otherwise it
 * scrolls to the first new row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.activities

import android.os.Handler
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.smoothSnapToPosition
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber.Companion.logMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.model.ProcessDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.model.ProcessObjectModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class ProcessLoadMoreCallback(private val activity: ProcessMainActivity,
                              private val beforeCount: Int
): Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        logMessage("TimberOut", "failed")
        // OkHttp runs this callback off the main thread, so the flag is cleared via the UI thread.
        // Without setLoaded the adapter's scroll listener never asks for another page.
        activity.runOnUiThread { activity.adapter.setLoaded() }
        val fragment = GeneralDialogFragment.newInstance(
            activity.mainConfig.alertInternetBrokenServicesTitle,
            activity.mainConfig.alertInternetBrokenServicesMessage,
            activity.mainConfig.internetBrokenServicesActionTitleOne,
            activity.mainConfig.internetBrokenServicesActionTitleTwo
        )
        // Showing the dialog can throw if the activity can no longer commit fragment transactions;
        // the error is only logged.
        try {
            fragment.show(activity.supportFragmentManager, "dialog")
        }catch (e:Exception){
            logMessage("e", e.printStackTrace().toString())
        }
    }


    override fun onResponse(call: Call, response: Response) {

        // The body is read once as a string. A null body skips everything below, so setLoaded is
        // not called and isLoading stays true.
        response.body?.string()?.let { jsonString ->
            val gson = GsonBuilder().create()
            if (gson != null) {

                try {
                    try {
                        // A body starting with "<" is treated as a server error page rather than
                        // JSON. Only the custom dialog is shown, and the loading flag is not
                        // cleared on this path.
                        if (jsonString.startsWith("<")) {
                            activity.config.showCustomDialogForServerError(activity)

                        } else {
                            val processBlockModel =
                                gson.fromJson(jsonString, ProcessDataModel::class.java)
                            // fromJson returns null for empty input, in which case no rows are
                            // added and the adapter is not touched.
                            if (processBlockModel != null) activity.runOnUiThread {
                                for (i in 0 until processBlockModel.itemsEntity.size) {
                                    // Rows are appended here, on the UI thread. The
                                    // adapter is told about them only afterwards, also on the UI
                                    // thread.
                                    activity.processBlockObjectModel.add(
                                        ProcessObjectModel(
                                            processBlockModel.itemsEntity[i].bezeichnung,
                                            "",
                                            activity.TYPE_TOP_HEADER
                                        )
                                    )
                                    // An item without forms still keeps the header row added
                                    // above; only its children are skipped.
                                    if (processBlockModel.itemsEntity[i].formulareEntity.size == 0) {

                                        logMessage("onLZero8ie", "caled")
                                    } else {
                                        for (j in processBlockModel.itemsEntity[i].formulareEntity) {
                                            activity.processBlockObjectModel.add(
                                                ProcessObjectModel(
                                                    j.bezeichnung,
                                                    j.url,
                                                    activity.TYPE_CHILD
                                                )
                                            )
                                            logMessage("renObject8i", j.bezeichnung.toString())
                                        }
                                    }
                                    logMessage("loadMore8i", processBlockModel.itemsEntity[i].toString())

                                }
                                // The code is already on the UI thread here, so this block runs
                                // straight after the loop, once all rows are in place.
                                activity.runOnUiThread {
                                    activity.adapter.notifyDataSetChanged()
                                    activity.adapter.setLoaded()
                                    val afterCount = activity.processBlockObjectModel.size
                                    logMessage("bafterrrd", "afterCount$afterCount")
                                    // For example, beforeCount 20 and a reply with 2 items of 3
                                    // forms each adds 8 rows, so afterCount is 28 and the list
                                    // snaps to position 20, the first new row. An empty reply
                                    // leaves afterCount at 20 and leads to the toast.
                                    if (beforeCount == afterCount) {
                                        // The flag keeps the "no more items" toast to one showing
                                        // until a later page adds rows, which resets it.
                                        if (!activity.noMoreItemsOnceSnack) {

                                            activity.noMoreItemsOnceSnack = true
                                            Toast.makeText(
                                                activity,
                                                activity.mainConfig.noMoreItemText.toString(),
                                                Toast.LENGTH_LONG
                                            ).show()
                                        } else {
                                            logMessage("snackbar", "already displayed")
                                        }
                                    } else {
                                        activity.noMoreItemsOnceSnack = false
                                        // The Handler is created on the UI thread here. The snap
                                        // is posted 300 ms later, after the notify above has had a
                                        // chance to lay out the new rows.
                                        Handler().postDelayed({
                                            activity.findViewById<RecyclerView>(R.id.processRecyclerView)
                                                .smoothSnapToPosition(
                                                    activity.findViewById<RecyclerView>(R.id.processRecyclerView),
                                                    activity,
                                                    beforeCount
                                                )
                                        }, 300)
                                    }
                                }
                            }

                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } catch (e: IllegalStateException) {
                    // Gson throws these when the JSON does not match ProcessDataModel. Both cases
                    // show the activity's internet error dialog but do not clear the loading flag.
                    activity.showInternetErrorDialog()
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    activity.showInternetErrorDialog()
                    e.printStackTrace()
                }

            }

        }
    }

}
