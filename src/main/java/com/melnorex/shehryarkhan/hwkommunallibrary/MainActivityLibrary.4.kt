package com.melnorex.shehryarkhan.hwkommunallibrary

import android.graphics.Color
import android.graphics.Insets
import android.graphics.PorterDuff
import android.os.Build
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowMetrics
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setStatusBarIconsLight
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * Dashboard screen whose colours, logo, background image and sizes all come from GlobalApplication
 * values. The lateinit views must be assigned before setUpDashboardLayout runs, or it throws
 * UninitializedPropertyAccessException.
 */
open class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {
    private lateinit var mainTopRelativeLayout: RelativeLayout
    private lateinit var dashboardHeaderTopLogo: ImageView
    private lateinit var dashboardBackgroundImageView: ImageView
    private lateinit var dashboardWeatherProgressBar: ProgressBar


    private val helper = HelperDate()

    lateinit var sharedPreference: SharedPreference
    
    /**
     * Fetched version code of the available update; -1 means it could not be found.
     */
    var availableVersionCodeFetch = 0

    /**
     * Returns false only when the count is "UPDATE_FIVE" and the stored code equals the fetched
     * one, so the prompt stops for a version already shown. Every other path returns true.
     */
    private fun updateAlertLimitNotReached() : Boolean {
        if (sharedPreference.getValueString("UPDATE_ALERT_COUNT") == null) {
            try{
                if (availableVersionCodeFetch != -1) {
                    sharedPreference.save("UPDATE_AVAILABLE_CODE", availableVersionCodeFetch.toString())
                }
                else {
                    showToast(this, "versionCodeNotFound")
                }
            }catch (e:UninitializedPropertyAccessException){
                e.printStackTrace()
                showToast(this, "updater:Crashes")
            }


            return true
        } else if (sharedPreference.getValueString("UPDATE_ALERT_COUNT") == "UPDATE_FIVE") {
            if(sharedPreference.getValueString("UPDATE_AVAILABLE_CODE") == null) {
                try{
                    if (availableVersionCodeFetch != -1) {
                        sharedPreference.save("UPDATE_AVAILABLE_CODE", availableVersionCodeFetch.toString())
                        return true
                    }
                    else {
                        showToast(this, "versionCodeNotFound")
                        return true
                    }
                }catch (e:UninitializedPropertyAccessException){
                    e.printStackTrace()
                    showToast(this, "updater:Crashes")
                    return true
                }

            }else if (sharedPreference.getValueString("UPDATE_AVAILABLE_CODE") != availableVersionCodeFetch.toString()){
                sharedPreference.save("UPDATE_AVAILABLE_CODE", availableVersionCodeFetch.toString())
                sharedPreference.save("UPDATE_ALERT_COUNT","UPDATE_ONE")
                return true
            }else {
                //the same version is available, show limited prompt
                return false
            }
        }
        return true
    }

