/*
 * OkHttp callback for the refresh request on the waste calendar screen. A failed call shows the
 * internet error dialog. A body starting with "<" is treated as an HTML error page and gets the
 * server error dialog. Any other body is parsed with Gson into AbfallDataModel. The activity's
 * list, adapter and views are then changed inside runOnUiThread, because OkHttp calls back on a
 * background thread. New items are appended to whatever abfallItems already holds.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONException

class AbfallDoRefreshCallback(private val activity: AbfallMainActivity) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut", "failed")
        activity.showInternetErrorDialog()
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody: ResponseBody? = response.body
        if (responseBody != null) {
            // string() reads the whole body into memory, and a body can be read only once, so the
            // text is kept in res for both the HTML check and the parse.
            val res = responseBody.string()
            val gson: Gson = GsonBuilder().create()
            try {
                //check if the response is a html error page
                if (res.startsWith("<")) {
                    activity.config.showCustomDialogForServerError(activity)
                } else {
                    val returnedValue: AbfallDataModel =
                        gson.fromJson(res, AbfallDataModel::class.java) ?: return
                    activity.runOnUiThread {
                        //Add new values
                        val insertStart = activity.abfallItems!!.size
                        for (i: Int in returnedValue.itemsEntity.indices) {
                            // The list is appended to on the UI thread, and the adapter is told
                            // about it right afterwards.
                            activity.abfallItems!!.add(returnedValue.itemsEntity.get(i))
                        }
                        activity.adapter!!.notifyItemRangeInserted(insertStart, returnedValue.itemsEntity.size)
                        activity.adapter!!.setLoaded()
                        activity.swipeToRefreshLayout!!.setRefreshing(false)

                        // The choice depends only on this response: zero returned items disables
                        // pull-to-refresh and shows the empty text, even if the list held items
                        // before.
                        if (returnedValue.itemsEntity.isEmpty()) {
                            activity.findViewById<SwipeRefreshLayout>(R.id.abfall_swipeContainer)
                                .setEnabled(false)
                            activity.noItemsFetchedTextView!!.setVisibility(View.VISIBLE)
                        } else {
                            activity.findViewById<SwipeRefreshLayout>(R.id.abfall_swipeContainer)
                                .setEnabled(true)
                            activity.noItemsFetchedTextView!!.setVisibility(View.GONE)
                        }
                    }
                }
            } catch (e: JSONException) {
                //json with no items is not thrown
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                // Both parse failures get the same internet error dialog, while JSONException is
                // only logged.
                e.printStackTrace()
                activity.showInternetErrorDialog()
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                activity.showInternetErrorDialog()
            }

        }
    }
}
