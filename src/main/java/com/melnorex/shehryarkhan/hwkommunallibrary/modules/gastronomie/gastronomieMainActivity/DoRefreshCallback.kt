package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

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

/**
 * Handles the refresh response by appending the parsed items to the activity list and updating the
 * list UI on the main thread. The dispatch group is left on every path.
 */
internal class DoRefreshCallback (private val activity: GastronomieMainActivity, private val dispatchGroup: DispatchGroup) :
    Callback {
    override fun onResponse(call: Call, response: Response) {
        // The body is read once as a string. If the body is null, only the dispatch group is left.
        val body = response.body?.string()
        if (body == null) dispatchGroup.leave()
        body?.let { myResponse ->
            // cast response string into GastronomieDataModel
            val gson: Gson? = GsonBuilder().create()
            gson?.run {
                try {
                    // A body starting with "<" is markup, not JSON, so it is shown as a server
                    // error instead of being parsed.
                    if (myResponse.startsWith("<")){
                        activity.runOnUiThread { activity.swipeToRefreshLayout.isRefreshing = false }
                        activity.config.showCustomDialogForServerError(activity)
                        dispatchGroup.leave()
                    }else{
                        val gastronomieDataModel: GastronomieDataModel? = fromJson(myResponse, GastronomieDataModel::class.java)
                        // A null model, for example from an empty body, or a reply without the
                        // "items" key, which leaves the list null despite its type, skips the UI
                        // update; the dispatch group is still left.
                        if (gastronomieDataModel == null || Objects.isNull(gastronomieDataModel.itemsEntity)) return dispatchGroup.leave()
                        gastronomieDataModel?.let { gastronomieDataModel_non_nullable ->
                            activity.run {
                                runOnUiThread {
                                    val insertStart = gastronomieItems.size
                                    // Copy ArrayList entries into local variable. The append runs
                                    // on the UI thread, before the adapter is notified.
                                    for (i in 0 until gastronomieDataModel_non_nullable.itemsEntity.size){
                                        activity.gastronomieItems.add(gastronomieDataModel_non_nullable.itemsEntity[i])
                                    }
                                    // Inform the data set change to the adapter
                                    try {
                                        // The range starts at the old end of the list and spans
                                        // only the new entries.
                                        adapter.notifyItemRangeInserted(insertStart,gastronomieDataModel_non_nullable.itemsEntity.size)
                                        adapter.setLoaded()

                                    }catch (e: Exception){
                                        e.printStackTrace()
                                    }
                                    // when pull to refresh, stop refreshing indicator
                                    swipeToRefreshLayout.isRefreshing =
                                        false
                                    // Tell user that no more items have been found
                                    if (gastronomieDataModel_non_nullable.itemsEntity.isEmpty()){
                                        // An empty page disables pull to refresh and shows the
                                        // no-items text. A non-empty page enables it again.
                                        findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer).isEnabled = false
                                        // Tell the user that no more items can be fetched
                                        noItemsFetchedTextView.visibility = View.VISIBLE
                                    }else{
                                        findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer).isEnabled = true
                                        noItemsFetchedTextView.visibility = View.GONE
                                    }
                                    // The flag is set before leave(), so anything waiting on the
                                    // group sees it as true.
                                    itemsJsonFetchCompletionFlag = true

                                    //Notify to the dispatch group that the save is complete
                                    dispatchGroup.leave()
                                }
                            }


                        }
                    }


                }catch (e: JSONException) {
                    e.printStackTrace()
                    dispatchGroup.leave()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    activity.showInternetErrorDialog()
                    dispatchGroup.leave()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    activity.showInternetErrorDialog()
                    dispatchGroup.leave()
                }
            }
        }
    }

    /**
     * On a network failure no items are added; the dispatch group is still left.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut","failed")
        activity.runOnUiThread { activity.swipeToRefreshLayout.isRefreshing = false }
        activity.showInternetErrorDialog()
        dispatchGroup.leave()
    }
}
