/*
 * Handles the HTTP reply for one further page of the formula list and appends the result to the
 * activity's row list. onResponse runs on the OkHttp callback thread: it reads the body, rejects
 * markup replies and parses the JSON into FormulaDataModel with Gson. It then moves to the UI
 * thread to flatten each group into one header row followed by its child rows. The early returns
 * and the normal path both call setLoaded, which lets the adapter's scroll trigger request the
 * next page. beforeCount decides afterwards whether to report that nothing more came or to snap
 * the list to the first new row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.activities

import android.os.Handler
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.smoothSnapToPosition
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.model.FormulaDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.model.FormulaObjectModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

/**
 * beforeCount should be the row count taken before the request, because it serves both as the
 * "nothing added" baseline and as the scroll target.
 */
class LoadMoreCallback(private val activity: FormulaMainActivity, private val beforeCount: Int) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val gson = GsonBuilder().create()
        var jsonString: String? = null
        if (gson != null) {
            response.body?.let {
                // An OkHttp body can be read only once, so its text is kept in jsonString for both
                // the markup check and the parse.
                jsonString = it.string()
                try {
                    // A reply starting with "<" is treated as markup rather than JSON, so the
                    // server error dialog is shown and the loading flag is cleared without
                    // parsing.
                    if (jsonString?.startsWith("<") == true) {
                        activity.config.showCustomDialogForServerError(activity)
                        activity.runOnUiThread { activity.adapter.setLoaded() }
                        return
                    }
                    // If there is no text, or Gson returns null (as it does for empty input), the
                    // loading flag is cleared and nothing is added; the return inside the inline
                    // run leaves onResponse.
                    val output = jsonString?.let {
                        gson.fromJson(it, FormulaDataModel::class.java)
                    } ?: run {
                        activity.runOnUiThread { activity.adapter.setLoaded() }
                        return
                    }
                    val loadMoreitemCount = output.itemsEntity?.size ?: 0
                    // All list changes and adapter calls are posted to the UI thread, so
                    // exceptions thrown inside this block happen there, outside the try below.
                    activity.runOnUiThread {
                    for (i in 0 until loadMoreitemCount) {
                        val titleHeader =
                            output.itemsEntity[i].bezeichnung
                        // Each group adds one header row with an empty url, then one TYPE_CHILD
                        // row per entry. For example, groups with 3 and 0 entries add 1+3+1 = 5
                        // rows.
                        activity.formulaBlockObjectModel.add(FormulaObjectModel(titleHeader, "", activity.TYPE_TOP_HEADER))
                        val childItem =
                            output.itemsEntity[i].formulareEntity?.size ?: 0
                        if (childItem == 0) {
                            Timber.logMessage("onLZero8ie", "caled")
                        } else {
                            // This loop's i names an entry and hides the group index only inside
                            // the loop, so the log after the loop sees the group index again.
                            for (i in output.itemsEntity[i].formulareEntity) {
                                activity.formulaBlockObjectModel.add(
                                    FormulaObjectModel(
                                        i.bezeichnung,
                                        i.url,
                                        activity.TYPE_CHILD
                                    )
                                )
                                Timber.logMessage("renObject8i", "${i.bezeichnung}")
                            }
                        }
                        Timber.logMessage("loadMore8i", "${output.itemsEntity[i]}")
                    }
                        activity.adapter.notifyDataSetChanged()
                        // Clearing isLoading here lets the adapter's scroll listener request the
                        // next page again.
                        activity.adapter.setLoaded()
                        val afterCount = activity.formulaBlockObjectModel.size
                        Timber.logMessage("bafterrrd", "afterCount" + afterCount)
                        // Equal counts mean the page added no rows. With beforeCount 10, an
                        // afterCount of 10 shows the no-more-items toast, while an afterCount of
                        // 15 snaps to position 10, the first new row.
                        if (beforeCount == afterCount) {
                            // noMoreItemsOnceSnack limits the toast to once per run of empty
                            // pages, and it is reset whenever a page adds rows.
                            if (activity.noMoreItemsOnceSnack == false) {
                                activity.noMoreItemsOnceSnack = true
                                Toast.makeText(
                                    activity,
                                    "${activity.mainConfig.noMoreItemText}",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            } else {
                                Timber.logMessage("snackbar", "already displayed")
                            }
                        } else {
                            activity.noMoreItemsOnceSnack = false
                            // Handler() binds to the looper of the thread it is created on, which
                            // is the main thread here. The 300 ms delay gives the list time to lay
                            // out the new rows before snapping toward beforeCount.
                            Handler().postDelayed({
                                val recyclerView =
                                    activity.findViewById<RecyclerView>(R.id.formulaRecyclerView)
                                val itemCount =
                                    activity.findViewById<RecyclerView>(R.id.formulaRecyclerView)
                                recyclerView.smoothSnapToPosition(
                                    itemCount,
                                    activity,
                                    beforeCount
                                )
                            }, 300)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    activity.showInternetErrorDialog()
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    activity.showInternetErrorDialog()
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Network failures clear the adapter's isLoading flag through setLoaded, so a later scroll can
     * request the page again.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        activity.runOnUiThread { activity.adapter.setLoaded() }
        Timber.logMessage("TimberOut", "failed")
        // The dialog texts come from mainConfig, and show may throw (for example once the
        // activity's state has been saved), so the call is wrapped and the error is logged.
        val fragment = GeneralDialogFragment.newInstance(
            activity.mainConfig.alertInternetBrokenServicesTitle,
            activity.mainConfig.alertInternetBrokenServicesMessage,
            activity.mainConfig.internetBrokenServicesActionTitleOne,
            activity.mainConfig.internetBrokenServicesActionTitleTwo
        )
        try {
            fragment.show(activity.supportFragmentManager, "dialog")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
    }
}
