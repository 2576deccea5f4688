/*
 * Draws the club markers on the map, groups them into clusters, and loads a two-stage pop-up for a
 * tapped marker over HTTP. Tapping a single marker first shows a loading info window and requests
 * the URL stored in the marker's snippet. The result fills popUpItem and switches the info window
 * to the filled layout. The callback registered on dispatchGroup then requests that entry's
 * details into popUpItemDetails and shows the window again. Tapping the info window opens the
 * details screen once the details have arrived; otherwise it retries the details request.
 * popUpRequestId is shared by both requests, so replies from an earlier tap are dropped. Tapping a
 * cluster zooms to fit its items.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsClusterItem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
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
import com.google.gson.Gson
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails.VereinsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel.VereinsMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel.VereinsMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel.VereinsPopUpSingleItemEntity

import java.io.IOException
import java.io.Serializable
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Acts as the renderer and as every click listener at the same time. The init block registers it
 * with the cluster manager and the map, so building an instance is enough to turn on click
 * handling. The three dashboard entities are used only as extras for the details screen. context
 * must be an AppCompatActivity, because it is cast to Activity and AppCompatActivity throughout.
 */
class VereinsClusterRenderer<VereinsClusterItem : ClusterItem>(
    private val context: Context,
    private val googleMap: GoogleMap,
    private val clusterManager: ClusterManager<VereinsClusterItem>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null
) : DefaultClusterRenderer<VereinsClusterItem>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<VereinsClusterItem>,
    ClusterManager.OnClusterItemClickListener<VereinsClusterItem>,
    GoogleMap.OnInfoWindowClickListener {


    /**
     * Inflated in assignViews. onInfoWindowClick uses only its context, and only as a non-null
     * check.
     */
    private lateinit var clusterItemView: View
    /**
     * Read by getInfoWindow to choose the filled layout over the loading layout. It is reset on
     * every tap and set to true only when the latest pop-up reply is stored.
     */
    private var refreshInfoWindowFlag: Boolean = false
    private var googleMapIn: GoogleMap? = null
    /**
     * Holds the entry from the first request. It is cleared on each tap, so a previous marker's
     * data is never shown.
     */
    private var popUpItem: VereinsPopUpSingleItemEntity? = null
    /**
     * Holds the result of the details request. It stays null until that reply arrives, and
     * onInfoWindowClick tests it to decide whether to open the details screen.
     */
    private var popUpItemDetails: VereinsItemsEntity? = null
    @Volatile
    private var popUpRequestId = 0


    /**
     * Kotlin runs initializers in declaration order, so this block runs before the properties
     * declared below it. assignViews must therefore touch only the constructor values and the
     * properties declared above. The later initializers then replace the inflater and icon
     * generator it set with application-context instances.
     */
    init {
        assignViews()
    }

    private var clusterIconGenerator: IconGenerator = IconGenerator(context.applicationContext)
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context.applicationContext)
    private var mContext: Context = context.applicationContext
    private var detailsUrl: String = ""
    private var mainConfig: MainConfig = MainConfig()
    private var config = AppConfig()
    private var helper = HelperDate()
    /**
     * header() replaces any header of the same name. X-App-Version is therefore sent once, even
     * though each request builder also adds it. Timeouts are 10 s for connect and write, and 30 s
     * for read.
     */
    private var client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).addInterceptor { chain ->
            var req = chain.request()
            req = req.newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
                .build()
            chain.proceed(req)
        }.build()

    /**
     * Guards the pop-up request, and dispatchGroupItemSingle guards the details request. Each
     * enter() is matched by exactly one leave(), either in onFailure or in the finally block of
     * onResponse.
     */
    private var dispatchGroup = DispatchGroup()
    private var dispatchGroupItemSingle = DispatchGroup()
    /**
     * Starts true and becomes false only when a callback registered on dispatchGroupItemSingle
     * runs. onClusterClick zooms only after that.
     */
    private var loadingInfoWindowViewFlag = true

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
        googleMapIn!!.setInfoWindowAdapter(clusterManager.markerManager as GoogleMap.InfoWindowAdapter?)
        googleMapIn!!.setOnInfoWindowClickListener(this)
        clusterManager.markerCollection.setInfoWindowAdapter(VereinsCustomClusterItemInfoView())

    }

    /**
     * Returns false so the map still runs its default marker-click handling after the request has
     * started.
     */
    override fun onClusterItemClick(cluster: VereinsClusterItem): Boolean {
        refreshInfoWindowFlag = false
        // Takes a new id and clears the previous results before any request starts. This way the
        // window first opens in its loading state and cannot open the wrong details.
        val requestId = ++popUpRequestId
        popUpItem = null
        popUpItemDetails = null
        detailsUrl = ""
        val marker = getMarker(cluster)
        (context as Activity).runOnUiThread {
            getMarker(cluster).showInfoWindow()
        }
        Timber.logMessage("TimberOut", "onClusterItemClick")
        dispatchGroup.enter()
        Timber.logMessage("TimberOut", "enter ")
        // The marker snippet is used as the pop-up URL, so a marker without a snippet throws here
        // through the !! operator.
        client.newCall(
            Request.Builder().addHeader(
                "X-App-Version",
                MainConfig().appFrameVersion
            ).url(getMarker(cluster).snippet!!).build()
        )
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog(marker)
                    dispatchGroup.leave()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                    // The body can be read only once, so the string is kept for both the HTML
                    // check and the parse.
                    val responseString = response.body?.string()

                    if (responseString != null) {
                        val gson: Gson? = GsonBuilder().create()

                        if (gson != null) {
                            try {

                                // A reply starting with "<" is treated as an HTML error page. A
                                // server-error dialog is shown instead of parsing, and the refresh
                                // flag stays false.
                                if (responseString.startsWith("<")) {
                                    config.showCustomDialogForServerError(context as Activity)

                                } else {
                                    // The early return still passes through the finally block, so
                                    // the group is left.
                                    val model = gson.fromJson(
                                        responseString,
                                        VereinsMarkerItemPopUpModel::class.java
                                    )
                                        ?: return
                                    Timber.logMessage(
                                        "TimberOut",
                                        "ejniu    " + model.singleItem.bezeichnung
                                    )
                                    Timber.logMessage(
                                        "TimberOut",
                                        "items in    " + model.singleItem.strasse
                                    )


                                    // Only the response for the latest tap is kept.
                                    if (requestId == popUpRequestId) {
                                    popUpItem = null
                                    popUpItem = model.singleItem


                                    // Set together with popUpItem, so the filled layout never
                                    // appears without data.
                                    refreshInfoWindowFlag = true
                                    // Kept so that onInfoWindowClick can retry the details request
                                    // if the first attempt did not deliver.
                                    detailsUrl = model.singleItem.urlDetails
                                    }

                                    // dispatchGroup is left in the finally block below, also after
                                    // an HTML reply or a null parse.
                                    Timber.logMessage("TimberOut", "leave ")
                                }
                            } catch (e: JSONException) {
                                // A JSONException is only logged. Gson's IllegalStateException and
                                // JsonSyntaxException, raised when the JSON does not match the
                                // model, also show the connection dialog.
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                showInternetErrorDialog(marker)
                                e.printStackTrace()
                            } catch (e: JsonSyntaxException) {
                                showInternetErrorDialog(marker)
                                e.printStackTrace()
                            }
                        }
                    }
                    } finally {
                        dispatchGroup.leave()
                    }
                }
            })

        // Once the pop-up entry has arrived, load its details and reopen the info window
        dispatchGroup.notify {
            Timber.logMessage("TimberOut", "notify ")

            // popUpItem is assigned before dispatchGroup.leave() in the response handler; it stays
            // null if the request failed.
            popUpItem?.let { fetchJsonItemDetails(marker, it.urlDetails) }
            (context as Activity).runOnUiThread {
                // The map renders an info window as a fixed image, so it must be shown again for
                // getInfoWindow to run and pick up the new state.
                getMarker(cluster).showInfoWindow()
            }
        }

        return false
    }

    /**
     * Loads the details of the current entry into popUpItemDetails. It is called from the notify
     * callback and from onInfoWindowClick. It does not redraw the info window.
     */
    private fun fetchJsonItemDetails(
        marker: Marker,
        urlIn: String
    ) {

        // Reads the current id without incrementing it, so a tap made while this request is
        // running makes its reply stale.
        val requestId = popUpRequestId
        val request = Request.Builder().addHeader(
                "X-App-Version",
                MainConfig().appFrameVersion
            ).url(urlIn).build()
        // The group is entered only after the Request is built. A blank or malformed URL, for
        // which OkHttp's url() throws, therefore leaves the group untouched, and the exception
        // goes to the caller.
        dispatchGroupItemSingle.enter()

        client.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog(marker)
                    dispatchGroupItemSingle.leave()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                    val responseString = response.body?.string()

                    if (responseString != null) {
                        val gson: Gson? = GsonBuilder().create()

                        if (gson != null) {
                            try {
                                if (responseString.startsWith("<")) {
                                    config.showCustomDialogForServerError(context as Activity)
                                } else {
                                    val model = gson.fromJson(
                                        responseString,
                                        VereinsMarkerItemPopUpDetailsModel::class.java
                                    )
                                        ?: return
                                    Timber.logMessage(
                                        "TimberOut",
                                        "popUpFeedDetails    " + model.singleItem.bezeichnung
                                    )


                                    // Only a reply that belongs to the latest tap is stored, and
                                    // the stored value is what the info window opens.
                                    if (requestId == popUpRequestId) {
                                    popUpItemDetails = null

                                    popUpItemDetails = model.singleItem
                                    }


                                    // dispatchGroupItemSingle is left in the finally block below,
                                    // whatever the reply.
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                showInternetErrorDialog(marker)
                                e.printStackTrace()
                            } catch (e: JsonSyntaxException) {
                                showInternetErrorDialog(marker)
                                e.printStackTrace()
                            }
                        }
                    }
                    } finally {
                        dispatchGroupItemSingle.leave()
                    }
                }
            })

    }


    /**
     * Groups are drawn as one cluster icon only when they reach the configured minimum. With a
     * minimum of 4, three nearby items are drawn as three separate markers.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<VereinsClusterItem>): Boolean {
        return cluster.size >= mainConfig.mapClusterItemsMinimum
    }

    override fun onBeforeClusterItemRendered(item: VereinsClusterItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // The value is a hue in degrees from 0 to 360 for the default pin, so every single-item
        // marker has the same color.
        markerOptions.icon(
            BitmapDescriptorFactory.defaultMarker(210.0f))
    }

    override fun onClusterItemRendered(clusterItem: VereinsClusterItem, marker: Marker) {
        Timber.logMessage("TimberOut", "onClusterItemRendered")
        // The tag is what the info-window adapter and onInfoWindowClick cast to ClusterItem. A
        // marker without a tag makes getInfoWindow throw.
        marker.tag = clusterItem

    }

    /**
     * Registers another callback on dispatchGroupItemSingle on every call. While
     * loadingInfoWindowViewFlag is still true, the click is consumed with no zoom. Returning true
     * in both branches stops the map's default handling.
     */
    override fun onClusterClick(cluster: Cluster<VereinsClusterItem>?): Boolean {
        dispatchGroupItemSingle.notify {
            loadingInfoWindowViewFlag = false
        }
        if (!loadingInfoWindowViewFlag) {
            if (cluster == null) {
                return false
            }
            // Builds bounds around every item of the cluster and animates to them with 100 px
            // padding. Any exception from the camera update is logged, and the click still counts
            // as handled.
            val builder = LatLngBounds.Builder()

            cluster.items.forEach { i ->
                builder.include(i.position)
            }
            val bounds = builder.build()
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return true
        }
        return true
    }


    override fun onInfoWindowClick(marker: Marker) {

        // This local value shadows the constructor property, so the intent below uses this.context
        // to reach the Activity.
        val context: Context? = clusterItemView.context
        val infoWindow =
            marker.tag as ClusterItem


        if (context != null) {

            // Opens the details screen only when the details have arrived. Otherwise it asks for
            // them again, and a later tap on the window opens the screen.
            if (popUpItemDetails!=null) {
                val intent = Intent(
                    this.context,
                    VereinsSingleItemDetailsActivity::class.java
                )
                // Each as Serializable cast throws if the entity class does not implement
                // Serializable.
                intent.putExtra("VEREINS_ITEM", popUpItemDetails as Serializable)
                if (dashboardSubSingleItem != null) {
                    intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                }
                if (dashboardItem != null) {
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                } else {
                    Timber.logMessage("dashboardItem is null RED", " ${this.javaClass.name}")
                }
                if (dashboardMicrositeItem != null) {
                    intent.putExtra(
                        "DASHBOARD_MICROSITE_ITEM",
                        dashboardMicrositeItem as Serializable
                    )
                } else {
                    Timber.logMessage("microsite is null", " ${this.javaClass.name}")
                }

                this.context.startActivity(intent)
                Timber.logMessage("toast reform", "${popUpItemDetails!!.bezeichnung}")
            } else {
                try {
                    // If no pop-up reply arrived, detailsUrl can still be empty. OkHttp then
                    // throws from url(), and the catch here absorbs it.
                    fetchJsonItemDetails(marker,detailsUrl)
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
        }


    }

    /**
     * Called from OkHttp background threads as well as the main thread. A failure while showing
     * the dialog is only logged. Either button closes the marker's info window.
     */
    private fun showInternetErrorDialog(marker: Marker) {
        val alert = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage, "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            1
        )

        try {
            alert.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        // The listener is attached after show(). Both callbacks only hide the info window.
        alert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {

            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                marker.hideInfoWindow()
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                marker.hideInfoWindow()
            }
        })

    }

    /**
     * Supplies the whole info-window view for item markers. Because getInfoWindow never returns
     * null, getInfoContents is not used. It reads the outer refreshInfoWindowFlag and popUpItem on
     * every call.
     */
    private inner class VereinsCustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {

        private var clusterItemView: View

        init {
            Timber.logMessage("TimberOut", "VereinsCustomClusterItemInfoView")

            // The loading layout inflated here is replaced on every getInfoWindow call.
            clusterItemView =
                layoutInflater.inflate(R.layout.marker_load_info_window, null)
        }


        override fun getInfoWindow(
            marker: Marker
        ): View? {


            // The adapter is attached only to the item-marker collection, so the tag is expected
            // to be set by onClusterItemRendered. The !! operator throws otherwise.
            val infoWindow: ClusterItem? =
                marker.tag as ClusterItem?


            if (marker.title == infoWindow!!.title) {
                Timber.logMessage("TimberOut", "getInfoWindow 1")
            } else {
                Timber.logMessage("TimberOut", "getInfoWindow 3")
            }

            if (refreshInfoWindowFlag) {


                Timber.logMessage("TimberOut", "return true")
                // A new view is inflated on each call, because the map renders the returned view
                // as an image.
                clusterItemView =
                    layoutInflater.inflate(R.layout.marker_info_window_no_image, null)


                val titleTextView: TextView =
                    clusterItemView.findViewById(R.id.info_window_pop_up_marker_title_textView)
                val streetTextView: TextView =
                    clusterItemView.findViewById(R.id.info_window_pop_up_marker_street_textView)
                val regionTextView: TextView =
                    clusterItemView.findViewById(R.id.info_window_pop_up_marker_region_textView)

                val imageView: ImageView =
                    clusterItemView.findViewById(R.id.info_window_pop_up_marker_with_image_right_imageView) as ImageView
                imageView.setImageResource(R.drawable.ic_chevron_right_24dp)
                // Color.parseColor throws IllegalArgumentException if the configured tint string
                // cannot be parsed.
                imageView.setColorFilter(
                    Color.parseColor(
                        GlobalApplication.vereinsTintColor
                    )
                )
                // Sizes the chevron to 33 dp square, and the negative top padding moves it up by
                // 10 dp.
                imageView.layoutParams.height =
                    HelperDate().dpsToPixels(context as AppCompatActivity, 33)
                imageView.layoutParams.width =
                    HelperDate().dpsToPixels(context, 33)
                imageView.setPadding(
                    0,
                    helper.dpsToPixels(context, -10),
                    0,
                    0
                )
                imageView.requestLayout()


                // A second check, even though the refresh flag is set only together with
                // popUpItem.
                if (popUpItem != null) {
                    Timber.logMessage("TimberOut", "popUpItem != null")
                    titleTextView.text = popUpItem!!.bezeichnung
                    streetTextView.text = popUpItem!!.strasse
                    regionTextView.text = popUpItem!!.plz + " " + popUpItem!!.ort
                }


            } else {
                // Used while no reply for the latest tap has arrived, or after a failure left the
                // flag false.
                clusterItemView =
                    layoutInflater.inflate(R.layout.marker_load_info_window, null)
                Timber.logMessage("TimberOut", "return ")
            }

            return clusterItemView
        }

        override fun getInfoContents(marker: Marker): View? {
            return null
        }

    }

}
