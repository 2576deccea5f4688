/*
 * OkHttp callback for fetching the next page of the waste calendar list; beforeCount is the list
 * size before the request. Every path that adds nothing calls resetLoading, so the adapter's
 * loaded state is restored and another page can be requested. On success the items are appended on
 * the UI thread and the new size is compared with beforeCount. An unchanged size shows the
 * no-more-items snackbar, unless noMoreItemsOnceSnack is already set. A larger size clears that
 * flag and smooth-scrolls the outer scroll view so the first new row comes into view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

import java.io.IOException
import java.util.logging.Logger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONException

/*
    The current number of items that were fetched
 */
class AbfallLoadMoreCallback(private val activity: AbfallMainActivity, private val beforeCount: Int) : Callback {

    private fun resetLoading() {
        // OkHttp runs this callback off the main thread, so setLoaded is posted to the UI thread.
        activity.runOnUiThread { activity.adapter.setLoaded() }
    }

    /**
     * A failed request re-arms paging and shows the internet error dialog, and beforeCount is
     * never compared.
     */
    override fun onFailure(call: Call, e: IOException) {
        resetLoading()
        e.printStackTrace()
        Timber.logMessage("TimberOut", "failed")
        activity.showInternetErrorDialog()
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody: ResponseBody? = response.body
        if (responseBody != null) {
            val res = responseBody.string()
            val gson: Gson = GsonBuilder().create()
            try {

                //check if the response is a html error page
                if (res.startsWith("<")) {
                    activity.config.showCustomDialogForServerError(activity)
                    resetLoading()
                } else {
                    val returnedValue: AbfallDataModel =
                        gson.fromJson(res, AbfallDataModel::class.java) ?: run { resetLoading(); return }
                    Timber.logMessage(
                        "TimberOut",
                        ": " + returnedValue.itemsEntity.size
                    )
                    activity.runOnUiThread {
                        for (i: Int in returnedValue.itemsEntity.indices) {
                            activity.abfallItems!!.add(returnedValue.itemsEntity.get(i))
                        }
                        activity.adapter!!.notifyDataSetChanged()
                        activity.adapter!!.setLoaded()
                        val afterCount = activity.abfallItems!!.size
                        Logger.getLogger(AbfallMainActivity::class.java.name).warning("afterCount" + afterCount)

                        //no more items
                        if (beforeCount == afterCount) {
                            if(!activity.noMoreItemsOnceSnack) {
                                activity.noMoreItemsSnackBar()
                            } else {
                                Timber.logMessage("snackbar", "already displayed")
                            }
                        } else {
                            activity.noMoreItemsOnceSnack = false

                            // The scroll view's own height is the visible area used to place the
                            // first new row.
                            val screenHeight = activity.scrollView.height

                            //wait for recycler to layout
                            activity.abfallRecyclerView?.post {
                                val view =
                                    activity.abfallRecyclerView?.layoutManager?.findViewByPosition(
                                        beforeCount
                                    )
                                if (view != null) {
                                    val relativeTop = view.top
                                    // With view.top 1200, recycler top 300, screenHeight 1000, row
                                    // height 100, actionBarSize 56 and additionalOffset 0, offset
                                    // is 656. That puts the row's bottom at 1600 - 656 = 944,
                                    // which is screenHeight minus the action bar.
                                    val offset = (
                                            relativeTop + (activity.abfallRecyclerView?.top
                                                ?: 0) - screenHeight + view.height + activity.actionBarSize + activity.additionalOffset
                                    )

                                    activity.scrollView.post {
                                        // A zero-velocity fling replaces any fling still running,
                                        // so smoothScrollTo starts from a still position.
                                        activity.scrollView.fling(0)
                                        activity.scrollView.smoothScrollTo(0, offset)
                                        Timber.logMessage(
                                            "scrollView",
                                            "slowScrollTo: $beforeCount"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                //json with no items is not thrown
                resetLoading()
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                // Parse failures restore the loaded state and show the internet error dialog,
                // while JSONException above only restores it and logs.
                resetLoading()
                e.printStackTrace()
                activity.showInternetErrorDialog()
            } catch (e: JsonSyntaxException) {
                resetLoading()
                e.printStackTrace()
                activity.showInternetErrorDialog()
            }

        }
    }
}
