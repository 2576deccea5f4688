/*
 * Fetches an image by HTTP GET with a 7-second connect and 5-second read timeout, decodes it and
 * stores both the bitmap and its PNG bytes on the activity, all when invoked as a no-argument
 * function.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/* Loads the image for the profile picture and passes it back to the activity*/
internal class BitmapProfileImageForContactAdd(
    private val profileImageUrl: String,
    private val activity: EmployeesBavariaDetailsMainActivity
) : () -> Unit {

    override fun invoke() {
        loadProfileImage()
    }

    /**
     * The URL is built and opened before the try, so a malformed address throws out of this method
     * instead of being swallowed by the IOException branch.
     */
    private fun loadProfileImage() {

        val url = URL(profileImageUrl)
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.readTimeout = 5000
            conn.connectTimeout = 7000
            conn.requestMethod = "GET"
            conn.doInput = true
            conn.connect()
            // decodeStream yields null for data it cannot decode; the early return leaves both
            // activity fields untouched, and the finally block still disconnects.
            val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) } ?: return
            activity.profileImageBitmap = bitmap
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            activity.byteArray = stream.toByteArray()
        } catch (e: IOException) {
            // Network or read failures end the load quietly with the activity fields left
            // unchanged.
            return
        } finally {
            conn.disconnect()
        }

    }


}
