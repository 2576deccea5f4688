/*
 * Shows gastronomie places as clustered Google Maps pins and loads each pin's pop-up data over the
 * network when it is tapped. A tap on a pin sends a pop-up request to the URL stored in the marker
 * snippet, and the info window shows a loading layout until a response fills popUpItem and sets
 * refreshInfoWindowFlag. The notify block on the first dispatch group then starts a second request
 * for the full item and shows the window again. The popUpRequestId counter makes sure that only
 * results for the latest tap are stored. Tapping the filled window opens the details activity with
 * the loaded item and the dashboard entities attached.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieClusterItem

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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel.GastronomieMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel.GastronomieMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel.GastronomiePopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails.GastronomieSingleItemDetailsActivity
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
 * Acts as the renderer, the cluster and item click listener and the info-window click listener for
 * one map. The context is cast to Activity in several places and to AppCompatActivity for dp
 * sizing and dialogs, so it must be an AppCompatActivity and not an application context. The three
 * dashboard entities are optional and are only forwarded as intent extras.
 */
@Suppress("LocalVariableName")
class GastronomieClusterRenderer<GastronomieClusterItem : ClusterItem>(private val context: Context,
                    private val googleMap: GoogleMap,
                    private val clusterManager: ClusterManager<GastronomieClusterItem>,
                    private var dashboardItem: DashboardEntity? = null,
                    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
                    private var  dashboardSubSingleItem: SubmodulesEntity ? = null) : DefaultClusterRenderer<GastronomieClusterItem>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<GastronomieClusterItem>,
    ClusterManager.OnClusterItemClickListener<GastronomieClusterItem>,
    GoogleMap.OnInfoWindowClickListener {

    /**
     * Summary of the tapped place (name, street, plz, ort, urlDetails) that getInfoWindow draws;
     * it is null while a request is pending or after it failed.
     */
    private var popUpItem: GastronomiePopUpSingleItemEntity? = null
    /**
     * Full item handed to the details activity; while it is null, a tap on the info window fetches
     * it instead of opening the activity.
     */
    private var popUpItemDetails: GastronomieItemsEntity? = null
    /**
     * Incremented on every item tap; each callback compares the value it captured with the current
     * one before storing its result.
     */
    @Volatile
    private var popUpRequestId = 0

    /**
     * Gates the camera zoom in onClusterClick; only the notify block of dispatchGroupItemSingle
     * sets it to false.
     */
    private var loadingInfoWindowViewFlag: Boolean = true

    /**
     * Chooses between the loading layout (false) and the filled layout (true) in getInfoWindow.
     */
    private var refreshInfoWindowFlag: Boolean = false
    /**
     * Marker view inflated in assignViews; onInfoWindowClick reads its context, so it must be set
     * before any click arrives.
     */
    private var clusterItemView: View? = null
    private var googleMapIn: GoogleMap? = null

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so assignViews()
     * runs before every property declared below this block is set; it may only use the constructor
     * parameters and the fields declared above.
     */
    init {
        assignViews()
    }

    // Replaced with application context instances after assignViews() has run
    private var clusterIconGenerator: IconGenerator = IconGenerator(context.applicationContext)
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context.applicationContext)
    private val mContext = context.applicationContext

    /**
     * Filled from the pop-up response and used by onInfoWindowClick to retry the details request.
     */
    private var detailsUrl = ""
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    //for 30 seconds
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS) // read timeout
        .addInterceptor { chain ->
            val request = chain.request()
            // header() replaces any X-App-Version already added by a request builder, so each
            // outgoing request carries exactly one such header.
            val newRequest = request.newBuilder()
                .header("X-App-Version", MainConfig().appFrameVersion)
                .build()
            chain.proceed(newRequest)
        }
        .build()

    /**
     * Tracks the pop-up request started by onClusterItemClick; its notify block chains the details
     * request.
     */
    private val dispatchGroup = DispatchGroup()
    /**
     * Tracks the details request; onClusterClick hooks its notify block to clear
     * loadingInfoWindowViewFlag.
     */
    private val dispatchGroupItemSingle = DispatchGroup()

    /**
     * Registers this object for cluster and item clicks and routes the map's info windows through
     * the cluster manager's marker manager. The marker manager passes item markers to the adapter
     * set on markerCollection, so that adapter draws their windows.
     */
    private fun assignViews() {
        if (dashboardItem != null) {
            Timber.logMessage("I am dashboardItem not nutrr", "efdcfv ")
        } else {
            Timber.logMessage("I am dashboardItem nutrr", "efdwcfv ")
        }

        googleMapIn = googleMap

        val inflater: LayoutInflater = LayoutInflater.from(context)
        layoutInflater = inflater
        val temp_view: ViewGroup? = null
        clusterItemView = inflater.inflate(R.layout.single_cluster_marker_view_circle, temp_view)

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
        googleMapIn!!.setInfoWindowAdapter(clusterManager.markerManager)
        googleMapIn!!.setOnInfoWindowClickListener(this)
        // The adapter is created here, so its init inflates with the layoutInflater that was
        // assigned a few lines above.
        clusterManager.markerCollection.setInfoWindowAdapter(GastronomieCustomClusterItemInfoView())
    }

    /**
     * Declared as an inner class so it can read the renderer's flags, popUpItem and helpers on
     * every redraw.
     */
    private inner class GastronomieCustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {

        private lateinit var clusterItemView: View
        init {
            Timber.logMessage("TimberOut", "GastronomieCustomClusterItemInfoView")
            val mContents = layoutInflater.inflate(R.layout.marker_load_info_window, null)
            clusterItemView = mContents
        }

        /**
         * Google Maps draws an info window as a snapshot, so this is called again on every
         * showInfoWindow(). Each call inflates a new view: the loading layout until
         * refreshInfoWindowFlag is true, then the text layout filled from popUpItem.
         */
        override fun getInfoWindow(marker: Marker): View? {

            // marker.tag is the cluster item stored in onClusterItemRendered; this comparison only
            // chooses a log line.
            if(marker.title == (marker.tag as ClusterItem).title){
                Timber.logMessage("TimberOut", "getInfoWindow 1")
            }else{
                Timber.logMessage("TimberOut", "getInfoWindow 3")
            }

            if(refreshInfoWindowFlag){
                Timber.logMessage("TimberOut", "return true")
                val mContents = layoutInflater.inflate(R.layout.marker_info_window_no_image, null)
                clusterItemView = mContents

                val titleTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)
                val streetTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView)
                val regionTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_region_textView)
                val image = clusterItemView.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_right_imageView)
                image.setImageResource(R.drawable.ic_chevron_right_24dp)


                // Tints the chevron with the module's configured colour string, which
                // Color.parseColor must be able to parse.
                image.setColorFilter(Color.parseColor(GlobalApplication.gastronomieTintColor))

                image.layoutParams.height = HelperDate().dpsToPixels(context as (AppCompatActivity), 33)
                image.layoutParams.width = HelperDate().dpsToPixels(context as Activity, 33)
                // The negative top padding of -10 dp moves the 33 dp chevron upward inside its
                // slot.
                image.setPadding(0, helper.dpsToPixels(context as Activity,-10), 0, 0)
                image.requestLayout()

                // If the pop-up response was dropped as stale, the filled layout keeps its default
                // texts.
                if (popUpItem != null) {
                    Timber.logMessage("TimberOut", "popUpItem != null")
                    titleTextView.text = popUpItem!!.bezeichnung
                    streetTextView.text = popUpItem!!.strasse
                    // Joins the two fields with a space, for example plz "12345" and ort "Town"
                    // give "12345 Town".
                    regionTextView.text = popUpItem!!.plz + " " + popUpItem!!.ort
                }
            }else{
                val mContents = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                clusterItemView = mContents
                Timber.logMessage("TimberOut", "marker Loading")
            }

            return clusterItemView
        }

        /**
         * Returns null because getInfoWindow already supplies the whole window, so this method is
         * not used for content.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }


    }


    override fun onBeforeClusterItemRendered(
        item: GastronomieClusterItem,
        markerOptions: MarkerOptions
    ) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // Hue in the 0 to 360 range that BitmapDescriptorFactory expects; every single item pin
        // gets the same tinted default marker.
        val hue = 210f
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hue))
    }

    override fun onClusterItemRendered(clusterItem: GastronomieClusterItem, marker: Marker) {
        Timber.logMessage("TimberOut", "onClusterItemRendered")
        // Storing the item on its marker lets the info window adapter and onInfoWindowClick read
        // the item back from a marker alone.
        marker.tag = clusterItem
    }

    /**
     * Returns false so that the map's default marker handling also runs for the tap.
     */
    override fun onClusterItemClick(cluster: GastronomieClusterItem): Boolean {
        // Show the info window for the clicked item.
        refreshInfoWindowFlag = false
        // For example, a tap on A takes id 1 and a tap on B takes id 2; if A's response arrives
        // later, 1 no longer equals 2 and it is ignored.
        val requestId = ++popUpRequestId
        // Clearing these keeps getInfoWindow and onInfoWindowClick from showing or opening the
        // previously tapped place.
        popUpItem = null
        popUpItemDetails = null
        detailsUrl = ""
        // Captured once so the error dialog and the details fetch refer to the marker that was
        // tapped.
        val marker = getMarker(cluster)

        (context as Activity).runOnUiThread{
            getMarker(cluster).showInfoWindow()
        }

        Timber.logMessage("TimberOut", "onClusterItemClick")
        // leave() runs once the request ends, whether it succeeded or not. On network failure, an
        // HTML body or a parse error, popUpItem stays null and the details fetch does not start.
        dispatchGroup.enter()
        Timber.logMessage("TimberOut", "enter ")
        // The marker snippet holds the pop-up URL; it must be non-null and a valid http(s) URL, or
        // building the request throws.
        val URL = getMarker(cluster).snippet

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(URL!!).build()
        // OkHttp runs these callbacks on a background thread, which is why showing the window is
        // wrapped in runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                Timber.logMessage("1", "onResponse")
                val responseString =
                    response.body?.string()  //extract the json formated string from response body

                responseString?.let {
                    Timber.logMessage("2", "onResponse")   //JSON Impl ///GSON
                    val gson = GsonBuilder().create() //GSON instance
                    gson?.let {   //if we could say that to say only when we have a gson instance
                        try {
                            Timber.logMessage("3", "onResponse")

                            // A body that starts with "<" is treated as an HTML error page and is
                            // not parsed as JSON.
                            if(responseString.startsWith("<")){
                                config.showCustomDialogForServerError(context as Activity)
                            }else{
                                Timber.logMessage("4", "onResponse")

                                //create an instance of the pop-up model automatically using reflection (logical mapping)
                                val popUpFeed = gson.fromJson(
                                    responseString,
                                    GastronomieMarkerItemPopUpModel::class.java
                                )
                                // Gson returns null for an empty body, and in that case nothing is
                                // stored.
                                popUpFeed?.let {
                                    Timber.logMessage("TimberOut", "ejniu    "+popUpFeed.singleItem.bezeichnung)
                                    Timber.logMessage("TimberOut", "items in    "+popUpFeed.singleItem.strasse)
                                    // Only the response for the latest tap is kept.
                                    if (requestId == popUpRequestId) {
                                    popUpItem = null
                                    popUpItem = popUpFeed.singleItem
                                    refreshInfoWindowFlag = true
                                    detailsUrl = popUpFeed.singleItem.urlDetails
                                    }
                                    Timber.logMessage("TimberOut", "leave ")

                                }

                            }


                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: java.lang.IllegalStateException) {
                            e.printStackTrace()
                            config.showCustomDialogForServerError(context as Activity)
                        } catch (e: com.google.gson.JsonSyntaxException) {
                            e.printStackTrace()
                            config.showCustomDialogForServerError(context as Activity)
                        }
                    }
                }

                } finally {
                    dispatchGroup.leave()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog(marker)
                dispatchGroup.leave()
            }

        })


        // Runs the follow-up work attached to the pop-up dispatch group, then shows the window
        // again so that getInfoWindow redraws it with the new flag.
        dispatchGroup.notify {
            Timber.logMessage("TimberOut", "notify ")
            // popUpItem stays null if the pop-up request failed.
            popUpItem?.let { fetchJsonItemDetails(marker, it.urlDetails) }

            (context as Activity).runOnUiThread{
                getMarker(cluster).showInfoWindow()
            }

        }

        // Returning false keeps the default marker click behaviour after the request has started.
        return false

    }

    /**
     * Loads the full item from urlDetails into popUpItemDetails. It is called from the notify
     * block after a successful pop-up request and from onInfoWindowClick while details are
     * missing. The request id captured at the start drops the result if another pin was tapped in
     * the meantime.
     */
    private fun fetchJsonItemDetails(marker: Marker, urlDetails: String) {
        val requestId = popUpRequestId
        val requestItemSingle = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(urlDetails).build()
        // Entered before enqueue; a matching leave follows in the finally block of onResponse or
        // in onFailure.
        dispatchGroupItemSingle.enter()
        client.newCall(requestItemSingle).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                val responseString =
                    response.body?.string()  //extract the json formated string from response body

                responseString?.let {   //JSON Impl ///GSON
                    val gson = GsonBuilder().create() //GSON instance
                    gson?.let {   //if we could say that to say only when we have a gson instance
                        try {
                            // An HTML body shows the server error dialog, but parse failures below
                            // show the internet error dialog.
                            if(responseString.startsWith("<")){
                                config.showCustomDialogForServerError(context as Activity)
                            }else{
                                //create an instance of the details model automatically using reflection (logical mapping)
                                val popUpFeedDetails = gson.fromJson(
                                    responseString,
                                    GastronomieMarkerItemPopUpDetailsModel::class.java
                                )
                                popUpFeedDetails?.let {
                                    Timber.logMessage("TimberOut", "popUpFeedDetails    "+popUpFeedDetails.singleItem.bezeichnung)
                                    if (requestId == popUpRequestId) {
                                    popUpItemDetails = null
                                    popUpItemDetails = popUpFeedDetails.singleItem
                                    }
                                }
                             }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }  catch (e: java.lang.IllegalStateException){
                            e.printStackTrace()
                            showInternetErrorDialog(marker)
                        }
                        catch (e: com.google.gson.JsonSyntaxException){
                            e.printStackTrace()
                            showInternetErrorDialog(marker)

                        }
                    }
                }
                } finally {
                    dispatchGroupItemSingle.leave()
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog(marker)
                dispatchGroupItemSingle.leave()
            }
        })

    }


    /**
     * A group is drawn as one cluster icon only at the configured minimum size; with a minimum of
     * 4, three nearby places stay as three pins.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<GastronomieClusterItem>): Boolean {
        return cluster.size >= mainConfig.mapClusterItemsMinimum
    }


    /**
     * Returns true to consume the click. When loadingInfoWindowViewFlag is false, it zooms the
     * camera to fit every item in the cluster.
     */
    override fun onClusterClick(cluster: Cluster<GastronomieClusterItem>?): Boolean {
        // The block passed to notify clears loadingInfoWindowViewFlag; the zoom below is skipped
        // while the flag is still true.
        dispatchGroupItemSingle.notify {
            loadingInfoWindowViewFlag = false

        }

        if (!loadingInfoWindowViewFlag) {


            val builder: LatLngBounds.Builder
            if (cluster == null) {
                return false
            }
            builder = LatLngBounds.Builder()

            for (item in cluster.items) {
                builder.include(item.position)
            }

            // Get the LatLngBounds
            val bounds: LatLngBounds = builder.build()

            // Animate camera to the bounds
            try {
                // Uses 100 px of padding around the bounds; newLatLngBounds fails if the map has
                // no size yet, which the catch absorbs.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        return true
    }

    /**
     * Opens the details activity once popUpItemDetails is loaded; otherwise it requests the
     * details again from detailsUrl, so a later tap can open them.
     */
    override fun onInfoWindowClick(marker: Marker) {
        //handle click here
        Timber.logMessage("pinClick", "onInfoWindowClick")
        // This local shadows the constructor context; the intent and startActivity below
        // explicitly use this.context.
        val context = clusterItemView!!.context
        val item = (marker.tag as ClusterItem)
        if (context != null) {


            if (popUpItemDetails != null) {

                //Starting Single Item Activity
                val intent = Intent(this.context, GastronomieSingleItemDetailsActivity::class.java)
                // Each cast to Serializable requires the entity type to implement it, or a
                // ClassCastException is thrown here.
                intent.putExtra("GASTRONOMIE_ITEM", popUpItemDetails as Serializable)

                if (dashboardSubSingleItem != null) {
                    intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                }

                if(dashboardItem != null){
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                }else{
                    Timber.logMessage("dashboardItem is null RED", " ${javaClass.name}")
                }

                if(dashboardMicrositeItem != null){
                    intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                }else{
                    Timber.logMessage("microsite is null", " ${javaClass.name}")
                }

                this.context.startActivity(intent)

                Timber.logMessage("toast reform", "${popUpItemDetails!!.bezeichnung}")

            } else {
                try {
                    // detailsUrl is empty until a pop-up response has been stored, so this retry
                    // depends on an earlier successful pop-up request.
                    fetchJsonItemDetails(marker, detailsUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        }

    }



    /**
     * Shows the broken-services alert; both buttons only hide the marker's info window, so the
     * marker passed in must not be null. A failure to show the dialog is caught and logged.
     */
    private fun showInternetErrorDialog(marker: Marker?) {
        val dialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )

        // show dialog
        try {
            dialog.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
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
