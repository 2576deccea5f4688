/*
 * Draws Notdienste map items as azure pins and runs a two-step pop-up for a tapped pin. A pin tap
 * shows a loading info window and fetches a summary from the URL in the marker's snippet. Once
 * dispatchGroup drains, it fetches the full record and redraws the info window from popUpItem. The
 * fields popUpItem, popUpItemDetails, refreshInfoWindowFlag, detailsUrl and popUpRequestId carry
 * results from OkHttp callback threads to the inner info-window adapter and to onInfoWindowClick,
 * which opens the details screen once popUpItemDetails is set. Network and parse failures show a
 * dialog whose buttons hide the info window.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteClusterItem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel.NotdiensteMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel.NotdiensteMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel.NotdienstePopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails.NotdiensteSingleItemDetailsActivity

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Constructing the renderer wires the map: assignViews registers it as the cluster, item and
 * info-window click listener. The three optional dashboard entities are only forwarded as extras
 * to the details screen.
 */
class NotdiensteClusterRenderer<NotdiensteClusterItem : ClusterItem>(
    private val context: Context,
    private val googleMap: GoogleMap,
    private val clusterManager: ClusterManager<NotdiensteClusterItem>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null
) : DefaultClusterRenderer<NotdiensteClusterItem>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<NotdiensteClusterItem>,
    ClusterManager.OnClusterItemClickListener<NotdiensteClusterItem>,
    GoogleMap.OnInfoWindowClickListener {


    private var googleMapIn: GoogleMap? = null

    /**
     * Summary for the most recent tap, written from an OkHttp callback and read by getInfoWindow.
     * It is null while the summary is loading or after the request failed.
     */
    private var popUpItem: NotdienstePopUpSingleItemEntity? = null
    /**
     * Full record for the most recent tap; onInfoWindowClick opens the details screen only while
     * this is non-null.
     */
    private var popUpItemDetails: NotdiensteItemsEntity? = null
    /**
     * Raised on each pin tap. Every request remembers the value it started with and stores its
     * result only if the value still matches. Example: tap A gets id 1, tap B gets id 2, and A's
     * late response sees 1 != 2 and is dropped. It is volatile because callback threads read it.
     */
    @Volatile
    private var popUpRequestId = 0

    /**
     * Chooses the layout in getInfoWindow: false gives the loading layout, true gives the filled
     * summary layout.
     */
    private var refreshInfoWindowFlag: Boolean = false

    private lateinit var clusterIconGenerator: IconGenerator
    private lateinit var clusterItemView: View

    private lateinit var layoutInflater: LayoutInflater

    private val mContext: Context
    /**
     * Stays empty until a summary arrives; onInfoWindowClick uses it to retry the details request.
     */
    private var detailsUrl = ""

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * The interceptor uses header(), which replaces any X-App-Version already added with
     * addHeader, so each request carries one such header. Reads may take up to 30 s, while connect
     * and write are limited to 10 s.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request: Request = chain.request().newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
                .build()
            chain.proceed(request)
        }
        .build()

    /**
     * dispatchGroup tracks the pending summary request and dispatchGroupItemSingle the pending
     * detail requests; their notify callbacks run follow-up work once the counts drop.
     */
    private val dispatchGroup = DispatchGroup()
    private val dispatchGroupItemSingle = DispatchGroup()
    /**
     * Starts true and is cleared only by the notify callback registered in onClusterClick. Nothing
     * sets it back to true, so once cleared, every later cluster tap zooms.
     */
    private var loadingInfoWindowViewFlag: Boolean = true

    /**
     * The property initializers above run before this block, so the client and both groups exist
     * when assignViews registers the listeners.
     */
    init {
        assignViews()

        // Replaces the generator that assignViews configured with a fresh one built on the
        // application context.
        clusterIconGenerator = IconGenerator(context.applicationContext)

        // Info-window layouts inflated from now on use this application-context inflater instead
        // of the activity one set in assignViews.
        layoutInflater =
            LayoutInflater.from(context.applicationContext) 
        mContext = context.applicationContext
        detailsUrl = ""
        loadingInfoWindowViewFlag = true

    }

    /**
     * Order matters: layoutInflater must be assigned before the adapter is built at the end,
     * because the adapter's init inflates through it and the property is lateinit.
     */
    private fun assignViews() {

        if (dashboardItem != null) {
            Timber.logMessage("I am dashboardItem not nutrr", "efdcfv ")
        } else {
            Timber.logMessage("I am dashboardItem nutrr", "efdwcfv ")
        }

        googleMapIn = googleMap

        layoutInflater = LayoutInflater.from(context)

        clusterItemView =
            layoutInflater.inflate(R.layout.single_cluster_marker_view_circle, null)

        clusterIconGenerator = IconGenerator(context)
        clusterIconGenerator.setBackground(
            ContextCompat.getDrawable(
                context,
                android.R.color.transparent
            )
        )
        clusterIconGenerator.setContentView(clusterItemView)

        clusterManager.setOnClusterClickListener(this)
        clusterManager.setOnClusterItemClickListener(this)

        // The map hands info-window requests to the marker manager, which passes them to the
        // adapter of the marker's collection, so the adapter set below draws the item pop-ups.
        googleMapIn!!.setInfoWindowAdapter(
            clusterManager.markerManager
        )
        googleMapIn!!.setOnInfoWindowClickListener(this)

        clusterManager.markerCollection.setInfoWindowAdapter(
            NotdiensteCustomClusterItemInfoView()
        )
    }

    /**
     * Resets the pop-up state, then starts the summary request. Returning false leaves the tap
     * unconsumed, so the map's default marker handling also runs.
     */
    override fun onClusterItemClick(cluster: NotdiensteClusterItem): Boolean {
        refreshInfoWindowFlag = false
        val requestId = ++popUpRequestId
        popUpItem = null
        popUpItemDetails = null
        detailsUrl = ""

        // This marker is kept for the error dialog and the detail fetch that follows.
        val marker = getMarker(cluster)

        (context as Activity).runOnUiThread {
            // refreshInfoWindowFlag is now false, so this first call draws the loading layout.
            getMarker(cluster).showInfoWindow()
        }

        Timber.logMessage("TimberOut", "onClusterItemClick")

        // The group is entered before the request is queued and left once the request ends,
        // whether it succeeded or not; popUpItem is set only after a successful parse.
        dispatchGroup.enter()
        Timber.logMessage("TimberOut", "enter ")
        // The marker snippet holds the URL of the pop-up summary
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(getMarker(cluster).snippet!!)
            .build()
        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog(marker)
                dispatchGroup.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                // An empty body ends the callback silently; the group is still left and the info
                // window keeps its loading layout.
                val body = response.body?.string() ?: return
                val gson = GsonBuilder().create() ?: return


                try {

                    // A body beginning with "<" is treated as an HTML error page. Returning here
                    // leaves popUpItem null, so no detail fetch follows.
                    if (body.startsWith("<")) {
                        config.showCustomDialogForServerError(context as Activity)
                        return
                    }

                    val feed = gson.fromJson(
                        body,
                        NotdiensteMarkerItemPopUpModel::class.java
                    ) ?: return

                    Timber.logMessage("TimberOut", "ejniu    " + feed.singleItem.bezeichnung)
                    Timber.logMessage("TimberOut", "items in    " + feed.singleItem.strasse)

                    // Only the response for the latest tap is kept.
                    if (requestId == popUpRequestId) {
                    popUpItem = null
                    popUpItem = feed.singleItem

                    refreshInfoWindowFlag = true
                    // Kept so that a tap on the info window can retry the detail fetch.
                    detailsUrl = feed.singleItem.urlDetails
                    }
                    Timber.logMessage("TimberOut", "leave ")

                } catch (je: JSONException) {
                    // A JSONException is only printed. Gson's IllegalStateException and
                    // JsonSyntaxException also show the connection dialog.
                    je.printStackTrace()
                } catch (e: IllegalStateException) {
                    showInternetErrorDialog(marker)
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    showInternetErrorDialog(marker)

                    e.printStackTrace()
                }
                } finally {
                    // The return statements inside the try still pass through here, so every
                    // response balances the enter above.
                    dispatchGroup.leave()
                }
            }


        })
        // Once the summary is loaded, fetch the details and refresh the info window
        dispatchGroup.notify {
            Timber.logMessage("TimberOut", "notify ")

            // popUpItem stays null if the summary request failed.
            popUpItem?.let { fetchJsonItemDetails(marker, it.urlDetails) }

            (context as Activity).runOnUiThread {
                // Maps draws an info window as a static image, so it must be shown again to redraw
                // with the filled layout now that refreshInfoWindowFlag may be true.
                getMarker(cluster).showInfoWindow()
            }
        }

        return false

    }

    /**
     * Loads the full record behind the summary's detail URL. The group is left once the request
     * ends, and popUpItemDetails is what onInfoWindowClick checks before opening the details
     * screen.
     */
    private fun fetchJsonItemDetails(marker: Marker?, url: String) {
        // Reads the current id without raising it, so a newer tap makes this result stale.
        val requestId = popUpRequestId
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url)
            .build()
        // Entering after the Request is built means a URL the builder rejects throws before enter
        // and leaves the count unchanged.
        dispatchGroupItemSingle.enter()

        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog(marker)
                dispatchGroupItemSingle.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                val body = response.body?.string() ?: return
                val gson = GsonBuilder().create() ?: return

                try {

                    if (body.startsWith("<")) {
                        config.showCustomDialogForServerError(context as Activity)
                        return
                    }

                    val feedDetails = gson.fromJson(
                        body,
                        NotdiensteMarkerItemPopUpDetailsModel::class.java
                    ) ?: return

                    Timber.logMessage(
                        "TimberOut",
                        "popUpFeedDetails    " + feedDetails.singleItem.bezeichnung
                    )

                    // The result is stored only if no newer tap happened while the request ran.
                    if (requestId == popUpRequestId) {
                    popUpItemDetails = null
                    popUpItemDetails = feedDetails.singleItem
                    }

                } catch (je: JSONException) {
                    je.printStackTrace()
                } catch (e: IllegalStateException) {
                    showInternetErrorDialog(marker)

                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    showInternetErrorDialog(marker)

                    e.printStackTrace()
                }
                } finally {
                    // Runs on every response path, including the early returns, so the group's
                    // count drops once per request.
                    dispatchGroupItemSingle.leave()
                }
            }
        })
    }


    override fun shouldRenderAsCluster(cluster: Cluster<NotdiensteClusterItem>): Boolean {
        // Example: with a minimum of 4, a group of 3 items is drawn as three separate pins and a
        // group of 4 as one cluster icon.
        return cluster.size >= mainConfig.mapClusterItemsMinimum
    }

    override fun onBeforeClusterItemRendered(
        item: NotdiensteClusterItem,
        markerOptions: MarkerOptions
    ) {
        super.onBeforeClusterItemRendered(item, markerOptions)

        markerOptions.icon(
            BitmapDescriptorFactory.defaultMarker(
                BitmapDescriptorFactory.HUE_AZURE // Other colors are HUE_RED, HUE_BLUE, HUE_CYAN
            )
        )

    }

    override fun onClusterItemRendered(clusterItem: NotdiensteClusterItem, marker: Marker) {
        Timber.logMessage("TimberOut", "onClusterItemRendered")

        // getInfoWindow and onInfoWindowClick cast this tag back to ClusterItem, and the cast
        // throws for a marker without one.
        marker.tag = clusterItem

    }

    /**
     * Zooms the camera to fit every item in the tapped cluster, but only after the detail group
     * has signalled once. Returning true consumes the tap either way.
     */
    override fun onClusterClick(cluster: Cluster<NotdiensteClusterItem>?): Boolean {

        // Each call registers another callback. The flag is read right after registering, so the
        // zoom depends on whether a callback has already run.
        dispatchGroupItemSingle.notify {
            loadingInfoWindowViewFlag = false
        }

        if (!loadingInfoWindowViewFlag) {
            val builder = LatLngBounds.Builder()
            // A null cluster returns false and leaves the click to the default handling.
            if (cluster == null) return false
            for (item in cluster.items) {
                builder.include(item.position)
            }

            val bounds = builder.build()
            try {
                // The bounds are padded by 100 pixels on each side. Errors from the camera update
                // are printed and otherwise ignored.
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        bounds,
                        100
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return true

    }

    /**
     * Opens the details screen when the full record is loaded. Otherwise it starts the detail
     * request again, and a later tap opens the screen once the record has arrived.
     */
    override fun onInfoWindowClick(marker: Marker) {
        val ctx = clusterItemView.context

        val clusterItem = marker.tag as ClusterItem
        if (ctx == null) return

        if (popUpItemDetails != null) {

            // The record and any dashboard entities travel as Serializable extras under these
            // keys; a missing dashboard entity is simply left out.
            val intent = Intent(context, NotdiensteSingleItemDetailsActivity::class.java).apply {
                putExtra("NOTDIENSTE_ITEM", popUpItemDetails as java.io.Serializable)
                dashboardSubSingleItem?.let {
                    putExtra("DASHBOARD_SUB_SINGLE_ITEM", it as java.io.Serializable)
                }
                dashboardItem?.let {
                    putExtra("DASHBOARD_ITEM", it as java.io.Serializable)
                } ?: run {
                    Timber.logMessage("dashboardItem is null RED", " " + this@NotdiensteClusterRenderer.javaClass.name)

                }

                dashboardMicrositeItem?.let {
                    putExtra("DASHBOARD_MICROSITE_ITEM", it as java.io.Serializable)
                } ?: run {
                    Timber.logMessage( "microsite is null", " " + this@NotdiensteClusterRenderer.javaClass.name)
                }


            }

            context.startActivity(intent)

            Timber.logMessage("toast reform", popUpItemDetails!!.bezeichnung.toString())

        } else {
            try {
                // detailsUrl is empty until a summary has arrived, and Request.Builder rejects an
                // empty URL with an exception, which this catch absorbs.
                fetchJsonItemDetails(marker, detailsUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Supplies the whole info-window frame for item markers. A new view is inflated on each call,
     * so nothing from the previous pop-up is carried over.
     */
    private inner class NotdiensteCustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {
        private var clusterItemView: View

        init {
            Timber.logMessage("TimberOut", "NotdiensteCustomClusterItemInfoView")

            clusterItemView =
                this@NotdiensteClusterRenderer.layoutInflater.inflate(
                    R.layout.marker_load_info_window,
                    null
                )
        }

        override fun getInfoWindow(marker: Marker): View {
            val clusterItem = marker.tag as ClusterItem

            if (marker.title == clusterItem.title) {
                Timber.logMessage("TimberOut", "getInfoWindow 1")
            } else {
                Timber.logMessage("TimberOut", "getInfoWindow 3")
            }

            // The filled layout is chosen only after a summary for the latest tap was stored. Its
            // text views stay empty if popUpItem is null.
            if (refreshInfoWindowFlag) {
                Timber.logMessage("TimberOut", "return true")
                clusterItemView =
                    this@NotdiensteClusterRenderer.layoutInflater.inflate(
                        R.layout.marker_info_window_no_image,
                        null
                    )

                val titleTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)
                val streetNameTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView)
                val streetNumberTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_region_textView)
                val rightImageView =
                    clusterItemView.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_right_imageView)
                // The chevron is tinted with the global Notdienste colour and sized to 33 dp
                // square. The -10 dp top padding shifts its content upward.
                rightImageView.setImageResource(R.drawable.ic_chevron_right_24dp)

                rightImageView.setColorFilter(Color.parseColor(GlobalApplication.notdiensteTintColor))

                val layoutParams: ViewGroup.LayoutParams = rightImageView
                    .layoutParams
                layoutParams.height =
                    HelperDate().dpsToPixels(context as AppCompatActivity, 33)

                rightImageView.layoutParams.width =
                    HelperDate().dpsToPixels(context as Activity, 33)

                rightImageView.setPadding(
                    0, helper.dpsToPixels(
                        context as Activity, -10
                    ), 0, 0
                )
                rightImageView.requestLayout()

                popUpItem?.let {
                    Timber.logMessage("TimberOut", "popUpItem != null")

                    it.let {
                        titleTextView.text = it.bezeichnung
                        streetNameTextView.text = it.strasse
                        // Postcode and town are joined with one space, for example plz "12345" and
                        // ort "Town" give "12345 Town".
                        streetNumberTextView.text = "${it.plz} ${it.ort}"
                    }

                }
            } else {
                // While the summary is loading or after it failed, the loading layout is shown.
                clusterItemView =
                    this@NotdiensteClusterRenderer.layoutInflater.inflate(
                        R.layout.marker_load_info_window,
                        null
                    )
                Timber.logMessage("TimberOut", "return ")
            }

            return clusterItemView
        }

        /**
         * Maps uses this only when getInfoWindow returns null, and getInfoWindow here always
         * returns a view.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }
    }

    /**
     * Shows the connection-problem dialog. Both answers hide the marker's info window.
     */
    private fun showInternetErrorDialog(marker: Marker?) {
        val alertFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            1
        )

        // A context that is not an AppCompatActivity, or a fragment manager that refuses the show,
        // ends in this catch instead of a crash.
        try {
            (context as AppCompatActivity).supportFragmentManager.let {
                alertFragment.show(it, "yesNoAlert")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }


        // The listener is attached after show(), on the same fragment instance, so it is in place
        // once the user answers.
        alertFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                marker!!.hideInfoWindow()

            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                marker!!.hideInfoWindow()

            }
        })
    }

}
