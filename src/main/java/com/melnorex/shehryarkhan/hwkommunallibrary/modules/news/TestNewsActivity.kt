/*
 * Screen that shows the test news layout and, on back, opens MainActivityLibrary first when it is
 * the root of its task.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.content.Intent
import android.os.Bundle

import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class TestNewsActivity : BaseActivityOrientation() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.test_news_activity)
    }

    override fun onBackPressed() {

        // As task root, this activity has nothing beneath it once it finishes, so the main screen
        // is started before super finishes this one.
        if (isTaskRoot) {
            Timber.logMessage("onBackPressed", "isTaskRoot")
            startActivity(Intent(this, MainActivityLibrary::class.java))
        }
        super.onBackPressed()
    }
}
