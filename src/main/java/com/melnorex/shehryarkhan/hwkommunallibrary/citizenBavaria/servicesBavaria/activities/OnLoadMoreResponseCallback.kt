/*
 * Handles the HTTP answer to a load-more request for ServicesBavariaMainActivity's services list.
 * onResponse parses the body with Gson into ServiceDataModel and appends its items to the
 * activity's serviceObjectModel. On the UI thread it then refreshes the adapter, marks loading
 * done and removes the loading row. beforeCount decides between a one-time no-more-items toast and
 * a scroll to the first new item. Transport failures show a dialog built from mainConfig texts.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.smoothSnapToPosition
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.ServiceDataModel

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

import java.io.IOException

/**
 * beforeCount must be the size of serviceObjectModel when the request was sent; it is compared
 * with the size after appending.
 */
class OnLoadMoreResponseCallback(private val activity: ServicesBavariaMainActivity, private val beforeCount: Int) : Callback {
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // A missing body ends the callback without calling setLoaded or removing the loading row.
        val jsonData = response.body?.string() ?: return
        val gson = GsonBuilder().create() ?: return

        try {
            // an HTML answer means the server failed
            if (jsonData.startsWith("<")) {
                activity.config.showCustomDialogForServerError(activity)
                // OkHttp calls onResponse off the main thread, so adapter and view changes are
                // posted with runOnUiThread.
                activity.runOnUiThread {
                    activity.adapter.setLoaded()
                    activity.removeLoadingItemRecyclerView()
                }
                return
            }
            val servicesObjectTemp = gson.fromJson(jsonData, ServiceDataModel::class.java)?: return
            var i = 0
            val size = servicesObjectTemp.items.size
            // Items are appended on this callback thread, before the UI block runs; an empty items
            // list appends nothing.
            while (i < size) {
                activity.serviceObjectModel.add(servicesObjectTemp.items[i])
                Timber.logMessage("loadMore", servicesObjectTemp.items[i].toString())
                i++
            }

            Timber.logMessage("TimberOut21", ": " + servicesObjectTemp.items.size)

            activity.runOnUiThread {
                activity.adapter.notifyDataSetChanged()
                activity.adapter.setLoaded()
                // Example: beforeCount 20 plus 10 new items gives size 30, so the else branch
                // scrolls to position 20. Zero new items leaves size 20 and takes the toast
                // branch.
                if (beforeCount == activity.serviceObjectModel.size) {
                    //previous count of array and after adding new item to array are same so, show
                    // that "no more data" toast. but only once
                    if (activity.noMoreItemsOnceSnack.not()) {
                        activity.noMoreItemsOnceSnack = true
                        Toast.makeText(
                            activity,
                            activity.mainConfig.noMoreItemText.toString(),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Timber.logMessage("snackbar", "already displayed")
                    }
                } else {
                    //new items were added, so allow the "no more data" toast to show again.
                    activity.noMoreItemsOnceSnack = false
                    val runnable = Runnable {
                        //scroll to the first newly loaded item
                        (activity.findViewById<View>(R.id.services_bavaria_recyclerView) as RecyclerView).smoothSnapToPosition(
                            activity.findViewById(R.id.services_bavaria_recyclerView),
                            activity,
                            beforeCount
                        )
                    }
                    // Handler() binds to the current thread's looper, which inside runOnUiThread
                    // is the main one. The scroll therefore runs 300 ms later, after
                    // notifyDataSetChanged.
                    Handler().postDelayed(runnable, 300)
                }
                activity.removeLoadingItemRecyclerView()
            }
        } catch (jsonSyntax: JSONException) {
            // A JSONException is only printed, with no dialog and no adapter reset.
            jsonSyntax.printStackTrace()
        } catch (jsonSyntax: IllegalStateException) {
            // Gson reports malformed or mismatched JSON as JsonSyntaxException or
            // IllegalStateException; both show the internet error dialog.
            activity.showInternetErrorDialog()
            jsonSyntax.printStackTrace()
        } catch (jsonSyntax: JsonSyntaxException) {
            activity.showInternetErrorDialog()
            jsonSyntax.printStackTrace()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()

        Timber.logMessage("TimberOut31", "failed")

        val f = GeneralDialogFragment.newInstance(
            activity.mainConfig.alertInternetBrokenServicesTitle,
            activity.mainConfig.alertInternetBrokenServicesMessage,
            activity.mainConfig.internetBrokenServicesActionTitleOne,
            activity.mainConfig.internetBrokenServicesActionTitleTwo
        )

        try {
            // Showing a fragment can throw, for example after the activity's state has been saved,
            // so the exception is caught and logged.
            f.show(activity.supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()

            Timber.logMessage("e", Unit.toString())
        }
    }
}
