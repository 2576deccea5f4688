/*
 * Handles the reply to a company-list refresh on OkHttp's callback thread. It reads the body,
 * turns away HTML error pages, parses the JSON with Gson into FirmenDataModel and hands all UI
 * work to runOnUiThread. Each branch shown ends with exactly one dispatchGroup.leave(). When items
 * arrive, that call runs on the UI thread after the list, adapter, empty-state view and completion
 * flag are updated, so waiters on the group resume only then. The success, HTML and
 * network-failure paths stop the swipe-to-refresh spinner, and errors go to the activity's
 * dialogs.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import java.io.IOException
import java.util.Objects
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

class FirmenlisteMainActivityDoRefreshCallback(private val mainActivity: com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity, private val dispatchGroup: DispatchGroup) : Callback {

    override fun onResponse(call: Call, response: Response) {

        val body = response.body
        if (body != null) {
            // An OkHttp body can be read only once, so its text is kept in mMessage for both the
            // HTML check and the parse.
            val mMessage = body.string()


            var gson: Gson? = null
            val builder = GsonBuilder()
            gson = builder.create()
            if (gson != null) {

                try {


                    // An HTML page instead of JSON means the server reported an error
                    if (mMessage.startsWith("<")) {
                        mainActivity.runOnUiThread { mainActivity.swipeToRefreshLayout.isRefreshing = false }
                        mainActivity.config.showCustomDialogForServerError(mainActivity)
                        dispatchGroup.leave()

                    } else {


                        val firmenDataModel = gson.fromJson(mMessage, FirmenDataModel::class.java)
                        // A reply without the "items" key, which leaves the list null despite its
                        // type, goes to the else branch like a null model.
                        if (firmenDataModel != null && !Objects.isNull(firmenDataModel.itemsEntity)) {

                            mainActivity.runOnUiThread {
                                // Example: with 20 rows present and 10 arriving, insertStart is 20
                                // and the adapter is told of 10 rows starting at position 20.
                                val insertStart = mainActivity.firmenItems.size
                                // Items are appended on the UI thread, before the adapter is
                                // notified.
                                for (i in firmenDataModel.itemsEntity.indices) {
                                    mainActivity.firmenItems.add(firmenDataModel.itemsEntity.get(i))
                                }
                                try {
                                    // The range starts at the old end of the list and spans
                                    // only the new entries.
                                    mainActivity.adapter.notifyItemRangeInserted(insertStart, firmenDataModel.itemsEntity.size)
                                    mainActivity.adapter.setLoaded()
                                } catch (e: Exception) {
                                    // Adapter errors are only printed, so the spinner reset, the
                                    // empty-state handling and leave() below still run.
                                    e.printStackTrace()
                                }


                                mainActivity.swipeToRefreshLayout.isRefreshing = false
                                // An empty page disables pull-to-refresh on firmen_swipeContainer
                                // and shows the no-items text. A non-empty page turns the gesture
                                // back on and hides the text.
                                if (firmenDataModel.itemsEntity.isEmpty()) {
                                    mainActivity.findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer).isEnabled = false
                                    mainActivity.noItemsFetchedTextView.visibility = View.VISIBLE
                                } else {
                                    mainActivity.findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer).isEnabled = true

                                    mainActivity.noItemsFetchedTextView.visibility = View.GONE
                                }

                                // Set before leave() so that code released by the group sees the
                                // fetch as complete.
                                mainActivity.itemsJsonFetchCompletionFlag = true
                                dispatchGroup.leave()
                            }

                        } else {
                            // A null model or a missing items list leaves the group without
                            // changing the list or the UI.
                            dispatchGroup.leave()
                        }


                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    dispatchGroup.leave()
                } catch (e: IllegalStateException) {
                    // Gson parse failures land in this handler or the next one; both show the
                    // connection-error dialog and still leave the group.
                    e.printStackTrace()

                    mainActivity.showInternetErrorDialog()
                    dispatchGroup.leave()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()

                    mainActivity.showInternetErrorDialog()
                    dispatchGroup.leave()
                }
            }

        } else {
            // With no body there is nothing to parse, and the group is still left so its waiters
            // are not blocked.
            dispatchGroup.leave()
        }
    }

    /**
     * OkHttp calls this on a background thread when the request cannot complete, so the spinner is
     * stopped through runOnUiThread before the error dialog is shown and the group is left.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut", "failed")
        mainActivity.runOnUiThread { mainActivity.swipeToRefreshLayout.isRefreshing = false }
        mainActivity.showInternetErrorDialog()
        dispatchGroup.leave()
    }
}
