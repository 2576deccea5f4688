/*
 * Draws map markers grouped by the Android Maps Utils clustering library and handles taps on
 * clusters, single items and their info windows. Each item's snippet holds parts split by a
 * separator: the first part is the URL of the pop-up data, and the second part, if present, is the
 * URL of the marker's image. A tap on an item sends the pop-up request through OkHttp. When that
 * request ends, a notify block downloads the pop-up picture, starts the details request and
 * reopens the info window; the adapter then builds the filled layout instead of the loading one. A
 * click on the filled window opens the details screen once the details model has arrived.
 * popUpRequestId ties each response to the latest tap.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.CornerRadiusImageView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel.GeoMapIMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel.GeoMapIMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel.GeoMapIPopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails.GeoMapISingleItemDetailsActivity

import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * The type parameter GeoMapIClusterItem stands for any ClusterItem. The three dashboard objects
 * are optional and are used only as extras when the details activity starts. The instance
 * registers itself as the cluster, cluster item and info window click listener while it is being
 * constructed, in assignViews.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class GeoMapIClusterRenderer<GeoMapIClusterItem : ClusterItem>(


    private val context: Context,
    private val googleMap: GoogleMap,
    private val clusterManager: ClusterManager<GeoMapIClusterItem>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null

    ) :


    DefaultClusterRenderer<GeoMapIClusterItem>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<GeoMapIClusterItem>,
    ClusterManager.OnClusterItemClickListener<GeoMapIClusterItem>,
    GoogleMap.OnInfoWindowClickListener {


    /**
     * A second reference to the constructor's map, assigned in assignViews. It is used only to
     * attach the info window adapter and the click listener.
     */
    private lateinit var googleMapIn: GoogleMap


    /**
     * Holds the pop-up data of the latest tap. It is cleared on each tap and filled only by the
     * response whose id still matches popUpRequestId. getInfoWindow and onInfoWindowClick both
     * read it.
     */
    private var popUpItem: GeoMapIPopUpSingleItemEntity? = null

    /**
     * Holds the details model sent to GeoMapISingleItemDetailsActivity. It is cleared on each tap
     * and filled by fetchJsonItemDetails. onInfoWindowClick opens the details screen only while it
     * is non-null.
     */
    private var popUpItemDetails: GeoMapIItemsEntity? = null
    /**
     * Incremented on each item tap and compared inside OkHttp callbacks running on other threads,
     * so it is volatile. For example, tap A takes id 1 and tap B takes id 2. If A's response
     * arrives after B's tap, 1 != 2, so A's data is not stored.
     */
    @Volatile
    private var popUpRequestId = 0

    /**
     * Assigned in the notify block of onClusterItemClick only when the pop-up has a non-empty
     * image URL. getInfoWindow shows it only in that same image case.
     */
    private lateinit var profileImageBitmap: Bitmap


    private val mContext: Context
    /**
     * This one view is inflated once and is the content of clusterIconGenerator for every marker.
     * Each Glide callback puts its bitmap into the view and renders an icon from it right away.
     * onInfoWindowClick also takes its context from this view.
     */
    private var clusterItemView: View? = null
    private lateinit var clusterIconGenerator: IconGenerator
    /**
     * Assigned twice. assignViews sets it from the constructor context, then init replaces it with
     * an application-context inflater. The inner adapter's first layout is inflated with the first
     * inflater; every later info window uses the second one.
     */
    private lateinit var layoutInflater: LayoutInflater

    /**
     * URL of the details request, taken from the latest accepted pop-up response. It is cleared on
     * each tap and reused by onInfoWindowClick to fetch the details again when they are missing.
     */
    private var detailsUrl: String


    private val mainConfig: MainConfig
    private val config: AppConfig
    private val helper: HelperDate

    /**
     * One client serves both the pop-up and the details requests. It allows 10 s to connect and
     * write and 30 s to read, and it retries on connection failure. Its callbacks run off the main
     * thread, which is why the code later hops back to the UI with runOnUiThread.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // header() replaces any value that the request builders already added with addHeader.
            // As a result, each request carries X-App-Version exactly once.
            request.header("X-App-Version", MainConfig().appFrameVersion)
            chain.proceed(request.build())
        }.build()

    /**
     * Tracks the pop-up request that onClusterItemClick starts; its notify block continues the tap
     * flow. The second group tracks the details request, and onClusterClick waits on it.
     */
    private val dispatchGroup = DispatchGroup()
    private val dispatchGroupItemSingle = DispatchGroup()

    /**
     * Decides which layout getInfoWindow builds: loading while false, filled while true. It is set
     * false before popUpItem is cleared and true only right after popUpItem is assigned, so the !!
     * in getInfoWindow finds a value.
     */
    private var refreshInfoWindowFlag = false

    /**
     * Starts true and is only ever set to false, inside the notify block that onClusterClick
     * registers. While it is true, a cluster tap leaves the camera where it is.
     */
    private var loadingInfoWindowViewFlag = true

    private var byteArray: ByteArray? = null


    init {


        // assignViews runs first. The constructor properties it reads (context, googleMap,
        // clusterManager) are already set at this point.
        assignViews()

        // Replaces the inflater that assignViews created, so later info window layouts are
        // inflated with the application context.
        layoutInflater = LayoutInflater.from(context.applicationContext)
        mContext = context.applicationContext

        detailsUrl = ""

        mainConfig = MainConfig()
        config = AppConfig()
        helper = HelperDate()
    }


    /**
     * Wires the renderer into the map. This includes the shared marker view, the icon generator
     * that renders it, and the click listeners and info window adapters of the cluster manager and
     * the map.
     */
    private fun assignViews() {


        // Only logs whether a dashboard item was passed in; nothing else depends on this check.
        if (dashboardItem != null) {
            Timber.logMessage("I am dashboardItem not nutrr", "efdcfv ")
        } else {
            Timber.logMessage("I am dashboardItem nutrr", "efdwcfv ")
        }

        googleMapIn = googleMap

        layoutInflater = LayoutInflater.from(context)



        // Inflated without a parent, so it gets no layout params from one. It is only measured and
        // drawn by the icon generator.
        clusterItemView = layoutInflater.inflate(R.layout.single_cluster_marker_view_circle, null)

        clusterIconGenerator = IconGenerator(context)
        // A transparent background replaces the icon generator's own background, so only the
        // inflated circle view appears in marker icons.
        clusterIconGenerator.setBackground(
            ContextCompat.getDrawable(
                context, android.R.color.transparent
            )
        )
        clusterIconGenerator.setContentView(clusterItemView)

        // The two click handlers differ in their return values. Item clicks return false and
        // cluster clicks return true.
        clusterManager.setOnClusterClickListener(this)
        clusterManager.setOnClusterItemClickListener(this)
        // The map hands info window requests to the cluster manager's MarkerManager, which
        // forwards each one to the adapter of the collection that owns the marker.
        googleMapIn.setInfoWindowAdapter(clusterManager.markerManager)
        googleMapIn.setOnInfoWindowClickListener(this)
        // Every cluster item marker belongs to this collection, so its info window comes from the
        // inner adapter below.
        clusterManager.markerCollection.setInfoWindowAdapter(GeoMapICustomClusterItemInfoView())
    }


    /**
     * Starts the pop-up flow for a tapped item. It resets the shared state, takes a new request
     * id, shows the loading window and sends the pop-up request. It then registers the notify
     * block that finishes the flow. It returns false, so the map's default marker click handling
     * still runs after this method.
     */
    override fun onClusterItemClick(cluster: GeoMapIClusterItem): Boolean {
        // The flag is cleared before popUpItem is set to null. Otherwise getInfoWindow could see a
        // true flag together with a null item.
        refreshInfoWindowFlag = false
        val requestId = ++popUpRequestId
        popUpItem = null
        popUpItemDetails = null
        detailsUrl = ""
        // This marker is captured for the error dialogs and for the details request that the
        // notify block starts.
        val marker = getMarker(cluster)
        (context as Activity).runOnUiThread {
            getMarker(cluster).showInfoWindow()
        }
        Timber.logMessage("TimberOut", "onClusterItemClick")
        // Paired with the leave() that runs once the request ends, whether it succeeded or not.
        // The notify block below waits for it; popUpItem stays null unless a model was parsed.
        dispatchGroup.enter()
        Timber.logMessage("TimberOut", "enter ")
        // The first snippet part is the URL of the pop-up data
        var url = getMarker(cluster).snippet
        // The snippet must be non-null. The URL is the first non-empty part, so "aÄÜb" gives "a",
        // while "ÄÜb" gives "b", because empty parts are dropped. A snippet with no non-empty part
        // makes listUrls[0] throw.
        val listUrls = url!!.stringToWords() as MutableList<String>
        Timber.logMessage("beforeClusterlistUrls", listUrls.toString())
        url = listUrls[0]

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url)
            .build()

        // Each callback ends with exactly one leave(). onFailure calls it directly, and onResponse
        // calls it in its finally block.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog(marker)
                dispatchGroup.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                try {

                // string() reads the whole body. A null body skips parsing, but the finally block
                // still balances the group.
                response.body?.string()?.let { body ->

                    val gson = GsonBuilder().create()

                    gson?.let {
                        try {

                            // A body that starts with "<" is treated as a server error page, not
                            // JSON. The server error dialog is shown and popUpItem stays null.
                            if (body.startsWith("<")) {
                                config.showCustomDialogForServerError(
                                    context as Activity
                                )
                            } else {

                                // fromJson returns null for an empty body. In that case onResponse
                                // returns; the finally block still calls leave().
                                val model = gson.fromJson(
                                    body,
                                    GeoMapIMarkerItemPopUpModel::class.java
                                ) ?: return

                                Timber.logMessage(
                                    "TimberOut",
                                    "ejniu    " + model.singleItem.bezeichnung
                                )
                                Timber.logMessage(
                                    "TimberOut", "items in    " + model.singleItem.bild.toString()
                                )

                                // Only the response for the latest tap is kept.
                                if (requestId == popUpRequestId) {
                                popUpItem = null

                                popUpItem = model.singleItem

                                refreshInfoWindowFlag = true

                                // Kept so that onInfoWindowClick can request the details again if
                                // they have not arrived when the window is clicked.
                                detailsUrl = model.singleItem.urlDetails
                                }
                                Timber.logMessage("TimberOut", "leave ")

                            }

                        } catch (e: JSONException) {
                            // A JSONException is only logged, with no dialog. Any exception not
                            // caught here still passes through the finally block below.
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            showInternetErrorDialog(marker)
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            showInternetErrorDialog(marker)
                        }

                    }
                }
                } finally {
                    dispatchGroup.leave()
                }
            }
        })

        // Runs after the pop-up request has ended. It downloads the picture, prefetches the
        // details and reopens the window, in that order. The order matters because getInfoWindow
        // reads profileImageBitmap once the window is refreshed.
        dispatchGroup.notify {

            Timber.logMessage("TimberOut", "notify ")

            // The picture is downloaded only when the pop-up data has an image object with a
            // non-empty URL.
            if (popUpItem?.bild != null) {

                val bildUrl = popUpItem?.bild?.url.toString()
                Timber.logMessage(
                    "mapdispatchGroup", bildUrl
                )


                if (bildUrl.isNotEmpty()) {

                    // A failed download or undecodable bytes leave a blank 1x1 picture, so the
                    // details request and the info window refresh below still run.
                    val bitmapImage = try {
                        // A blocking download: up to 7 s to connect and up to 5 s for each stalled
                        // read. The details request and the window refresh wait until it finishes.
                        val connection =
                            URL(bildUrl).openConnection() as HttpURLConnection
                        try {
                            connection.readTimeout = 5000
                            connection.connectTimeout = 7000
                            connection.requestMethod = "GET"
                            connection.doInput = true
                            connection.connect()
                            connection.inputStream.use { BitmapFactory.decodeStream(it) }
                        } finally {
                            // Runs even when decoding throws, so the connection is always
                            // released.
                            connection.disconnect()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    }

                    profileImageBitmap = bitmapImage ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                }
            }
            // Details are fetched ahead of time, so a later info window click can open the details
            // screen at once.
            // popUpItem stays null if the pop-up request failed.
            popUpItem?.let { fetchJsonItemDetails(marker, it.urlDetails) }


            (context as Activity).runOnUiThread {
                // Info windows are drawn as static images, so showing the window again makes the
                // map call getInfoWindow again. This time refreshInfoWindowFlag is true if the
                // latest pop-up was stored.
                getMarker(cluster).showInfoWindow()
            }

        }
        return false
    }

    // Splits a snippet into its non-empty parts separated by "ÄÜ"
    private fun String.stringToWords(): List<String> =
        trim().splitToSequence("ÄÜ").filter { it.isNotEmpty() }.toList()

    /**
     * enter() here is matched by the leave() that runs once the request ends. onClusterClick's
     * notify depends on that.
     */
    private fun fetchJsonItemDetails(marker: Marker, url: String) {

        // Reads the current id without incrementing it, so the details stay tied to the tap that
        // produced the pop-up. If another tap happens before the response arrives, the id no
        // longer matches and the response is not stored.
        val requestId = popUpRequestId

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url)
            .build()

        // Entered before the call is queued. The matching leave() runs in onFailure or in the
        // finally block of onResponse.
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

                response.body?.string()?.let { body ->


                    val gson = GsonBuilder().create()

                    gson?.let {

                        try {

                            // As with the pop-up request, a body that starts with "<" shows the
                            // server error dialog and stores nothing.
                            if (body.startsWith("<")) {
                                config.showCustomDialogForServerError(
                                    context as Activity
                                )
                            } else {

                                // An empty body gives null, and the method returns. The finally
                                // block still calls leave().
                                val model = gson.fromJson(
                                    body,
                                    GeoMapIMarkerItemPopUpDetailsModel::class.java
                                ) ?: return

                                Timber.logMessage(
                                    "TimberOut",
                                    "popUpFeedDetails    " + model.singleItem.bezeichnung
                                )
                                if (requestId == popUpRequestId) {
                                popUpItemDetails = null

                                popUpItemDetails = model.singleItem
                                }


                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                            showInternetErrorDialog(marker)
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                            showInternetErrorDialog(marker)
                        }
                    }
                }
                } finally {
                    // Leaves on every path through onResponse, including early returns and
                    // uncaught exceptions.
                    dispatchGroupItemSingle.leave()
                }
            }
        })
    }

    /**
     * A group is drawn as one cluster icon only when it has at least mapClusterItemsMinimum items.
     * For example, with a minimum of 4, a group of 3 shows three separate markers.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<GeoMapIClusterItem?>): Boolean {
        return cluster.size >= mainConfig.mapClusterItemsMinimum
    }

    /**
     * Only delegates to the superclass. Custom icons are applied later, in onClusterItemRendered,
     * once the marker exists.
     */
    override fun onBeforeClusterItemRendered(
        item: GeoMapIClusterItem, markerOptions: MarkerOptions
    ) {

        super.onBeforeClusterItemRendered(item, markerOptions)

    }

    /**
     * Runs once the marker exists. It tags the marker with its item and gives it the item's image
     * icon or a default pin.
     */
    override fun onClusterItemRendered(clusterItem: GeoMapIClusterItem, marker: Marker) {


        Timber.logMessage("TimberOut", "onClusterItemRendered")

        // getInfoWindow and onInfoWindowClick recover the item by casting this tag, so every item
        // marker needs it.
        marker.tag = clusterItem

        // The second snippet part, if present, is the URL of the marker image
        var url = clusterItem.snippet
        // The image URL is the second non-empty part. For example, "aÄÜb" gives "b", while a
        // snippet with one part gives no image URL and the default pin.
        val listUrls = url!!.stringToWords() as MutableList<String>
        Timber.logMessage("beforeClusterlistUrls", listUrls.toString())

        if (listUrls.size > 1) {
            Timber.logMessage("beforeCluster", listUrls[0] + "\n" + listUrls[1])
            url = listUrls[1]
        } else {
            url = ""
        }

        if (url.isNotEmpty()) {

            try {
                // Glide scales the image to 75x75. If the load fails, the error drawable goes to
                // onLoadFailed, which this target does not override, so the marker keeps the icon
                // it was first rendered with.
                Glide.with(
                    context
                )
                    .asBitmap()
                    .load(url)
                    .apply(
                        RequestOptions().override(75, 75)
                            .error(R.drawable.ic_photo_24dp)
                    )
                    .into(object : SimpleTarget<Bitmap>() {
                        // Glide delivers this on the main thread, so the shared view is filled and
                        // rendered before any other callback changes it.
                        override fun onResourceReady(
                            bitmap: Bitmap, transition: Transition<in Bitmap>?
                        ) {
                            (clusterItemView?.findViewById<View>(R.id.circle_imageView) as ImageView).setImageBitmap(
                                bitmap
                            )

                            // Measures and draws the shared view into a new bitmap, so the icon
                            // keeps this bitmap even after the view is reused.
                            val icon = clusterIconGenerator.makeIcon()
                            marker.setIcon(
                                BitmapDescriptorFactory.fromBitmap(icon)
                            )

                        }
                    })
            } catch (e: Exception) {
                Timber.logMessage("map", e.toString())
            }
        } else {

            // Items without an image URL get the azure default pin.
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        }
    }


    /**
     * Zooms to fit a tapped cluster, but only after loadingInfoWindowViewFlag has been cleared. It
     * always returns true, so the map's default click handling does not run for clusters.
     */
    override fun onClusterClick(cluster: Cluster<GeoMapIClusterItem>?): Boolean {
        dispatchGroupItemSingle.notify {
            loadingInfoWindowViewFlag = false

        }
        if (!loadingInfoWindowViewFlag) {

            // A null cluster returns false, which lets the default handling run.
            if (cluster == null) {
                return false
            }
            // The bounds grow to cover every item's position in the cluster.
            val builder = LatLngBounds.Builder()
            for (item in cluster.items) {
                builder.include(item.position)
            }
            // Get the LatLngBounds
            val bounds = builder.build()

            // Animate camera to the bounds
            try {
                // Padding is 100 px on each side. newLatLngBounds throws if the map has not been
                // laid out yet, and that exception is caught here.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * Opens the details screen when a filled window is clicked. If the details model has not
     * arrived, it requests the details again instead; the user must then click again once they are
     * stored.
     */
    override fun onInfoWindowClick(marker: Marker) {

        // This local context comes from the shared marker view and shadows the constructor
        // property. The intent below uses this.context explicitly.
        val context: Context = clusterItemView!!.context

        val clusterItem = marker.tag as GeoMapIClusterItem

        if (context == null) return

        // Does nothing until popUpItem, the tapped item's pop-up data, has loaded.
        val popUpItemLocal = popUpItem ?: return

        val headline = popUpItemLocal.bezeichnung
        val description = popUpItemLocal.beschreibung
        val imageUrl = popUpItemLocal.bild


        // With an image, a non-empty headline is enough. Without an image, both the headline and
        // the description must be non-empty; otherwise the click does nothing.
        if (imageUrl!=null) {

            if (headline.isNotEmpty()) {

                if (popUpItemDetails != null) {

                    // Started from the constructor context. The details model must be
                    // Serializable, or the cast below throws.
                    val intent = Intent(
                        this.context, GeoMapISingleItemDetailsActivity::class.java
                    )

                    intent.putExtra(
                        "GEOMAPI_ITEM", popUpItemDetails!! as Serializable
                    )

                    // Each dashboard extra is added only when it is non-null. The receiving
                    // activity must cope with any of them being missing.
                    if (dashboardSubSingleItem != null) {
                        intent.putExtra(
                            "DASHBOARD_SUB_SINGLE_ITEM",
                            dashboardSubSingleItem as Serializable
                        )
                    }

                    if (dashboardItem != null) {
                        intent.putExtra(
                            "DASHBOARD_ITEM", dashboardItem as Serializable
                        )
                    } else {
                        Timber.logMessage("dashboardItem is null RED", " " + this::class.java.name)
                    }
                    if (dashboardMicrositeItem != null) {
                        intent.putExtra(
                            "DASHBOARD_MICROSITE_ITEM",
                            dashboardMicrositeItem as Serializable
                        )
                    } else {
                        Timber.logMessage("microsite is null", " " + this::class.java.name)
                    }


                    this.context.startActivity(intent)

                    Timber.logMessage("toast reform", popUpItemDetails?.bezeichnung.toString())
                    // Only the image branch hides the info window after starting the activity.
                    marker.hideInfoWindow()
                } else {
                    // Uses the details URL saved from the pop-up response. The result fills
                    // popUpItemDetails for a later click; it does not open anything by itself.
                    try {
                        fetchJsonItemDetails(marker, detailsUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {


            if (headline.isNotEmpty()) {
                if (description.isNotEmpty()) {


                    // Same launch steps as the image branch, but the window stays open.
                    if (popUpItemDetails != null) {

                        val intent = Intent(
                            this.context, GeoMapISingleItemDetailsActivity::class.java
                        )

                        intent.putExtra(
                            "GEOMAPI_ITEM", popUpItemDetails!! as Serializable
                        )

                        if (dashboardSubSingleItem != null) {
                            intent.putExtra(
                                "DASHBOARD_SUB_SINGLE_ITEM",
                                dashboardSubSingleItem as Serializable

                            )
                        }

                        if (dashboardItem != null) {
                            intent.putExtra(
                                "DASHBOARD_ITEM", dashboardItem as Serializable
                            )
                        } else {
                            Timber.logMessage(
                                "dashboardItem is null RED", " " + this::class.java.name
                            )
                        }
                        if (dashboardMicrositeItem != null) {
                            intent.putExtra(
                                "DASHBOARD_MICROSITE_ITEM",
                                dashboardMicrositeItem as Serializable
                            )
                        } else {
                            Timber.logMessage("microsite is null", " " + this::class.java.name)
                        }


                        this.context.startActivity(intent)

                        Timber.logMessage("toast reform", popUpItemDetails?.bezeichnung.toString())

                    } else {
                        // Requests the details again with the saved URL, just like the image
                        // branch.
                        try {
                            fetchJsonItemDetails(marker, detailsUrl)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

    }


    /**
     * Shows the network error dialog. It is called from OkHttp callbacks when a request fails or a
     * body cannot be parsed. Both buttons close the marker's info window.
     */
    private fun showInternetErrorDialog(marker: Marker) {
        val dialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )


        try {
            // context must be an AppCompatActivity for this cast. Any failure while showing the
            // dialog is caught and only logged.
            dialogFragment.show(
                (context as AppCompatActivity).supportFragmentManager, "yesNoAlert"
            )

        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }


        // The listener is attached after show(), so it only affects the button clicks that come
        // later.
        dialogFragment.setOnYesNoClick(object :
            CustomAlertDialogFragment.OnYesNoClick {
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
     * Builds the info window for item markers. Because getInfoWindow always returns a view, the
     * map never uses getInfoContents.
     */
    private inner class GeoMapICustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {

        /**
         * Shadows the outer clusterItemView and is replaced with a new layout on every call.
         */
        private var clusterItemView: View

        init {
            Timber.logMessage("TimberOut", "GeoMapICustomClusterItemInfoView")
            // The first loading layout is inflated while assignViews runs, so it uses the inflater
            // made from the constructor context.
            clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
        }

        override fun getInfoContents(marker: Marker): View? {

            return null
        }

        /**
         * Picks a layout from the shared state. If refreshInfoWindowFlag is false, it returns the
         * loading layout. If it is true, it fills the image layout. An item with no image, a
         * headline and an empty description gets the loading layout with the headline instead.
         */
        override fun getInfoWindow(marker: Marker): View {


            // Relies on the tag that onClusterItemRendered set. The title comparison only affects
            // logging.
            val clusterItem =
                marker.tag as GeoMapIClusterItem
            if (marker.title == clusterItem.title) {
                Timber.logMessage("TimberOut", "getInfoWindow 1")
            } else {
                Timber.logMessage("TimberOut", "getInfoWindow 3")
            }


            if (refreshInfoWindowFlag) {

                Timber.logMessage("TimberOut", "return true")

                // The flag is set only after popUpItem is assigned, so it holds a value here.
                val popUpItemLocal = popUpItem!!

                val headline = popUpItemLocal.bezeichnung
                val description = popUpItemLocal.beschreibung
                val imageUrl = popUpItemLocal.bild

                // A new layout is inflated on each refresh, so sizes and texts from an earlier
                // window do not carry over.
                clusterItemView =
                    layoutInflater.inflate(R.layout.marker_info_window_with_image, null)



                val infoWindowLayout =
                    clusterItemView.findViewById<RelativeLayout>(R.id.info_window_pop_up_marker_with_image_semi_top_relativeLayout)
                val infoWindowTopLayout =
                    clusterItemView.findViewById<LinearLayout>(R.id.info_window_pop_up_marker_with_image_top_linearLayout)

                val infoWindowImageLayout =
                    clusterItemView.findViewById<RelativeLayout>(R.id.info_window_pop_up_marker_with_image_top_relativeLayout)


                val infoTitleView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_with_image_title_textView)

                val infoDetailsView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_with_image_street_textView)

                val imageView =
                    clusterItemView.findViewById<CornerRadiusImageView>(R.id.info_window_pop_up_marker_with_image_imageView)

                val tickView = clusterItemView.findViewById<ImageView>(
                    R.id.info_window_pop_up_marker_with_image_right_imageView
                )


                // The sizes are given in dp (310 wide, 100 high for the top row) and converted by
                // the helper.
                infoWindowLayout.layoutParams.width = helper.dpsToPixels(
                    context as AppCompatActivity, 310
                )
                infoWindowLayout.requestLayout()


                infoWindowTopLayout.layoutParams.height = helper.dpsToPixels(
                    context as AppCompatActivity, 100
                )
                infoWindowTopLayout.requestLayout()


                infoTitleView.maxLines = 2
                infoTitleView.ellipsize = TextUtils.TruncateAt.END

                infoDetailsView.maxLines = 2
                infoDetailsView.ellipsize = TextUtils.TruncateAt.END

                tickView.setImageResource(R.drawable.ic_chevron_right_24dp);
                // geomapOneTintColor must be a string that Color.parseColor accepts, or this line
                // throws.
                tickView.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor))
                tickView.layoutParams.height = HelperDate().dpsToPixels(
                    context as AppCompatActivity, 33
                )


                tickView.layoutParams.width = HelperDate().dpsToPixels(
                    context as Activity, 33
                )

                // A negative top padding of 10 dp shifts the chevron upward inside its 33 dp box.
                tickView.setPadding(
                    0, helper.dpsToPixels(context as Activity, -10), 0, 0
                )
                tickView.requestLayout()





                // An image object with an empty URL was not downloaded, so it counts as no image.
                if (imageUrl!=null && imageUrl.url.isNotEmpty()) {
                    val bildUrl = imageUrl.url
                    Timber.logMessage(
                        "mapClusimageUrl", bildUrl
                    )


                    // Text columns are 155 dp wide, which leaves room for the 110 dp image beside
                    // them.
                    infoTitleView.layoutParams.width = helper.dpsToPixels(
                        context as AppCompatActivity, 155
                    )
                    infoTitleView.requestLayout()


                    infoDetailsView.layoutParams.width = helper.dpsToPixels(
                        context as AppCompatActivity, 155
                    )
                    infoDetailsView.requestLayout()





                    if (popUpItem != null) {

                        Timber.logMessage("TimberOut", "popUpItem != null")
                        infoTitleView.text = headline
                        infoDetailsView.text = description


                        imageView.layoutParams.height =
                            helper.dpsToPixels(context as Activity, 110)
                        imageView.layoutParams.width = helper.dpsToPixels(context as Activity, 110)
                        // These padding values are raw pixels, not dp.
                        imageView.setPadding(
                            11,
                            2, 0, 2
                        )
                        imageView.requestLayout()


                        infoWindowImageLayout.setBackgroundResource(R.drawable.bg_map_info)

                        imageView.setClipToOutline(true)
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        // The bitmap downloaded in the notify block, or a blank 1x1 bitmap if that
                        // download failed.
                        imageView.setImageBitmap(profileImageBitmap)



                    }


                } else {

                    // The views looked up above belong to the layout that is replaced here. Only
                    // the headline is shown, in the loading layout.
                    if (headline.isNotEmpty() && description.isEmpty()) {

                        clusterItemView =
                            layoutInflater.inflate(R.layout.marker_load_info_window, null)

                        val loadingTitle =
                            clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_loading_title_textView)
                        loadingTitle.text = headline
                    } else {

                        // With no image, the text columns widen to 265 dp to use the freed space.
                        infoTitleView.layoutParams.width = helper.dpsToPixels(
                            context as AppCompatActivity, 265
                        )
                        infoTitleView.requestLayout()


                        infoDetailsView.layoutParams.width = helper.dpsToPixels(
                            context as AppCompatActivity, 265
                        )
                        infoDetailsView.requestLayout()


                        // The image is cleared and collapsed to 0x0 with no padding, so it takes
                        // no room in the layout.
                        imageView.setImageResource(0)
                        imageView.setImageResource(android.R.color.transparent)
                        imageView.layoutParams.height = 0
                        imageView.layoutParams.width = 0
                        imageView.setPadding(0, 0, 0, 0)
                        imageView.requestLayout()





                        if (popUpItem != null) {


                            Timber.logMessage("TimberOut", "popUpItem != null")
                            infoTitleView.text = headline
                            infoDetailsView.text = description
                        }
                    }

                }

            } else {
                // While the pop-up is still loading, or after it failed, a new loading layout is
                // inflated on each call.
                clusterItemView =
                    layoutInflater.inflate(R.layout.marker_load_info_window, null)

                Timber.logMessage("TimberOut", "return ")
            }
            // Returns whichever layout was built last on the path above.
            return clusterItemView
        }
    }
}
