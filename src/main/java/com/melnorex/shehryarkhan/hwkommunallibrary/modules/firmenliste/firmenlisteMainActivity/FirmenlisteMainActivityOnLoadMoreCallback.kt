/*
 * Handles the reply to a load-more request for the paged company list. Parsed items are appended
 * to the activity's list on the UI thread. The new list size is then compared with the beforeCount
 * passed in, which decides between a one-time no-more-items snackbar and an animated scroll to the
 * first new row. HTML error pages, missing items lists, parse errors and network failures all
 * reset the adapter with setLoaded() on the UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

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

class FirmenlisteMainActivityOnLoadMoreCallback(private val mainActivity: com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity, private val beforeCount: Int) : Callback {


    override fun onResponse(call: Call, response: Response) {

        val body = response.body
        if (body != null) {
            // An OkHttp body can be read only once, so its text is kept for both the HTML check
            // and the Gson parse.
            val mMessage = body.string()
            var gson: Gson? = null
            val builder = GsonBuilder()
            gson = builder.create()
            if (gson != null) {

                try {


                    // An HTML page instead of JSON means the server reported an error
                    if (mMessage.startsWith("<")) {
                        mainActivity.config.showCustomDialogForServerError(mainActivity)
                        mainActivity.runOnUiThread { mainActivity.adapter.setLoaded() }

                    } else {


                        val firmenDataModel = gson.fromJson(mMessage, FirmenDataModel::class.java)
                        // A reply without the "items" key, which leaves the list null despite its
                        // type, goes to the else branch like a null model.
                        if (firmenDataModel != null && !Objects.isNull(firmenDataModel.itemsEntity)) {

                            Timber.logMessage("TimberOut", ": " + firmenDataModel.itemsEntity.size)

                            mainActivity.runOnUiThread {
                                // Items are appended in reply order. The adapter is then told the
                                // whole data set changed, so every row is rebound, not just the
                                // new range.
                                for (i in firmenDataModel.itemsEntity.indices) {
                                    mainActivity.firmenItems.add(firmenDataModel.itemsEntity.get(i))
                                }

                                try {
                                    mainActivity.adapter.notifyDataSetChanged()
                                    mainActivity.adapter.setLoaded()
                                } catch (e: Exception) {
                                    // Adapter errors are only printed, so the count check and
                                    // scroll below still run; setLoaded is skipped if
                                    // notifyDataSetChanged throws.
                                    e.printStackTrace()
                                }

                                // Example: with beforeCount 20 and 10 new items this is 30. An
                                // empty page leaves it at 20, which takes the no-more-items
                                // branch.
                                val afterCount = mainActivity.firmenItems.size
                                Logger.getLogger(javaClass.name).warning("afterCount" + afterCount)

                                if (beforeCount == afterCount) {
                                    // Nothing new was loaded; show the hint only once
                                    if (!mainActivity.noMoreItemsOnceSnack) {
                                        // The flag stays set until a page brings items, since the
                                        // else branch clears it, so a run of empty pages shows one
                                        // snackbar.
                                        mainActivity.noMoreItemsOnceSnack = true
                                        mainActivity.noMoreItemsSnackBar()
                                    } else {
                                        Timber.logMessage("snackbar", "already displayed")
                                    }
                                } else {
                                    mainActivity.noMoreItemsOnceSnack = false
                                    // Read here, outside the posted blocks, so the offset uses the
                                    // scroll view's height at this moment.
                                    val scrollViewHeight = mainActivity.scrollView.height
                                    // Posted so the lookup runs after the recycler lays out the
                                    // new rows. findViewByPosition returns null for a position
                                    // with no laid-out view, and then no scroll happens.
                                    mainActivity.firmenRecyclerView.post {
                                        val firstNewItemView: View? = mainActivity.firmenRecyclerView.layoutManager?.findViewByPosition(beforeCount)
                                        if (firstNewItemView != null) {
                                            // Scroll so that the first newly loaded item becomes visible
                                            val offset = firstNewItemView.top + mainActivity.firmenRecyclerView.top - scrollViewHeight + firstNewItemView.height + mainActivity.actionBarSize + mainActivity.additionalOffset
                                            // Example: item top 800, recycler top 200, viewport
                                            // height 900, item height 120, action bar 56 and extra
                                            // offset 0 give 800+200-900+120+56 = 276, the value
                                            // passed to slowScrollTo.
                                            mainActivity.scrollView.post {
                                                slowScrollToPosition(beforeCount, mainActivity, offset)
                                            }
                                        }
                                    }
                                }
                            }


                        } else {
                            // With no model or no items list, only the loading state is reset and
                            // the list stays unchanged.
                            mainActivity.runOnUiThread { mainActivity.adapter.setLoaded() }
                        }


                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    // Gson parse failures land here or in the next handler. Both reset the loading
                    // state on the UI thread and show the connection-error dialog.
                    e.printStackTrace()
                    mainActivity.runOnUiThread { mainActivity.adapter.setLoaded() }

                    mainActivity.showInternetErrorDialog()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    mainActivity.runOnUiThread { mainActivity.adapter.setLoaded() }

                    mainActivity.showInternetErrorDialog()
                }
            }

        }
    }

    /**
     * OkHttp calls this on a background thread when the request fails, so setLoaded is posted to
     * the UI thread before the error dialog is shown.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut", "failed")
        mainActivity.runOnUiThread { mainActivity.adapter.setLoaded() }
        mainActivity.showInternetErrorDialog()
    }

    companion object {


        /**
         * Logs the target position, which is used for nothing else, and passes the computed offset
         * to the activity's slowScrollTo for its scroll view.
         */
        private fun slowScrollToPosition(i: Int, activity: com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity, offset: Int) {
            Timber.logMessage("scrollView", "slowScrollTo: $i")

            activity.slowScrollTo(activity.scrollView, offset, 300L)
        }
    }
}
