package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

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
 * beforeCount is the list size before this request. It detects an empty page and is the adapter
 * position of the first new item.
 */
internal class OnLoadMoreCallback (private val activity: GastronomieMainActivity, private val beforeCount: Int) :
    Callback {
    override fun onResponse(call: Call, response: Response) {
        response.body?.string()?.let { myResponse ->
            // cast response string into GastronomieDataModel
            val gson: Gson? = GsonBuilder().create()
            gson?.run {
                try {
                    if (myResponse.startsWith("<")){
                        // Markup instead of JSON is treated as a server error.
                        activity.config.showCustomDialogForServerError(activity)
                        activity.runOnUiThread { activity.adapter.setLoaded() }
                    }else{
                        val gastronomieDataModel: GastronomieDataModel? = fromJson(myResponse, GastronomieDataModel::class.java)
                        // A null model, or a reply without the "items" key, which leaves the list
                        // null despite its type, only resets the loading flag.
                        if (gastronomieDataModel == null || Objects.isNull(gastronomieDataModel.itemsEntity)) return activity.runOnUiThread { activity.adapter.setLoaded() }
                        gastronomieDataModel?.let { gastronomieDataModel_non_nullable ->
                            Timber.logMessage("TimberOut", ": ${gastronomieDataModel_non_nullable.itemsEntity.size}")
                            activity.run {
                                runOnUiThread {
                                    // Copy ArrayList entries into local variable. Items are
                                    // appended on the UI thread, before afterCount is read.
                                    for (i in 0 until gastronomieDataModel_non_nullable.itemsEntity.size){
                                        activity.gastronomieItems.add(gastronomieDataModel_non_nullable.itemsEntity[i])
                                    }
                                    try {
                                        // The whole list is refreshed here, not an inserted range.
                                        activity.adapter.notifyDataSetChanged()
                                        // All data is loaded
                                        adapter.setLoaded()
                                    }catch (e: Exception){
                                        e.printStackTrace()
                                    }
                                    // get list item count after inserting new items
                                    val afterCount = gastronomieItems.size
                                    val logger: Logger = Logger.getLogger(this@OnLoadMoreCallback.javaClass.name)
                                    logger.warning("afterCount$afterCount")
                                    // check if there was no new item added
                                    if (beforeCount == afterCount){
                                        // Only show snackBar once
                                        if (!activity.noMoreItemsOnceSnack){
                                            // The snackbar shows once per run of empty pages. The
                                            // flag is cleared as soon as a page adds items.
                                            activity.noMoreItemsOnceSnack=true
                                            noMoreItemsSnackBar()
                                        }else{
                                            Timber.logMessage("snackbar","already displayed")
                                        }
                                    }else{
                                        // Set variable to allow another snackBar call
                                        activity.noMoreItemsOnceSnack = false
                                        // Get height of scroll view before inserting item
                                        val scrollViewHeight = scrollView.height
                                        // post() is required to wait until the layout is redrawn with the inserted item
                                        gastronomieRecyclerView.post {
                                            // Get the first position of the new item
                                            // Using post, calculate the y coordinate of the position
                                            val firstInsertedViewHolder
                                                    = gastronomieRecyclerView.layoutManager?.findViewByPosition(beforeCount)
                                            // findViewByPosition returns null if the new item is
                                            // not laid out yet, and then no scroll happens.
                                            firstInsertedViewHolder?.let {
                                                // Get the y coordinate of the item
                                                val positionOfNewRecyclerViewItem
                                                        = it.top + gastronomieRecyclerView.top
                                                // calculate the number of pixels up to which the scroll view can scroll down
                                                val scrollViewYScrollLimit
                                                        = positionOfNewRecyclerViewItem - scrollViewHeight + it.height + actionBarSize + additionalOffset
                                                // Example: item top 1200 plus list top 200 gives
                                                // 1400. With a scroll view height of 1000, item
                                                // height 150, actionBarSize 56 and additionalOffset
                                                // 0, the limit is 1400 - 1000 + 150 + 56 = 606.
                                                scrollView.post {
                                                    slowScrollToPosition(beforeCount,activity,scrollViewYScrollLimit)
                                                }
                                            }

                                        }
                                    }


                                }
                            }


                        }
                    }



                }catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    activity.runOnUiThread { activity.adapter.setLoaded() }
                    activity.showInternetErrorDialog()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    activity.runOnUiThread { activity.adapter.setLoaded() }
                    activity.showInternetErrorDialog()
                }
            }
        }
    }

    /**
     * position is only logged. The scroll target is limit, and 300L is passed to slowScrollTo.
     */
    private fun slowScrollToPosition(
        position: Int,
        activity: GastronomieMainActivity,
        limit: Int
    ) {
        Timber.logMessage("scrollView", "slowScrollTo: $position")
        activity.slowScrollTo(activity.scrollView, limit, 300L)
    }

    /**
     * On a network failure the list, the snackbar flag and the scroll position stay unchanged;
     * the adapter may load again.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut","failed")
        activity.runOnUiThread { activity.adapter.setLoaded() }
        activity.showInternetErrorDialog()
    }
}
