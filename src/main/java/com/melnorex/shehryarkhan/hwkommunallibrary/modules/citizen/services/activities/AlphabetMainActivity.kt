/*
 * Shows a bottom-anchored list of alphabet entries over a transparent window, using a list passed
 * in the launching intent. Tapping an entry stores its letter in SharedPreference, posts an
 * AlphabetSelectUrlPass notification carrying the letter and its URL, and closes the screen with a
 * slide-down animation. Tapping outside the list also closes it. The screen scrolls back to the
 * last stored letter when it reopens. onCreate must create sharedPreference before initView, and
 * initView must attach the adapter before scrollToPosition, because both steps read that state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter.ServiceAlphabetListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.AlphabetItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

class AlphabetMainActivity : BaseActivityOrientation() {
    lateinit var adapter: ServiceAlphabetListAdapter
    /**
     * Starts empty and is replaced in initView by the intent extra. The click handler indexes this
     * list by adapter position, so it must be the same list given to the adapter.
     */
    var alphabetObjectItems : MutableList<AlphabetItems> = arrayListOf()
    private val helper = HelperDate()
    private val mainConfig = MainConfig()
    private val config = AppConfig()

    /**
     * Filled from the display metrics in initView and used to size the list container.
     */
    private var screenHeight : Int = 0
    private lateinit var alphabetMainCoordinatorLayout : CoordinatorLayout
    private lateinit var alphabetRecyclerView : RecyclerView
    private lateinit var alphabetListMainRelativeLayout : RelativeLayout
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alphabet_main_activity)
        // A transparent window with bottom gravity lets the list sit at the bottom of the screen
        // while the previous screen stays visible around it.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val wlp = window.attributes
        wlp.gravity = Gravity.BOTTOM
        window.attributes = wlp
        // Must be set before initView, because the click handler and scrollToPosition both use it.
        sharedPreference = SharedPreference(this)
        initView()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun initView(){
        alphabetMainCoordinatorLayout = findViewById(R.id.alphabet_activity_constrain_layout)
        alphabetRecyclerView = findViewById(R.id.service_alphabet_recyclerView)

        alphabetListMainRelativeLayout = findViewById(R.id.service_alphabet_main_recycler_view_relativeView)
        // The container's own background drawable is tinted in place, so its shape from the layout
        // is kept and only the colour changes.
        val background: Drawable = alphabetListMainRelativeLayout.background
        background?.let {
            DrawableCompat.setTint(it, Color.parseColor("#EFEFF4"))
        }

        val displayMetrics = DisplayMetrics()
        // getMetrics fills the display size in pixels, and the height is read from it below.
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        screenHeight = displayMetrics.heightPixels
        val widthpixels = displayMetrics.widthPixels
        val params = alphabetListMainRelativeLayout.layoutParams
        // A sixth of the screen height is already in pixels. For example, a 1920 px display
        // gives 320. requestLayout applies the new height.
        params.height = screenHeight / 6
        alphabetListMainRelativeLayout.requestLayout()

        // The coordinator is the full-screen backdrop, so a tap outside the list closes the
        // screen. The overridden finish plays the slide-down animation.
        alphabetMainCoordinatorLayout.setOnClickListener {
            finish()
        }

        // Taps are detected by a touch listener on the RecyclerView, which hands back the adapter
        // position of the touched row.
        alphabetRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                alphabetRecyclerView,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    @SuppressLint("ResourceType")
                    override fun onItemClick(view: View, position: Int) {
                        val item = alphabetObjectItems.get(position)
                        // This literal is the same key as ALPHABET_SELECTED_SAVED.
                        // scrollToPosition reads it the next time the screen opens.
                        sharedPreference.save("ALPHABET_SELECTED_SAVED", item.buchstabe.toString())
                        Timber.logMessage("toast reform " + item.buchstabe, "$position. item clicked. ${javaClass.name}")

                        val data = HashMap<String, String?>() // Data passed with the selection notification
                        data[ALPHABET_SELECT_ITEM] = item.buchstabe
                        data[ALPHABET_SELECT_URL] = item.url

                        // The notification is posted before finish, so listeners receive the
                        // letter and URL while this activity still exists.
                        NotificationCenter.postNotification(this@AlphabetMainActivity, NotificationType.AlphabetSelectUrlPass, data)

                        finish()
                        // These branches only write logs after the screen is already closing. For
                        // example, position 0 logs nothing, position 3 logs "Number correct", and
                        // any position from 5 up falls to the else branch.
                        when(position){
                            0 -> Unit
                            1 -> Timber.logMessage("TimberOut", "Number too lowwdqw")
                            2 -> Timber.logMessage("TimberOut", "Number too low")
                            3 -> Timber.logMessage("TimberOut", "Number correct")
                            4 -> Timber.logMessage("TimberOut", "Number too high, but acceptable")
                            else -> {
                                Timber.logMessage("TimberOut", "Number too high")
                            }
                        }
                    }

                    // A long press only prints to standard output. It saves nothing and posts
                    // nothing.
                    override fun onItemLongClick(view: View?, position: Int) {
                        System.out.print("wvdveveerv")
                    }
                })
        )

        // The extra must hold a list of AlphabetItems. If it is absent, the cast of null to a
        // non-null type throws.
        alphabetObjectItems = intent.extras?.get("SERVICE_ALPHABET_ITEM") as MutableList<AlphabetItems>
        Timber.logMessage("alpzeueee",alphabetObjectItems.size.toString())
        alphabetRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
        // The adapter receives the same list object that the click handler indexes, so both use
        // the same positions.
        adapter = ServiceAlphabetListAdapter(alphabetRecyclerView, this@AlphabetMainActivity, alphabetObjectItems)
        val alphabetRecyclerView = findViewById<RecyclerView>(R.id.service_alphabet_recyclerView)
        alphabetRecyclerView.adapter = this.adapter
        // This runs last, because it asks the attached adapter for the position of the stored
        // letter.
        scrollToPosition()
    }

    /**
     * Reads the stored letter, asks the adapter for its index and scrolls there when the index is
     * not negative. For example, a stored "C" at index 2 scrolls to row 2. Nothing moves when no
     * letter is stored or the adapter reports a negative index.
     */
    private fun scrollToPosition() {
        if (sharedPreference.getValueString("ALPHABET_SELECTED_SAVED") != null) {
            Timber.logMessage("TimberOut", "sharedPreference is saved " + sharedPreference.getValueString("ALPHABET_SELECTED_SAVED"))
            val currentPosition = adapter.getItemPosition(sharedPreference.getValueString("ALPHABET_SELECTED_SAVED")!!)
            if (currentPosition >= 0) {
                alphabetRecyclerView.scrollToPosition(currentPosition)
            }
        } else {
            Timber.logMessage("TimberOut","errrorf nullll")
        }
    }

    /**
     * Lets the window draw behind the system bars with a transparent status bar, then gives the
     * view margins equal to the bar insets. The top margin comes from the status bar and the other
     * sides come from all system bars.
     */
    fun setStatusBarShown(activity: Activity, view: View) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.transparent)
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val statusInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                leftMargin = systemBarInsets.left
                bottomMargin = systemBarInsets.bottom
                topMargin = statusInsets.top
                rightMargin = systemBarInsets.right
            }
            // Returning CONSUMED stops these insets from being dispatched to the view's children,
            // so they are not applied a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
    }

    /**
     * The transition is set right after super.finish. The next screen uses "stay" while this one
     * leaves with "slide_down". Each close in this class goes through here, including the backdrop
     * tap and the item click.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "on destroy")
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "on onResume")
    }

    companion object {
        const val ALPHABET_SELECT_ITEM = "ALPHABET_SELECT_ITEM" // Keys of the notification data
        const val ALPHABET_SELECT_URL = "ALPHABET_SELECT_URL"
        /**
         * This is the same string used as the SharedPreference key in the click handler and
         * scrollToPosition.
         */
        const val ALPHABET_SELECTED_SAVED = "ALPHABET_SELECTED_SAVED"
    }
}
