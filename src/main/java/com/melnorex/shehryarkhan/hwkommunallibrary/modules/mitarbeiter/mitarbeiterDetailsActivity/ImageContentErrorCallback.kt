/*
 * Picasso image-load callback that does nothing on success and logs one fixed message under the
 * "TimberOut" tag on failure.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterDetailsActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.squareup.picasso.Callback

internal class ImageContentErrorCallback : Callback {
    override fun onSuccess() {}
    /**
     * Only the fixed text is logged; the exception, which may be null, is not read.
     */
    override fun onError(e: Exception?) {
        Timber.logMessage("TimberOut", "Picasso Could not fetch image")
    }
}
