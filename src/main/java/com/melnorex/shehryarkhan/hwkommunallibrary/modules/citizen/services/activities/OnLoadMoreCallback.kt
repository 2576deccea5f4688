/*
 * Handles the OkHttp answer to a request for the next page of services and merges that page into
 * the list that ServicesMainActivity shows. On success it parses the JSON body into
 * ServiceDataModel, then on the UI thread appends the items to activity.serviceObjectModel and
 * refreshes the adapter. It compares beforeCount with the new list size: if nothing was added it
 * shows a "no more items" toast once, otherwise it scrolls to the first new row. The finally block
 * of onResponse and onFailure each clear the adapter's loading flag, so scrolling can request
 * another page.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities

import android.os.Handler
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.smoothSnapToPosition
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceDataModel

import java.io.IOException
import java.util.logging.Logger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

/**
 * beforeCount is the list size to compare against once the page has been appended; it is also the
 * index that the list later snaps to.
 */
class OnLoadMoreCallback(private val activity: ServicesMainActivity, private val beforeCount: Int):
    Callback {
    override fun onResponse(call: Call, response: Response) {
        val body = response.body?.string()

        if (body != null) {
            val gson = GsonBuilder().create()

            if (gson != null) {
                try {

                    // A body that starts with "<" is taken as a markup error page, not JSON, so
                    // the server-error dialog is shown and no parsing is tried.
                    if (body.startsWith("<")) {
                        activity.config.showCustomDialogForServerError(activity)
                    } else {
                        // Gson returns null for an empty body, and this return still runs the
                        // finally block, so the loading flag is cleared.
                        val responseDataModel = gson.fromJson(body, ServiceDataModel::class.java) ?: return

                        Timber.logMessage("TimberOut", ": " + responseDataModel.items.size)

                        // onResponse runs on an OkHttp worker thread, so list, adapter and view
                        // calls are moved to the UI thread.
                        activity.runOnUiThread {
                            val sizeResponseObject = responseDataModel.items.size
                            for (i in 0 until sizeResponseObject) {
                                activity.serviceObjectModel.add(responseDataModel.items[i])
                                Timber.logMessage("loadMore", responseDataModel.items[i].toString())
                            }

                            activity.adapter.notifyDataSetChanged()

                            val afterCount = activity.serviceObjectModel.size

                            Logger.getLogger(ServicesMainActivity::class.java.name).warning("afterCount" + afterCount)

                            // Equal counts mean the page added nothing. For example, beforeCount
                            // 20 and an empty items array leave afterCount at 20.
                            if (beforeCount == afterCount) {
                                // The activity-level flag limits the toast to one per run of empty
                                // pages; it is reset once a later page adds items.
                                if (!activity.noMoreItemsOnceSnack) {
                                    activity.noMoreItemsOnceSnack = true
                                    Toast.makeText(activity, activity.mainConfig.noMoreItemText.toString(), Toast.LENGTH_LONG).show()
                                } else {
                                    Timber.logMessage(
                                        "snackbar",
                                        "already displayed"
                                    )
                                }

                            } else {
                                activity.noMoreItemsOnceSnack = false
                                val runnable = Runnable {
                                    val recyclerView = activity.findViewById<RecyclerView>(R.id.servicesRecyclerView)
                                    activity.findViewById<RecyclerView>(R.id.servicesRecyclerView).smoothSnapToPosition(recyclerView,
                                        activity,beforeCount
                                    )
                                }
                                // The delay lets the RecyclerView lay out the new rows before it
                                // snaps to index beforeCount. For example, with 20 old rows and 10
                                // new ones it scrolls to position 20, the first appended row.
                                Handler().postDelayed(runnable, 300)
                            }

                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()

                } catch (je: IllegalStateException) {
                    activity.showInternetErrorDialog()
                    je.printStackTrace()
                } catch (jse: JsonSyntaxException) {
                    activity.showInternetErrorDialog()
                    jse.printStackTrace()
                } finally {
                    // Whatever the answer, clearing the loading flag lets the adapter's scroll
                    // listener request the next page.
                    activity.runOnUiThread { activity.adapter.setLoaded() }
                }
            }
        }
    }


    /**
     * Runs when the request fails at the transport level, so no body exists: the loading flag is
     * cleared and a two-action dialog is built from the mainConfig texts.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        activity.runOnUiThread { activity.adapter.setLoaded() }
        Timber.logMessage(
            "TimberOut",
            "failed"
        )
        val generalDialogFragment = GeneralDialogFragment.newInstance(
            activity.mainConfig.alertInternetBrokenServicesTitle,
            activity.mainConfig.alertInternetBrokenServicesMessage,
            activity.mainConfig.internetBrokenServicesActionTitleOne,
            activity.mainConfig.internetBrokenServicesActionTitleTwo
        )
        // FragmentManager throws if the activity's state has already been saved; that exception is
        // only logged.
        try {
            generalDialogFragment.show(activity.supportFragmentManager, "dialog")
        } catch (e: java.lang.Exception) {
            Timber.logMessage("e", e.toString())
        }

    }

}
