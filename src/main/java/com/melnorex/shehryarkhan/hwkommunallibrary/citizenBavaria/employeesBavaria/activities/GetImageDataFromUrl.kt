/*
 * Downloads an image, decodes it and re-encodes it as PNG bytes, throwing IOException when
 * decoding fails.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL

/* Gets the image at the url as PNG byteArray */
internal fun getImageDataFromUrl(imageUrl: String): ByteArray {
    val url = URL(imageUrl)
    // The stream is closed by use even when decoding yields null, which is then turned into an
    // IOException.
    val bitmap = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
        ?: throw IOException("Image could not be decoded")
    val stream = ByteArrayOutputStream()
    // The quality value 90 is ignored because PNG is lossless.
    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
    val byteArray = stream.toByteArray()
    stream.close()
    return byteArray
}
