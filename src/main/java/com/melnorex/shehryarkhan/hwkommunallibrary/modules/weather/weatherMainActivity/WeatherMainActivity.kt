/*
 * Shows a weather list: on start it shows a cancellable loading HUD, sets up the toolbar and
 * RecyclerView, then fetches JSON from the configured weather URL through OkHttp. A parsed
 * response adds its vorhersageEntity entries to the shared weatherItems list and keeps its aktuell
 * entity in weatherTodayObject, and both are handed to WeatherItemsListAdapter on the UI thread. A
 * swipe waits two seconds, clears the list and reloads it in place, while a tap on a row opens
 * WeatherDetailsActivity with that row's object as a Serializable extra. Network failures and Gson
 * parse errors show a yes/no dialog whose yes button fetches again.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherDetailsActivity.WeatherDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.Random
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

class WeatherMainActivity : BaseActivityOrientation() {


    lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    /**
     * Stays uninitialized until the first successful fetch builds it; doRefresh checks
     * ::adapter.isInitialized to choose between a first fetch and an in-place reload.
     */
    lateinit var adapter: WeatherItemsListAdapter
    private lateinit var weatherRecyclerView: RecyclerView
    private var sharedPreference: SharedPreference? = null

    /**
     * Holds the aktuell entity of the last parsed response and stays null until a fetch succeeds;
     * a tap on row 0 passes it to the details screen.
     */
    private var weatherTodayObject: AktuellEntity? = null

    private lateinit var mHandler: Handler
    private lateinit var mRandom: Random

    /**
     * Created and shown by progressLoadingView at the start of initView. It is dismissed after the
     * first parsed response, after a null parse result, or when No is chosen in the error dialog.
     */
    private var hud: KProgressHUD? = null

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Shared by fetchJson and doRefresh. Connect and write time out after 10 seconds and reads
     * after 30, and connection failures are retried by OkHttp before onFailure is reached.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // Every call made through this client gets the app-frame version header here; one
                // already set on the request is replaced, so it is sent once.
                request.header("X-App-Version", MainConfig().appFrameVersion)
                chain.proceed(request.build())
            }
            .build()

    /**
     * Looked up on first access, which happens in initView after setContentView; reading it before
     * the layout is set would find no view.
     */
    val mainCoordinatorLayout: CoordinatorLayout by lazy {
        findViewById(R.id.weather_main_coordinatorLayout) as CoordinatorLayout
    }


    /**
     * The adapter and the click handler both read this same list, so a row position indexes it
     * directly. fetchJson appends to it without clearing it, while doRefresh clears it before
     * reloading.
     */
    var weatherItems: MutableList<VorhersageEntity> =
            ArrayList()




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.weather_main_activity)
        initView()
    }


    private fun initView() {
        // The HUD is shown before any view setup, so it covers the screen until the asynchronous
        // fetch at the end of initView completes.
        progressLoadingView()
        mRandom = Random()
        mHandler = Handler()

        val toolbar = findViewById(R.id.weather_toolbar) as Toolbar
        weatherRecyclerView = findViewById(R.id.weather_RecyclerView) as RecyclerView
        weatherRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this@WeatherMainActivity)
        // GlobalApplication.listViewBackgroundColorLayout must be a string that Color.parseColor
        // accepts, or parseColor throws here and initView stops.
        mainCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
        weatherRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
        swipeToRefreshLayout = findViewById(R.id.weather_swipeContainer)
        swipeToRefreshLayout.isEnabled = true
        // Every pull goes through doRefresh, which delays the reload by 2000 ms on mHandler.
        swipeToRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            doRefresh()
        })


        val mDividerItemDecoration = DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL)
        val mDivider = ContextCompat.getDrawable(this, R.drawable.item_divider_shape)
        // The double-bang requires item_divider_shape to resolve to a drawable; a null result
        // throws here.
        mDividerItemDecoration.setDrawable(mDivider!!)
        weatherRecyclerView.addItemDecoration(mDividerItemDecoration)

        // The same listener type as the dashboard turns RecyclerView touches into onItemClick and
        // onItemLongClick calls carrying the adapter position.
        weatherRecyclerView.addOnItemTouchListener(DashboardRecyclerItemClickListener(this@WeatherMainActivity,
                weatherRecyclerView,  object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                Timber.logMessage("toast reform", "$position. item clicked." )
                val intent = Intent(this@WeatherMainActivity, WeatherDetailsActivity::class.java)
                // the first row opens the current weather, all others a forecast item
                if (position == 0)
                {
                    // WEATHER_ITEM_FIRST is both the key and, here, the value, so the details
                    // screen can tell from it which of the two object extras to read.
                    intent.putExtra(WEATHER_ITEM_FIRST, WEATHER_ITEM_FIRST)
                    intent.putExtra(WEATHER_ITEM_TODAY, weatherTodayObject as Serializable)
                }
                else
                {
                    Timber.logMessage("TimberOut", "Number too high")
                    intent.putExtra(WEATHER_ITEM_FIRST, WEATHER_ITEM_ELSE)
                    // The position is used unchanged as the weatherItems index, so a tap on row 3
                    // sends weatherItems[3].
                    intent.putExtra(WEATHER_ITEM, weatherItems[position] as Serializable)
                }
                startActivity(intent)

            }

            override fun onItemLongClick(view: View?, position: Int) {
                System.out.print("wvdveveerv")
            }
        }))






        // The toolbar becomes the support action bar, and the home/up arrow is enabled so that its
        // navigation click runs onBackPressed.
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })

        setSupportActionBar(toolbar)
        val titledActionBar = supportActionBar
        if (titledActionBar != null) {
            setSupportActionBar(toolbar)

            titledActionBar.setDisplayHomeAsUpEnabled(true)
            titledActionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            titledActionBar.setTitle(getString(R.string.weather_title))
            // The title size is changed through the toolbar's first child, which must be a
            // TextView for this cast to succeed.
            val textView = toolbar.getChildAt(0) as TextView
            textView.textSize = 18f
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })

        val toolbarBackArrow = toolbar.navigationIcon
        if (toolbarBackArrow != null)
        {
            // The weather tint colour goes through ColorConfig().isValidColorHex before parsing,
            // and SRC_ATOP recolours the back arrow while keeping its shape.
            toolbarBackArrow.setColorFilter(Color.parseColor(ColorConfig().isValidColorHex(GlobalApplication.weatherTintColor)), PorterDuff.Mode.SRC_ATOP)
        }
        // The first load starts only after every view and listener is in place, because the
        // callback writes into weatherRecyclerView and the HUD.
        fetchJson(config.getWeatherUrl())
    }



    private fun progressLoadingView() {
        // setCancellable(true) lets the user dismiss the spinner with Back while the request keeps
        // running.
        hud = KProgressHUD.create(this@WeatherMainActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()

    }



    private fun fetchJson(requestUrl: String) {
        Timber.logMessage("WetterOriginal", requestUrl)
        // The interceptor sets the same header again, so the value added here is replaced rather
        // than doubled.
        val requestWeatherData = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(requestUrl)
                .build()

        // enqueue runs the request off the main thread, and both callbacks run on an OkHttp worker
        // thread, not the UI thread.
        client.newCall(requestWeatherData).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once; it is turned into a String here and all later
                // checks use that copy.
                val body = response.body?.string()


                if (body != null)
                {
                    val gson = GsonBuilder().create()

                    if (gson != null)
                    {
                        try {
                            // A body that starts with "<" is markup rather than JSON, so the
                            // server error dialog is shown and no parsing is attempted.
                            if (body.startsWith("<"))
                            {
                                config.showCustomDialogForServerError(this@WeatherMainActivity)
                            }
                            else {
                                // Gson returns null for an empty body. The early return then
                                // leaves the list empty and dismisses the loading HUD.
                                val weatherItemsList = gson.fromJson(body, WeatherDataModel::class.java) ?: run {
                                    hud?.dismiss()
                                    return
                                }

                                // The entries are appended on the worker thread one by one; with 5
                                // entries count runs from 0 to 4 and weatherItems grows by 5.
                                var count: Int = 0
                                while (weatherItemsList.items.hwwetter.vorhersageEntity.size > count) {
                                    weatherItems.add(weatherItemsList.items.hwwetter.vorhersageEntity[count])
                                    Timber.logMessage("TimberOut", "ejniu    " + weatherItems.size)
                                    Timber.logMessage("TimberOut", "items in    " + weatherItems[count].bewoelkung)
                                    count++
                                }
                                weatherTodayObject = weatherItemsList.items.hwwetter.aktuell
                                // The adapter is built and attached on the UI thread because
                                // RecyclerView may only be changed there; each successful fetch
                                // replaces any earlier adapter.
                                runOnUiThread {
                                    adapter = WeatherItemsListAdapter(weatherRecyclerView, this@WeatherMainActivity, weatherItems, weatherItemsList.items.hwwetter.aktuell)
                                    weatherRecyclerView.adapter = adapter

                                }
                                hud?.dismiss()
                            }
                        }catch (e: JSONException) {
                            // A JSONException is only printed: no dialog is shown and the HUD
                            // stays up.
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            // Gson raises IllegalStateException when the JSON shape does not match
                            // WeatherDataModel, and JsonSyntaxException when the text is
                            // malformed; both lead to the retry dialog.
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }
            }



            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                // A failed connection, a timeout or a cancelled call ends here; the HUD stays
                // until the dialog's No button dismisses it.
                showInternetErrorDialog()
            }
        })
    }


    private fun doRefresh() {
        // The reload starts 2000 ms after the pull, and the spinner keeps turning during that
        // wait.
        mHandler.postDelayed({
            // Before any fetch has succeeded there is nothing to clear, so the spinner is stopped
            // and a normal first fetch builds the adapter instead.
            if (!::adapter.isInitialized) {
                swipeToRefreshLayout.isRefreshing = false
                fetchJson(config.getWeatherUrl())
                return@postDelayed
            }
            // The old size is saved before clearing so that the removal notice covers every row;
            // with 7 items, rows 0 to 6 are reported removed.
            val i = weatherItems.size

            weatherItems.clear()
            adapter.notifyItemRangeRemoved(0, i)
            val requestWeatherData = Request.Builder()
                    .addHeader("X-App-Version", MainConfig().appFrameVersion)
                    .url(config.getWeatherUrl())
                    .build()
            client.newCall(requestWeatherData).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val body = response.body?.string()

                    if (body != null)
                    {
                        val gson = GsonBuilder().create()

                        if (gson != null)
                        {
                            try {

                                if (body.startsWith("<"))
                                {
                                    config.showCustomDialogForServerError(this@WeatherMainActivity)
                                }
                                else {
                                    // An empty body stops the refresh spinner and leaves the list empty.
                                    val weatherItemsList = gson.fromJson(body, WeatherDataModel::class.java) ?: return runOnUiThread { swipeToRefreshLayout.isRefreshing = false }


                                    // Here the list is refilled on the UI thread, unlike in
                                    // fetchJson, so the adapter never sees the list change off the
                                    // main thread.
                                    runOnUiThread {
                                        var count: Int = 0
                                        while (weatherItemsList.items.hwwetter.vorhersageEntity.size > count) {
                                            weatherItems.add(weatherItemsList.items.hwwetter.vorhersageEntity[count])
                                            count++
                                        }
                                        // All new rows are reported as inserted from position 0; 5
                                        // parsed entries give notifyItemRangeInserted(0, 5).
                                        adapter.notifyItemRangeInserted(0, weatherItems.size)
                                        swipeToRefreshLayout.isRefreshing = false

                                        (findViewById(R.id.weather_swipeContainer) as SwipeRefreshLayout).isEnabled = !weatherItemsList.items.hwwetter.vorhersageEntity.isEmpty()
                                    }

                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                showInternetErrorDialog()
                                e.printStackTrace()
                            } catch (e: JsonSyntaxException) {
                                showInternetErrorDialog()
                                e.printStackTrace()
                            } finally {
                                // The finally block also runs after the markup branch and after
                                // the early return for a null parse result, so every handled
                                // outcome stops the spinner.
                                runOnUiThread { swipeToRefreshLayout.isRefreshing = false }
                            }
                        }
                    }
                }


                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    // The spinner must be stopped here because the try/finally in onResponse does
                    // not run on a failure.
                    runOnUiThread { swipeToRefreshLayout.isRefreshing = false }
                    showInternetErrorDialog()
                }
            }
            )
        }, 2000)
    }

    internal fun showInternetErrorDialog() {
        val fm = supportFragmentManager
        // The title, message and two button labels come from MainConfig; the final argument 2 is
        // passed to newInstance as given.
        val customAlert = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo,
                2)

        // Any exception from show is caught and logged, so the listener below is still attached.
        try {
            customAlert.show(fm, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }

        // SETS LISTENER FOR DIALOG INSTANCE
        customAlert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // Yes starts a full fetchJson, which appends the parsed entries to weatherItems
                // and builds a new adapter.
                fetchJson(config.getWeatherUrl())
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                // No only dismisses the loading HUD on the UI thread; the list keeps whatever it
                // held before.
                runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
    }

    companion object {
        /**
         * These strings are the intent extra keys and values shared with WeatherDetailsActivity;
         * WEATHER_ITEM_FIRST carries either WEATHER_ITEM_FIRST or WEATHER_ITEM_ELSE to choose
         * between WEATHER_ITEM_TODAY and WEATHER_ITEM.
         */
        const val WEATHER_ITEM = "WEATHER_ITEM"
        const val WEATHER_ITEM_FIRST = "WEATHER_ITEM_FIRST"
        const val WEATHER_ITEM_ELSE = "WEATHER_ITEM_ELSE"
        const val WEATHER_ITEM_TODAY = "WEATHER_ITEM_TODAY"

    }
}
