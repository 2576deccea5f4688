/*
 * Renders company markers on a Google map through the maps-utils clustering library and loads a
 * two-stage pop-up for a tapped marker. A marker tap sends a request to the URL held in the
 * marker's snippet. Once that summary arrives, a second request fetches full details from the URL
 * the summary names. Shared fields hold the latest summary, details and details URL, and a request
 * counter keeps only the newest tap's responses. The info window shows a loading layout until the
 * summary is stored; tapping it opens the details activity once details exist, or starts the
 * details request otherwise.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel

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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails.FirmenSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel.FirmenMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel.FirmenPopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel.MarkerItemPopUpModel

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
 * Acts as both the renderer and the click listeners for the same ClusterManager, and assignViews
 * registers it with the manager and the map during construction. The three optional dashboard
 * entities are not used for drawing; they are only forwarded as extras when the details activity
 * is started.
 */
class FirmenClusterRenderer<FirmenClusterItem : ClusterItem>(private val context: Context, private val googleMap: GoogleMap, private val clusterManager: ClusterManager<FirmenClusterItem>,
                                               private var dashboardItem: DashboardEntity? = null,
                                               private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
                                               private var dashboardSubSingleItem: SubmodulesEntity? = null):
    DefaultClusterRenderer<FirmenClusterItem>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<FirmenClusterItem>,
    ClusterManager.OnClusterItemClickListener<FirmenClusterItem>,
    GoogleMap.OnInfoWindowClickListener {
    /**
     * Copy of the constructor map, set in assignViews and used there to attach the info window
     * adapter and click listener.
     */
    private var googleMapIn : GoogleMap? = null
    /**
     * Circle marker view inflated in assignViews; onInfoWindowClick reads its context, so it must
     * be set before any info window is tapped.
     */
    private var clusterItemView: View? = null
    /**
     * Selects the layout getInfoWindow builds: false gives the loading layout, true the filled
     * one. Cleared on each tap and set only when the newest tap's summary has been stored.
     */
    private var refreshInfoWindowFlag : Boolean = false
    /**
     * Runs before the property initializers declared below it, so when assignViews runs, those
     * properties still hold their JVM defaults unless it assigns them itself.
     */
    init {
        assignViews()
    }
    // assignViews() runs first; these then switch to the application context
    private var clusterIconGenerator: IconGenerator = IconGenerator(context.applicationContext)
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context.applicationContext)
    private val mContext : Context = context.applicationContext
    /**
     * Details URL from the latest summary, reset on each tap; onInfoWindowClick uses it to fetch
     * details when they are not loaded yet.
     */
    private var detailsUrl : String = ""
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Summary of the tapped company shown by getInfoWindow; cleared on every tap so an old
     * marker's text is not shown for a new one.
     */
    private var popUpItem: FirmenPopUpSingleItemEntity? = null
    /**
     * Full company record from the second request; a non-null value is what lets onInfoWindowClick
     * open the details activity.
     */
    private var popUpItemDetails: FirmenItemsEntity? = null
    /**
     * Bumped on the UI thread by each tap and read on OkHttp callback threads. Each response
     * compares the id it captured with this value and is dropped if a newer tap happened. Example:
     * tap A gets id 1, tap B gets id 2, and A's late reply still carries 1, so it is ignored.
     */
    @Volatile
    private var popUpRequestId = 0
    /**
     * One client serves both requests: connecting and sending get 10 seconds each, waiting for the
     * reply gets 30 seconds.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(10,TimeUnit.SECONDS)
            .retryOnConnectionFailure(true) //retry the request on connection failure
            .writeTimeout(10L,TimeUnit.SECONDS)  //time allocated for sending data to the server
            .readTimeout(30L, TimeUnit.SECONDS)  //time allocated for waiting response from ther server
            .addInterceptor{ chain ->
                val builder = chain.request().newBuilder()
                // header() replaces any X-App-Version value the request builders already added, so
                // each request leaves with a single value.
                builder.header("X-App-Version", MainConfig().appFrameVersion)
                chain.proceed(builder.build())
            }
            .build()
    /**
     * Tracks the summary request started in onClusterItemClick; its notify callback is what chains
     * into the details request.
     */
    private val dispatchGroup = DispatchGroup()
    /**
     * Tracks the details request; onClusterClick hooks a notify callback on it to clear
     * loadingInfoWindowViewFlag.
     */
    private val dispatchGroupItemSingle = DispatchGroup()
    /**
     * Starts true and is cleared only by the notify callback in onClusterClick; while it stays
     * true, cluster taps do not move the camera.
     */
    private var loadingInfoWindowViewFlag = true
    private fun assignViews() {
        if (dashboardItem!=null){
            Timber.logMessage("I am dashboardItem not nutrr", "efdcfv ")
        }else{
            Timber.logMessage("I am dashboardItem nutrr", "efdwcfv ")
        }
        googleMapIn = googleMap
        // Inflates with the constructor context; the property initializer that runs after this
        // block replaces this inflater with one for the application context.
        layoutInflater = LayoutInflater.from(context)
        clusterItemView = layoutInflater.inflate(R.layout.single_cluster_marker_view_circle, null)
        clusterIconGenerator = IconGenerator(context)
        // A transparent background leaves only the inflated circle view visible in the generated
        // icon.
        clusterIconGenerator.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent))
        clusterIconGenerator.setContentView(clusterItemView)


        // Registering this renderer for both click types routes cluster taps to onClusterClick and
        // single-marker taps to onClusterItemClick.
        clusterManager.setOnClusterClickListener(this)
        clusterManager.setOnClusterItemClickListener(this)
        // The marker manager becomes the map's info window adapter and hands each marker to the
        // adapter of the collection that owns it.
        googleMapIn!!.setInfoWindowAdapter(clusterManager.markerManager)
        googleMapIn!!.setOnInfoWindowClickListener(this)
        // Constructed inside assignViews, so its init inflates with the inflater assigned a few
        // lines above.
        clusterManager.getMarkerCollection().setInfoWindowAdapter(FirmenCustomClusterItemInfoView())

    }

    /**
     * Starts the pop-up flow for one marker. State from the previous tap is cleared and the
     * counter is bumped so earlier replies are discarded. The window first shows the loading
     * layout; the summary request then runs in the background, and its notify callback starts the
     * details request and shows the window again.
     */
    override fun onClusterItemClick(cluster: FirmenClusterItem): Boolean {
        refreshInfoWindowFlag = false
        val requestId = ++popUpRequestId
        popUpItem = null
        popUpItemDetails = null
        detailsUrl = ""
        val marker: Marker = getMarker(cluster)

        (context as Activity).runOnUiThread { getMarker(cluster).showInfoWindow() }
        Timber.logMessage("TimberOut" , "onClusterItemClick")


        // leave() runs once the request ends, whether it succeeded or not.
        dispatchGroup.enter()
        Timber.logMessage("TimberOut" , "enter ")
        // The marker's snippet holds the URL of the summary feed for this company.
        val snippetUrl = getMarker(cluster).snippet!!
        val request: Request = Request.Builder().addHeader("X-App-Version",
                MainConfig().appFrameVersion).url(snippetUrl ).build()
        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut" , "failed")
                showInternetErrorDialog(marker)
                dispatchGroup.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                val body = response.body?.string()
                if (null != body) {
                    body?.let {
                        val gson = GsonBuilder().create()
                        gson?.let {
                            try {
                                // A body starting with "<" is markup rather than JSON, so the
                                // server-error dialog is shown and nothing is parsed.
                                if (body.startsWith( "<")){
                                    config.showCustomDialogForServerError(this@FirmenClusterRenderer.context as Activity)
                                }else{
                                    // fromJson returns null for an empty body. This return still
                                    // calls leave() through the finally block.
                                    val popUpFeedDetails = gson.fromJson(body, MarkerItemPopUpModel::class.java) ?: return
                                    Timber.logMessage("TimberOut","ejniu    " +popUpFeedDetails.singleItem.bezeichnung)
                                    Timber.logMessage("TimberOut","items in    " +popUpFeedDetails.singleItem.strasse)

                                    // popUpItem is shared by all markers, so only the response
                                    // for the latest tap is kept.
                                    if (requestId == popUpRequestId) {
                                    popUpItem = null
                                    popUpItem = popUpFeedDetails.singleItem

                                    // Set together with popUpItem so the next showInfoWindow finds
                                    // data to fill in.
                                    refreshInfoWindowFlag = true


                                    // Kept so that a tap on the info window can still fetch
                                    // details if the second request has not finished.
                                    detailsUrl = popUpFeedDetails.singleItem.urlDetails
                                    }

                                    Timber.logMessage("TimberOut","leave ")
                                }
                            } catch (e: JSONException) {
                                // A JSONException is only printed, while the two failures caught
                                // below also show the connection error dialog for this marker.
                                e.printStackTrace()
                            }
                            catch (e: IllegalStateException){
                                e.printStackTrace()
                                showInternetErrorDialog(marker)
                            }
                            catch (e: JsonSyntaxException){
                                e.printStackTrace()
                                showInternetErrorDialog(marker)
                            }


                        }
                    }
                }

                } finally {
                    dispatchGroup.leave()
                }
            }
        })


            // popUpItem is set before leave() is called; it stays null if the request failed.
            dispatchGroup.notify(runnable = {
                Timber.logMessage("TimberOut" , "notify ")


                popUpItem?.let { fetchJsonItemDetails(marker, it.urlDetails) }
                (context as Activity).runOnUiThread { getMarker(cluster).showInfoWindow() }
            })

        // Returning false leaves the tap unconsumed, so the map's default marker handling also
        // runs.
        return false
    }

    /**
     * Second stage of the pop-up: loads the full company record from detailsUrl and stores it in
     * popUpItemDetails if no newer tap has happened. Called from the summary's notify callback,
     * and from onInfoWindowClick when details are still missing.
     */
    private fun fetchJsonItemDetails(marker: Marker, detailsUrl: String) {
        // Captured when the call starts; a tap arriving before the reply raises popUpRequestId and
        // causes this reply to be dropped.
        val requestId = popUpRequestId
        val request: Request = Request.Builder().addHeader("X-App-Version",
            MainConfig().appFrameVersion).url(detailsUrl).build()
        // enter() comes after the request is built, so a URL the builder rejects throws before the
        // group is entered and cannot leave it unbalanced.
        dispatchGroupItemSingle.enter()
        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut" , "failed")
                showInternetErrorDialog(marker)
                dispatchGroupItemSingle.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                val body = response.body?.string()
                if (null != body) {
                    body?.let {
                        val gson = GsonBuilder().create()
                        gson?.let {
                            try {
                                if (body.startsWith( "<")){
                                    config.showCustomDialogForServerError(this@FirmenClusterRenderer.context as Activity)
                                }else{
                                    // A null parse result returns from onResponse, and the finally
                                    // block still calls leave().
                                    val popUpFeedDetails = gson.fromJson(body, FirmenMarkerItemPopUpDetailsModel::class.java) ?: return
                                    Timber.logMessage("TimberOut","popUpFeedDetails    " +popUpFeedDetails.singleItem.bezeichnung)

                                    // Same staleness check as the summary reply, using the id
                                    // captured when this call began.
                                    if (requestId == popUpRequestId) {
                                    popUpItemDetails = null
                                    popUpItemDetails = popUpFeedDetails.singleItem
                                    }
                                }

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            catch (e: IllegalStateException){
                                e.printStackTrace()
                                showInternetErrorDialog(marker)
                            }
                            catch (e: JsonSyntaxException){
                                e.printStackTrace()
                                showInternetErrorDialog(marker)
                            }

                        }
                    }
                }

                } finally {
                    // Every response path, including the early return and the caught exceptions,
                    // passes here, so enter and leave stay paired; onFailure does its own leave.
                    dispatchGroupItemSingle.leave()
                }
            }
        })

    }


    /**
     * Groups smaller than mapClusterItemsMinimum are drawn as separate markers. Example: with a
     * minimum of 4, a group of 3 shows three pins and a group of 4 shows one cluster icon.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<FirmenClusterItem>): Boolean {
        return cluster.size >= mainConfig.mapClusterItemsMinimum
    }
    override fun onBeforeClusterItemRendered(item: FirmenClusterItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // Every single company marker uses the default pin tinted azure.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
    }
    override fun onClusterItemRendered(clusterItem: FirmenClusterItem, marker: Marker) {
        Timber.logMessage("TimberOut","onClusterItemRendered")
        // The tag holds the cluster item so getInfoWindow and onInfoWindowClick can cast it back
        // from the marker.
        marker.tag = clusterItem

    }
    /**
     * Zooms to fit every item of the tapped cluster, but only after the notify callback registered
     * here has cleared loadingInfoWindowViewFlag. Returns true to consume the tap, and false only
     * when the cluster is null.
     */
    override fun onClusterClick(cluster: Cluster<FirmenClusterItem>?): Boolean {

        // A new callback is registered on every cluster tap; each one only clears the flag, so
        // repeated registrations have the same effect.
        dispatchGroupItemSingle.notify{
            loadingInfoWindowViewFlag = false
        }
        if (!loadingInfoWindowViewFlag) {
            val builder = LatLngBounds.Builder()
            cluster?.let {
                for (item in it.items) {
                    builder.include(item.position)
                }
            } ?: return false

            // The bounds are the smallest box holding every item position of the cluster.
            val bounds = builder.build()

            try {
                // 100 is the padding in pixels around the bounds; newLatLngBounds can throw if the
                // map has not been laid out yet, and the catch only prints that.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return true

    }
    //OnInfoWindowClickListener
    override fun onInfoWindowClick(marker: Marker) {
        // Shadows the constructor context inside this method; the intent below uses this.context
        // explicitly.
        val context: Context = clusterItemView!!.context
        val clusterItem : ClusterItem = marker.tag as FirmenClusterItem
        if (context != null) {

            // With details loaded, opens the details activity; without them, starts the details
            // request so a later tap on the window can open it.
            if (popUpItemDetails != null) {
                val intent = Intent(this.context, FirmenSingleItemDetailsActivity::class.java)
                // The activity receives the record under FIRMEN_ITEM; each dashboard extra is
                // added only when its constructor argument was supplied.
                intent.putExtra("FIRMEN_ITEM", popUpItemDetails as Serializable)
                dashboardSubSingleItem?.let {
                    intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                }
                dashboardItem?.let {
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                }?:run{
                    Timber.logMessage("dashboardItem is null RED", " ${this::class.java.name}")
                }
                dashboardMicrositeItem?.let {
                    intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                }?:run{
                    Timber.logMessage("microsite is null", " ${this::class.java.name}")
                }

                this.context.startActivity(intent)
                Timber.logMessage("toast reform", "${popUpItemDetails!!.bezeichnung}")
            }else{
                try {

                    // Uses the URL stored from the latest summary; any exception from building or
                    // sending the request, such as from an unusable URL, is caught and printed.
                    fetchJsonItemDetails(marker, detailsUrl.toString())

                }catch (e: Exception){
                    e.printStackTrace()
                }
            }





        }
    }
    /**
     * Shows a yes/no dialog with the connection error texts from MainConfig; both buttons only
     * close the marker's info window.
     */
    private fun showInternetErrorDialog(marker: Marker) {
        val dialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        try {
            // Any exception from casting the context or showing the fragment is printed, and the
            // listener below is still attached.
            dialog.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()


            Timber.logMessage("e", Unit.toString())
        }
        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {

            override fun onYesClicked() {

                Timber.logMessage("TimberOut" , "onYesClicked")
                marker.hideInfoWindow()
            }

            override fun onNoClicked() {

                Timber.logMessage("TimberOut" , "onNoClicked")

                marker.hideInfoWindow()
            }

        })
    }
    /**
     * Info window adapter for single company markers; each getInfoWindow call inflates a fresh
     * view and chooses its layout from refreshInfoWindowFlag.
     */
    private inner class FirmenCustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {
        private var clusterItemView: View

        init {
            Timber.logMessage("TimberOut" , "FirmenCustomClusterItemInfoView")
            // Initial loading view; getInfoWindow replaces it before it is ever returned.
            clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window,null)

        }
        override fun getInfoWindow(marker: Marker): View {
                        val clusterItem : ClusterItem = marker.tag as FirmenClusterItem
                        // The title comparison only selects a log message and does not change the
                        // view.
                        if (marker.title == clusterItem.title){
                            Timber.logMessage("TimberOut" , "getInfoWindow 1")
                        }else{
                            Timber.logMessage("TimberOut" , "getInfoWindow 3")

                        }
                        if (refreshInfoWindowFlag){
                            Timber.logMessage("TimberOut" , "return true")
                            // The map draws the returned view as a static image, so this filled
                            // layout only appears after showInfoWindow is called again once the
                            // summary has arrived.
                            clusterItemView = layoutInflater.inflate(R.layout.marker_info_window_no_image,null)
                            val titleTextView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_title_textView) as TextView
                            val streetTextView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_street_textView) as TextView
                            val regionTextView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_region_textView) as TextView
                            val iconImageView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_with_image_right_imageView) as ImageView
                            iconImageView.setImageResource(R.drawable.ic_chevron_right_24dp)
                            // The chevron is tinted with the colour string in
                            // GlobalApplication.firmenTintColor; parseColor throws if that string
                            // is not a valid colour.
                            iconImageView.setColorFilter(Color.parseColor(GlobalApplication.firmenTintColor))
                            iconImageView.apply {
                                // Sizes the chevron to 33dp square and shifts it upward with a
                                // negative 10dp top padding.
                                this.layoutParams.height = HelperDate().dpsToPixels(this@FirmenClusterRenderer.context as AppCompatActivity, 33)
                                this.layoutParams.width  = HelperDate().dpsToPixels(this@FirmenClusterRenderer.context as AppCompatActivity, 33)
                                this.setPadding(0, helper.dpsToPixels(this@FirmenClusterRenderer.context as AppCompatActivity, -10), 0, 0)
                                this.requestLayout()
                            }
                            if(popUpItem != null){
                                Timber.logMessage("TimberOut" , "popUpItem != null")
                                titleTextView.text = popUpItem!!.bezeichnung
                                streetTextView.text = popUpItem!!.strasse
                                // Joins postcode and place with one space, e.g. plz "12345" and
                                // ort "Musterstadt" give "12345 Musterstadt".
                                regionTextView.text = popUpItem!!.plz + " "+popUpItem!!.ort
                            }
                        }else {
                            // Without a stored summary, the loading layout is returned instead.
                            clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window,null)
                            Timber.logMessage("TimberOut" , "return ")

                        }







            return clusterItemView
        }
        /**
         * Only consulted when getInfoWindow returns null, which it never does here, so this value
         * is never used.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }
    }































}
