/*
 * Handles the reply to a request for the next page of the process list. It parses the JSON body
 * with Gson and turns each item into a header row, followed by one child row per form. The rows
 * are appended to the activity's shared list on the UI thread. beforeCount is compared with the
 * list size after appending: an unchanged size shows a "no more items" toast once, and growth
 * scrolls to the first new row. Both network failures and the error branches call
 * adapter.setLoaded(), as the success branch does.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities

import android.os.Handler
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model.ProcessBavariaDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model.ProcessBavariaObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.smoothSnapToPosition
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

/**
 * beforeCount is the list size captured before this request, and it doubles as the index of the
 * first appended row. For example, with beforeCount 10 and a reply of two headers with three forms
 * each, 8 rows are added, afterCount is 18, and the view snaps to position 10.
 */
class ProcessBavariaLoadMoreCallback(val activity:ProcessBavariaMainActivity, val beforeCount:Int) :Callback {
    /**
     * OkHttp calls this off the main thread, so rows are collected here but adding them to the
     * list and all adapter and view work is posted with runOnUiThread.
     */
    override fun onResponse(call: Call, response: Response) {
        response.body?.let { body ->
            val value = body.string()
            value?.let { valueJson ->
                GsonBuilder().create()?.let { gsonBuild ->
                    try {

                        // A body starting with "<" is treated as a server error page rather than
                        // JSON, so Gson never sees it.
                        if (valueJson.startsWith("<")) {
                            activity.config.showCustomDialogForServerError(activity)
                            activity.runOnUiThread { activity.adapter.setLoaded() }
                        } else {
                            /* reading json data here in gson  */
                            val gsonData: ProcessBavariaDataModel? = gsonBuild.fromJson(
                                valueJson, ProcessBavariaDataModel::class.java
                            )
                            // When Gson yields null, nothing is appended, no toast is shown and
                            // setLoaded is not called.
                            gsonData?.let {
                                val regionalJs = it.js
                                val regionalCss = it.css
                                // Rows are gathered in this local list so that the activity's list
                                // is only changed inside runOnUiThread.
                                val newRows = ArrayList<ProcessBavariaObjectModel>()

                                /* extracting json data from gson model class into the list for the custom card view */
                                for (index in 0 until it.itemsEntity.size) {

                                    // A header row fills only the title and passes empty strings
                                    // and false for the fields that child rows use.
                                    newRows.add(
                                        ProcessBavariaObjectModel(
                                            it.itemsEntity[index].bezeichnung, "", "", false, "", activity.TYPE_TOP_HEADER
                                        )
                                    )

                                    /* headers without forms only get logged */
                                    if (it.itemsEntity[index].formulareEntity.size == 0) {
                                        // An item without forms still gets its header row added
                                        // above, so it shows with no children.
                                        Timber.logMessage(
                                            "onLZero8ie", "caled"
                                        )
                                    } else {

                                        /* initializing values from gson and storing them as child items in the list */
                                        for (index_Token in it.itemsEntity[index].formulareEntity) {

                                            // Every child in this reply is wrapped with the same
                                            // js and css taken from the top level of the reply.
                                            val processHtmlContent = activity.config.prepareHTMLContent(
                                                regionalJs, regionalCss, index_Token.beschreibung
                                            )

                                            // The child row's view type is TYPE_CHILD, while the
                                            // header rows added above use TYPE_TOP_HEADER.
                                            newRows.add(
                                                ProcessBavariaObjectModel(
                                                    index_Token.bezeichnung, processHtmlContent, index_Token.regionaleErgaenzungTitle, index_Token.regionaleErgaenzungBool, index_Token.url, activity.TYPE_CHILD
                                                )
                                            )

                                            Timber.logMessage(
                                                "renObject8i", index_Token.bezeichnung.toString()
                                            )

                                        }

                                    }

                                    Timber.logMessage(
                                        "loadMore8i", it.itemsEntity[index].toString()
                                    )

                                }

                                // The order matters: rows are appended, then the adapter is
                                // notified, then setLoaded is called, and only then is afterCount
                                // read.
                                activity.runOnUiThread {

                                    activity.processBavariaBlockObjectModel.addAll(newRows)
                                    activity.adapter.notifyDataSetChanged()
                                    activity.adapter.setLoaded()

                                    val afterCount = activity.processBavariaBlockObjectModel.size
                                    Timber.logMessage(
                                        "bafterrrd", "afterCount" + afterCount.toString()
                                    )
                                    // The counts match only when the reply has no items at all,
                                    // because every item adds at least its header row.
                                    if(beforeCount == afterCount){
                                        /* toast will pop up only once if model array count is the same */
                                        if(activity.noMoreItemsOnceSnack == false){
                                            // This flag is shared across callbacks, so repeated
                                            // empty pages show the toast just once until a page
                                            // adds rows again.
                                            activity.noMoreItemsOnceSnack = true
                                            Toast.makeText(
                                                activity,
                                                activity.mainConfig.noMoreItemText.toString(), Toast.LENGTH_LONG
                                            ).show()
                                        }else{
                                            Timber.logMessage("snackbar", "already displayed")
                                        }
                                    }else{
                                        /* resetting the one-time flag because new items were added */
                                        activity.noMoreItemsOnceSnack = false
                                        // Handler() takes the main looper here because it runs
                                        // inside runOnUiThread. The snap waits 300 ms after
                                        // notifyDataSetChanged before scrolling.
                                        Handler().postDelayed({
                                            activity.findViewById<RecyclerView>(R.id.processBavariaRecyclerView).smoothSnapToPosition(
                                                activity.findViewById(R.id.processBavariaRecyclerView),
                                                activity,
                                                beforeCount
                                            )
                                        }, 300)
                                    }
                                }
                            }
                        }

                    } catch (e: JSONException) {
                        // A JSONException clears the loading state and is only logged, with no
                        // dialog.
                        activity.runOnUiThread { activity.adapter.setLoaded() }
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        activity.runOnUiThread { activity.adapter.setLoaded() }
                        // IllegalStateException and JsonSyntaxException (below), unlike
                        // JSONException, also show the internet error dialog.
                        activity.showInternetErrorDialog()
                        e.printStackTrace()
                    }catch(e:JsonSyntaxException){
                        activity.runOnUiThread { activity.adapter.setLoaded() }
                        activity.showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * OkHttp calls this when the request itself fails, so no body is read here.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage(
            "TimberOut", "failed"
        )
        // setLoaded is posted to the UI thread before the dialog is built, so the list's loading
        // state is cleared whether or not the dialog can show.
        activity.runOnUiThread { activity.adapter.setLoaded() }
        val generalDialogFragment = GeneralDialogFragment.newInstance(
            activity.mainConfig.alertInternetBrokenServicesTitle,
            activity.mainConfig.alertInternetBrokenServicesMessage,
            activity.mainConfig.internetBrokenServicesActionTitleOne,
            activity.mainConfig.internetBrokenServicesActionTitleTwo
        )
        try {
            // Any exception from show() is caught and logged, so a dialog that cannot be shown
            // does not end the callback with an error.
            generalDialogFragment.show(activity.supportFragmentManager, "dialog")
        }catch (exception:Exception){
            exception.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
    }
}
