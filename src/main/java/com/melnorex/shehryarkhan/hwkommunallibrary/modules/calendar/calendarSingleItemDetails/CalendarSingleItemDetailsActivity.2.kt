/*
 * Builds the detail screen for one calendar entry from optional intent extras. A missing calendar
 * item is replaced by a placeholder so the screen can still be built. The background image, its
 * size and its end and bottom margins come from a microsite item when one is passed, and from the
 * GlobalApplication layout values otherwise. The navigation title is set in a fixed order: the
 * default first, then the microsite or dashboard branch, and finally an explicit NAVIGATION_TITLE
 * extra. Only after all of this does the activity call latLngFetch and initView, so both see the
 * resolved fields.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.Bilder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarCategory
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.Dateien
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.AppStoreDataEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * Registers itself as the listener for the map, the map-type and general dialog fragments, and the
 * image slider and its pager, so those components call back into this activity.
 */
class CalendarSingleItemDetailsActivity  : BaseActivityOrientation(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, GeneralDialogFragment.OnDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Never null once onCreate has passed the first extras check, because a missing extra is
     * replaced by the placeholder item.
     */
    private var calendarItem: CalendarItems? = null
    /**
     * Can stay null when neither DASHBOARD_ITEM nor module_name is passed. The non-microsite
     * branch dereferences it with !!, so that branch needs one of those two extras.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var sharedPreference: SharedPreference? = null

        private val mainConfig = MainConfig()

    /**
     * Stays empty here; it only serves as the submodule list of the DashboardEntity built for the
     * module_name case.
     */
    private var dashboardSubmodulesModelDummmy : MutableList<SubmodulesEntity> = ArrayList()

    /**
     * Starts as the calendar title and is overwritten later by the sub item, the dashboard item or
     * the NAVIGATION_TITLE extra.
     */
    private var navigationTitle : String = MainConfig().titleCalendar

    companion object

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_single_item_details_activity)

        val context = this

        sharedPreference = SharedPreference(context)

        // The cast throws ClassCastException if the extra exists but holds a different type, so
        // callers must put a CalendarItems under this key.
        if (intent.extras?.get("CALENDAR_ITEM") != null){

            calendarItem = intent.extras?.get("CALENDAR_ITEM") as CalendarItems
            Timber.logMessage("calendarItem",""+calendarItem+" "+javaClass.name)

        } else{
            // Placeholder item so the rest of the screen can still be built
            calendarItem = CalendarItems("","","","","",
                mutableListOf<Bilder>(Bilder("",0,"")),
                mutableListOf<Dateien>(Dateien("",0,"")), "",
                "","", 0, 0, "","",
                "","","","","", 0,
                true, mutableListOf<CalendarCategory>(CalendarCategory("",0)),"","","","","",0,0,
                "","","","")

            Timber.logMessage("calendarItem","null "+javaClass.name)
        }

        if (intent.extras?.get("DASHBOARD_ITEM") != null){

            dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
            Timber.logMessage("dashboardItem",""+dashboardItem!!.navTitle+" "+javaClass.name)

        }else{
            Timber.logMessage("dashboardItem","null "+javaClass.name)
        }

        if (intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") != null){

            dashboardSubSingleItem = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity
            Timber.logMessage("dashboardSubSingleItem",""+dashboardSubSingleItem!!.navTitle+" "+javaClass.name)

        }else{
            Timber.logMessage("dashboardItem","null "+javaClass.name)
        }

        // Any non-null module_name value triggers this branch. It replaces a dashboardItem already
        // read from DASHBOARD_ITEM with a built calendar entity using the default tint colour,
        // which also makes the later navTitle dereference safe.
        if (intent.extras?.get("module_name") != null) {

            GlobalApplication.calendarTintColor = AppConfig().defaultTintColorHex
            dashboardItem = DashboardEntity(mainConfig.titleCalendar,"","",
                    "veranstaltungen",false,"calendar.push.notify",1,
                    GlobalApplication.calendarTintColor,
                    "#ffffff","#ffffff","#ffffff",
                    "#ffffff","","",false,
                AppStoreDataEntity("","","",""),
                dashboardSubmodulesModelDummmy)
            GlobalApplication.calendarTintColor = AppConfig().defaultTintColorHex

            Timber.logMessage("PushNotify", "calendarDetailsItem: ${GlobalApplication.calendarTintColor}")

        } else {
            Timber.logMessage("calendarSingleItem","null " + javaClass.name)
        }



        // Assigned before the branches because both of them size and constrain this view.
        backgroundImageView=findViewById<ImageView>(R.id.calendar_details_background_imageView)

        if(intent.extras?.get("DASHBOARD_MICROSITE_ITEM") != null){

            dashboardMicrositeItem= intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity

            // Without a sub item the title keeps its default, because this branch never reads
            // dashboardItem.
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
            }
            Timber.logMessage("IAmMicrosite",""+dashboardMicrositeItem!!.title+javaClass.name)


            // getIdFromRes falls back to the empty drawable when the name is unknown, so
            // getDrawable below receives a non-zero id.
            val idFromRes=getIdFromRes("drawable", context , dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)

            val drawable1: Drawable = resources.getDrawable(idFromRes)

            backgroundImageView.setImageDrawable(drawable1)
            backgroundImageView.requestLayout()

            // The values are converted with toInt and written as raw pixel sizes. This needs the
            // view's parent to supply MarginLayoutParams, or the cast fails.
            var params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val layout1 = findViewById<ConstraintLayout>(R.id.calendar_details_background_image_constraintLayout)
            // Cloning first copies every constraint already in the layout. applyTo then changes
            // only the end and bottom connections, whose margins come from the microsite item.
            val set1 = ConstraintSet()
            set1.clone(layout1)
            set1.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt())
            set1.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
            set1.applyTo(layout1)
            layout1.requestLayout()
        } else {
            Timber.logMessage("IAmNULLMicrosite", "" + javaClass.name)
            // For example, if module_name was passed, this reads the calendar title from the built
            // entity. If neither module_name nor DASHBOARD_ITEM was passed, this dereference
            // throws.
            navigationTitle = dashboardItem!!.navTitle

            val idFromRes=getIdFromRes("drawable", this , GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val drawable1: Drawable = resources.getDrawable(idFromRes)

            backgroundImageView.setImageDrawable(drawable1)
            backgroundImageView.requestLayout()

            var params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()

            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val layout2 = findViewById<ConstraintLayout>(R.id.calendar_details_background_image_constraintLayout)
            val set2 = ConstraintSet()
            set2.clone(layout2)
            set2.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            set2.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
            set2.applyTo(layout2)
            layout2.requestLayout()
        }

        // Checked last so that it overrides the title from either branch above. It also resets the
        // calendar tint colour to the default.
        if (intent.extras?.get("NAVIGATION_TITLE") != null){

            navigationTitle = intent.extras?.get("NAVIGATION_TITLE") as String
            GlobalApplication.calendarTintColor = AppConfig().defaultTintColorHex
            Timber.logMessage("PushNavi", "Title: $navigationTitle")

        }else{
            Timber.logMessage("PushNavi","TitleNull")
        }

        // Runs after every extra, the title and the background have been resolved, so it must keep
        // this position.
        latLngFetch()

        initView()
    }

    /**
     * Uses the short duration, and the caller supplies the context that owns the toast.
     */
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // Looks up a resource id by name, falling back to an empty drawable
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        return try {
            // getIdentifier returns 0 for an unknown name. For example, an absent name yields 0,
            // so the method returns dummy_empty instead of an id that would make getDrawable fail.
            // The fallback is always a drawable, whatever defType was requested.
            val id = context.resources.getIdentifier(name, defType, context.packageName)
            if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                id
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }
        } catch (ee : RuntimeException) {
            Timber.logMessage("eefrfrfrf","" + ee.printStackTrace())
            R.drawable.dummy_empty
        }

    }

}