    // Logs the usable screen size in dp, excluding the system bars
    private fun latestPixelsToDps() {
        val metrics: WindowMetrics = windowManager.currentWindowMetrics
        // Bars are subtracted even when hidden. For example, 1080 px wide with no side insets at
        // density 2.75 gives about 392.7 dp.
        val insets: Insets = metrics.windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars()
        )
        val widthPixels = metrics.bounds.width() - insets.left - insets.right
        val heightPixels = metrics.bounds.height() - insets.top - insets.bottom
        val displayMetrics = resources.displayMetrics
        val screenWidth = widthPixels / displayMetrics.density
        val screenHeight = heightPixels / displayMetrics.density
        Timber.logMessage("daspixelsWidth", helper.pixelsToDps(this, resources.displayMetrics.widthPixels).toString())
        Timber.logMessage("daspixelsHeight", helper.pixelsToDps(this, resources.displayMetrics.heightPixels).toString())
        Timber.logMessage("NewscreenWidth", screenWidth.toString())
        Timber.logMessage("NewUUscreenHeight", screenHeight.toString())
    }

    // Logs the full display size in dp using the default display metrics
    private fun latestPixelsToDpsOld() {
        val metrics = DisplayMetrics()
        // Reports the display size rather than the window, so bars are not subtracted here.
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels / metrics.density
        val screenHeight = metrics.heightPixels / metrics.density
        Timber.logMessage("OLdscreenWidth", screenWidth.toString())
        Timber.logMessage("OLdUUscreenHeight", screenHeight.toString())
    }


    /**
     * Sizes and margins below are given to the views as raw pixels. The dp and pixel conversions
     * are only logged. Color.parseColor throws IllegalArgumentException on an unparsable colour
     * string.
     */
    private fun setUpDashboardLayout() {

        val markdown = GlobalApplication.dashboardTopLogoWidthLayout
        val markdown1 = GlobalApplication.dashboardTopLogoHeightLayout
        Timber.logMessage("dashNerdee", "$markdown - $markdown1")
        Timber.logMessage("dashNameLog", "${GlobalApplication.logoImageNameLayout} - ${GlobalApplication.dashboardLogoTopConstraintLayout}")
        Timber.logMessage("daspixelsToDpseww", "${helper.pixelsToDps(this,GlobalApplication.dashboardTopLogoWidthLayout.toInt())} - ${helper.pixelsToDps(this, GlobalApplication.dashboardTopLogoHeightLayout.toInt())}")
        Timber.logMessage("daspixelsToDpseeLog", helper.pixelsToDps(this, GlobalApplication.dashboardLogoTopConstraintLayout.toInt()).toString())

        val dashboardBackgroundHeight = GlobalApplication.dashboardBackgroundImgHeightConstraintLayout
        val dashboardBackgroundWidth = GlobalApplication.dashboardBackgroundImgWidthConstraintLayout
        Timber.logMessage("dashBackZTZU", "$dashboardBackgroundHeight - $dashboardBackgroundWidth")

        Timber.logMessage("dasdpsToPixelsww", "${helper.dpsToPixels(this,GlobalApplication.dashboardTopLogoWidthLayout.toInt())} - ${helper.dpsToPixels(this, GlobalApplication.dashboardTopLogoHeightLayout.toInt())}")
        Timber.logMessage("dasdpsToPixelseLog", helper.dpsToPixels(this, GlobalApplication.dashboardLogoTopConstraintLayout.toInt()).toString())

        window.apply {
            // Set the decor view's background color
            decorView.setBackgroundColor(Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout))
            // Set the status bar color and set status bar icons mode based on API level
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // For API level 30 (Android 11) and higher
                decorView.windowInsetsController?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                )
                statusBarColor = Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout)
            } else {
                // For API level lower than 30
                statusBarColor = Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout)
            }
            statusBarColor = Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout)
            GlobalApplication.topNavigationStatusBarIconsLightLayout.let {
                // Posting defers the call to a later message on the UI thread, after this window
                // setup has finished.
                window.decorView.post {
                    setStatusBarIconsLight(this@MainActivityLibrary, it)
                }
            }
        }


        mainTopRelativeLayout.setBackgroundColor(Color.parseColor(GlobalApplication.dashboardViewBackgroundColorLayout))
        dashboardWeatherProgressBar.indeterminateDrawable.setColorFilter(Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN)

        with(dashboardHeaderTopLogo){
            // Throws ClassCastException if the parent does not supply MarginLayoutParams.
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.height = GlobalApplication.dashboardTopLogoHeightLayout.toInt()
            params.width =  GlobalApplication.dashboardTopLogoWidthLayout.toInt()
            layoutParams = params
            requestLayout()

            val target = "drawable"
            val resourceId = AppConfig().getIdFromRes(target, this@MainActivityLibrary,GlobalApplication.logoImageNameLayout)
            // getDrawable throws Resources.NotFoundException if the id is not a drawable resource.
            val imageDrawable = this@MainActivityLibrary.resources.getDrawable(resourceId)
            dashboardHeaderTopLogo.setImageDrawable(imageDrawable)
            requestLayout()

            with(this@MainActivityLibrary.findViewById<ConstraintLayout>(R.id.dashboard_parent_header_top_logo_image_constraintLayout)){
                val constraintSet = ConstraintSet()
                // Cloning keeps the existing constraints. applyTo on an empty set would drop every
                // other constraint of the children.
                constraintSet.clone(this)
                // The top margin is in pixels, like the sizes above.
                constraintSet.connect(dashboardHeaderTopLogo.id, ConstraintSet.TOP,ConstraintSet.PARENT_ID, ConstraintSet.TOP,GlobalApplication.dashboardLogoTopConstraintLayout.toInt())
                constraintSet.applyTo(this)
                requestLayout()
            }


        }



        // Changing the params in place does not trigger a layout pass, hence the explicit
        // requestLayout after it.
        getDashboardHeaderMainTopRelativeLayout().layoutParams.apply {
            height = GlobalApplication.dashboardHeaderViewHeightLayout.toInt()
        }
        getDashboardHeaderMainTopRelativeLayout().requestLayout()

        with(dashboardBackgroundImageView){
            val target = "drawable"
            val resourceId = AppConfig().getIdFromRes(target, this@MainActivityLibrary, GlobalApplication.backgroundImageNameOnlyDashboardLayout)
            val imageDrawable = this@MainActivityLibrary.resources.getDrawable(resourceId)
            dashboardBackgroundImageView.setImageDrawable(imageDrawable)
            requestLayout()

            val params = layoutParams as ViewGroup.MarginLayoutParams
            val pixelsTop = helper.pixelsToDps(this@MainActivityLibrary,GlobalApplication.dashboardBackgroundImgTopConstraintLayout.toInt())
            val dpsRight = helper.dpsToPixels(this@MainActivityLibrary,GlobalApplication.dashboardBackgroundImgRightConstraintLayout.toInt())
            params.height = GlobalApplication.dashboardBackgroundImgHeightConstraintLayout.toInt()
            params.width =  GlobalApplication.dashboardBackgroundImgWidthConstraintLayout.toInt()
            layoutParams = params
            requestLayout()

            with(this@MainActivityLibrary.findViewById<ConstraintLayout>(R.id.dashboard_parent_background_image_constraintLayout)){
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                // END follows layout direction, so in right-to-left layouts this margin lands on
                // the left side.
                constraintSet.connect(dashboardBackgroundImageView.id, ConstraintSet.END,ConstraintSet.PARENT_ID, ConstraintSet.END,GlobalApplication.dashboardBackgroundImgRightConstraintLayout.toInt())
                constraintSet.connect(dashboardBackgroundImageView.id, ConstraintSet.TOP,ConstraintSet.PARENT_ID, ConstraintSet.TOP,GlobalApplication.dashboardBackgroundImgTopConstraintLayout.toInt())
                constraintSet.applyTo(this)
                requestLayout()
            }


        }
    }

    companion object
}
