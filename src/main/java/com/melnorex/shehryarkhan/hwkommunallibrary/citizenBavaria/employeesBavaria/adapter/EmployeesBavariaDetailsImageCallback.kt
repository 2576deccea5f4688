/*
 * Logs a successful Picasso load and, on failure, loads the same URL again into the same ImageView
 * with the default profile drawable as its error image. If that second load also fails, the
 * failure is only logged.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.adapter

import android.widget.ImageView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class EmployeesBavariaDetailsImageCallback(private val profileImageUrl: String, private val profileImageView:ImageView): Callback{

    override fun onSuccess() {
        Timber.logMessage("ContactImageLoaded", "PicassoLoaded")
    }

    override fun onError(e: Exception) {
        // The retry's inner callback does nothing on success, so only the first success writes a
        // log line.
        Picasso.get().load(profileImageUrl).error(R.drawable.ic_profile_default)
            .into(profileImageView, object : Callback {
                override fun onSuccess() {}

                override fun onError(e: Exception) {
                    Timber.logMessage("TimberOut", "Picasso Could not fetch image")
                }
            })
    }
}
