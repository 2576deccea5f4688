/*
 * Fetches one news item or one calendar event from a URL and passes it to a ResultHandler. Both
 * public methods hand the generic fetch a lambda that parses the body with Gson into a wrapper
 * model and takes its singleItem. fetch sends the request asynchronously on the shared client and
 * maps a transport error, a bad response or an unusable body to onFailure, and a parsed item to
 * onSuccess.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarSinglePushItemDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsSinglePushItemDataModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Push messaging service of the app. A push names a news item or an event by its url
 * (extras module_name / item_url); these fetch that single item ({"singleItem": ..., "status": ...}).
 * The handler is called on an OkHttp worker thread.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * One client for every fetch of this service instance, so the calls share its connection pool
     * and dispatcher threads.
     */
    private val client = OkHttpClient()

    fun fetchJsonSingleNews(url: String, handler: DatabaseService.ResultHandler<NewsItems>) {
        // Gson returns null for an empty body, and singleItem is null when the JSON lacks it;
        // either null ends in onFailure.
        fetch(url, handler) { GsonBuilder().create().fromJson(it, NewsSinglePushItemDataModel::class.java)?.singleItem }
    }

    fun fetchJsonSingleVeranstaltung(url: String, handler: DatabaseService.ResultHandler<CalendarItems>) {
        fetch(url, handler) { GsonBuilder().create().fromJson(it, CalendarSinglePushItemDataModel::class.java)?.singleItem }
    }

    /**
     * parse returns the item or null. A null result or a JsonSyntaxException both end in
     * onFailure, with the HTTP code as title and "noItem" as message.
     */
    private fun <T> fetch(url: String, handler: DatabaseService.ResultHandler<T>, parse: (String) -> T?) {
        // A new MainConfig supplies the app version header for each request.
        val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()
        client.newCall(request).enqueue(object : Callback {
            // Connection errors, timeouts and cancels arrive here with no response; the handler
            // gets the exception text and "failed".
            override fun onFailure(call: Call, e: IOException) {
                handler.onFailure(e.toString(), "failed")
            }

            override fun onResponse(call: Call, response: Response) {
                // A response body can be read only once, so it is kept as a string; it is null
                // when the response has no body.
                val body = response.body?.string()
                val item = try {
                    // A body starting with "<" is not JSON and is never parsed. For example, a 200
                    // whose body begins "<html>" gives item null and then onFailure("200",
                    // "noItem").
                    if (response.isSuccessful && body != null && !body.startsWith("<")) parse(body) else null
                } catch (e: JsonSyntaxException) {
                    // Malformed JSON takes the same no-item path instead of escaping the callback.
                    null
                }
                // A 404 gives onFailure("404", "noItem"), and so does a 200 whose JSON has no
                // singleItem, with "200" as the title.
                if (item != null) handler.onSuccess(item) else handler.onFailure("${response.code}", "noItem")
            }
        })
    }
}
