/*
 * Handles the reply to a request for more rows in the form list. On network failure it releases
 * the adapter's loading state and shows a dialog with texts from mainConfig. On success it parses
 * the JSON into FormulaBavariaDataModel and turns each item into a header row followed by one
 * child row per form. It then appends these rows to activity.formulaBlockObjectModel on the UI
 * thread. The failure, server-error, parse-error and success paths each call adapter.setLoaded(),
 * so the adapter can start another load.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities

import android.os.Handler
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model.FormulaBavariaDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model.FormulaBavariaObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model.FormulareBavariaEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.smoothSnapToPosition
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

/**
 * beforeCount is meant to be the size of activity.formulaBlockObjectModel when the request
 * started. It is later compared with the new size and used as the scroll target.
 */
class FormulaBavariaLoadMoreCallback(val activity: FormulaBavariaMainActivity, val beforeCount: Int) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Timber.logMessage("TimberOut", "failed")
        // OkHttp runs this callback off the main thread, so the adapter is touched only inside
        // runOnUiThread.
        activity.runOnUiThread { activity.adapter.setLoaded() }
        val dialog = GeneralDialogFragment.newInstance(activity.mainConfig.alertInternetBrokenServicesTitle,
            activity.mainConfig.alertInternetBrokenServicesMessage, activity.mainConfig.internetBrokenServicesActionTitleOne, activity.mainConfig.internetBrokenServicesActionTitleTwo)
        try {
            dialog.show(activity.supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val data = response.body?.string() ?: return
        val gson = GsonBuilder().create()

        try {
            // A body starting with "<" is treated as a server error page rather than JSON. No
            // parsing is tried, and the list stays as it was.
            if(data.startsWith("<")) {
                activity.config.showCustomDialogForServerError(activity)
                activity.runOnUiThread { activity.adapter.setLoaded() }
            }

            else {
                // If Gson yields null, for example for an empty body, the adapter is released and
                // the method returns without adding rows.
                val citizenServiceBavaria: FormulaBavariaDataModel = gson.fromJson(data, FormulaBavariaDataModel::class.java)
                    ?: run { activity.runOnUiThread { activity.adapter.setLoaded() }; return }

                val js = citizenServiceBavaria.js
                val newRows = ArrayList<FormulaBavariaObjectModel>()
                val css = citizenServiceBavaria.css
                // Rows are built in response order. For example, two items with 3 and 0 forms give
                // 1 + 3 + 1 = 5 rows: header, three children, header.
                for (i in citizenServiceBavaria.itemsEntity.indices)/*for items*/ {
                    // A header row carries only the item's bezeichnung; its other text fields are
                    // empty and its flags are false.
                    newRows.add(FormulaBavariaObjectModel(citizenServiceBavaria.itemsEntity[i].bezeichnung, "", "", "",
                        false, "", false, "", activity.TYPE_TOP_HEADER))
                    if (citizenServiceBavaria.itemsEntity[i].formulareEntity.size == 0)
                        Timber.logMessage("onLZero8ie", "caled")
                    else {
                        val formulare: List<FormulareBavariaEntity> = citizenServiceBavaria.itemsEntity[i].formulareEntity
                        for (j in formulare.indices) {
                            // Each child's HTML content combines the response-wide js and css with
                            // that form's langbeschreibung and schriftformErfordernis.
                            val contentValid = activity.config.prepareTwoHTMLContent(js, css, formulare[j].langbeschreibung,
                                formulare[j].schriftformErfordernis)
                            newRows.add(
                                FormulaBavariaObjectModel(
                                    formulare[j].bezeichnung, contentValid, formulare[j].langbeschreibung, formulare
                                        .get(j).schriftformErfordernis,
                                    formulare[j].vorausfuellbar,
                                    formulare[j].regionaleErgaenzungTitle,
                                    formulare[j].regionaleErgaenzungBool,
                                    formulare[j].url,
                                    activity.TYPE_CHILD
                                )
                            )
                            Timber.logMessage("renObject8i", formulare[j].bezeichnung.toString())
                        }
                    }
                    Timber.logMessage("loadMore8i", citizenServiceBavaria.itemsEntity[i].toString())
                }

                // The rows are built on the callback thread, but the list is changed and the
                // adapter notified only here, on the UI thread.
                activity.runOnUiThread {

                    activity.formulaBlockObjectModel.addAll(newRows)
                    activity.adapter.notifyDataSetChanged()
                    activity.adapter.setLoaded()

                    val afterCount = activity.formulaBlockObjectModel.size
                    Timber.logMessage("bafterrrd", "afterCount" + afterCount)

                    // Equal counts mean this response added no rows. noMoreItemsOnceSnack limits
                    // the toast to once, until a later load adds rows and clears the flag.
                    if (beforeCount == afterCount) {
                        if (!(activity.noMoreItemsOnceSnack)) {
                            activity.noMoreItemsOnceSnack = true
                            Toast.makeText(activity, activity.mainConfig.noMoreItemText.toString(), Toast.LENGTH_LONG).show()
                        } else Timber.logMessage("snackbar", "already displayed")
                    } else {
                        activity.noMoreItemsOnceSnack = false
                        // Scroll to the first newly added item after a short delay
                        Handler().postDelayed({
                            // beforeCount is the index of the first appended row. For example,
                            // with 20 rows before and 5 added, the list snaps to position 20.
                            activity.findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView).smoothSnapToPosition(activity
                                .findViewById<RecyclerView>(R.id.formulaBavariaRecyclerView), activity, beforeCount
                            )
                        }, 300)
                    }
                }
            }
        } catch (e: JSONException) {
            activity.runOnUiThread { activity.adapter.setLoaded() }
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            // A JSON shape that does not match the model and malformed JSON both show the error
            // dialog. A JSONException is logged without a dialog.
            activity.runOnUiThread { activity.adapter.setLoaded() }
            activity.showInternetErrorDialog()
            e.printStackTrace()
        } catch (e: JsonSyntaxException) {
            activity.runOnUiThread { activity.adapter.setLoaded() }
            activity.showInternetErrorDialog()
            e.printStackTrace()
        }
    }

}
