/*
 * Draws the module's map items with the maps-utils clustering library, turns each item's snippet
 * into a tinted glyph marker taken from an fa_ string resource, and runs a two-stage pop-up for
 * tapped markers. A marker tap first shows a loading info window. It then loads pop-up JSON with
 * OkHttp, downloads the picture, starts a second details request and redraws the window from
 * shared fields. Those fields are popUpItem, popUpItemDetails, profileImageBitmap and
 * refreshInfoWindowFlag. The @Volatile popUpRequestId counter lets only the latest tap's responses
 * write that state, and tapping the finished window opens GeoMapIISingleItemDetailsActivity. The
 * constructor's context must be an AppCompatActivity, because dialogs, display metrics, dp
 * conversion and runOnUiThread all cast it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.CornerRadiusImageView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel.GeoMapIIMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel.GeoMapIIMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel.GeoMapIIPopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails.GeoMapIISingleItemDetailsActivity

import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher

import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Acts as the renderer and also as the cluster-click, item-click and info-window-click listener.
 * Building one instance registers it on clusterManager and googleMap through assignViews. The
 * three dashboard entities are optional and are only forwarded as Intent extras when the details
 * screen opens.
 */
class GeoMapIIClusterRenderer<GeoMapIIClusterItem : ClusterItem>(
    private val context: Context,
    private val googleMap: GoogleMap,
    private val clusterManager: ClusterManager<GeoMapIIClusterItem>,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null)
    : DefaultClusterRenderer<GeoMapIIClusterItem>(context, googleMap, clusterManager), ClusterManager.OnClusterClickListener<GeoMapIIClusterItem>, ClusterManager.OnClusterItemClickListener<GeoMapIIClusterItem>, GoogleMap.OnInfoWindowClickListener {
    companion object {
        /**
         * Character count that getInfoWindow compares title and description lengths against to
         * pick their maxLines.
         */
        private const val textStringLimit: Int = 28
        /**
         * Padding in pixels around the bounds for newLatLngBounds.
         */
        private const val BOUNDS_PADDING_PX: Int = 100
        /**
         * Timeouts in milliseconds for the picture download over HttpURLConnection only; OkHttp
         * requests use the client's own timeouts.
         */
        private const val readTimeout: Int = 5000
        private const val connectTimeout: Int = 7000
    }
    private val mContext: Context = context.applicationContext
    private lateinit var clusterIconGenerator: IconGenerator
    private lateinit var layoutInflater: LayoutInflater
    private var clusterItemView: View? = null
    /**
     * Same map as googleMap, assigned in assignViews before its two setter calls.
     */
    private var googleMapIn: GoogleMap? = null
    /**
     * urlDetails of the latest accepted pop-up response. It is reset to "" on each tap and used by
     * onInfoWindowClick when the details have not arrived yet.
     */
    private var detailsUrl: String = ""
    /**
     * Assigned only in the notify block when the picture URL is non-empty. getInfoWindow reads it
     * only under the same non-empty-URL test, and reading it before any assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var profileImageBitmap: Bitmap
    private var byteArray: ByteArray? = null
    /**
     * Written on the OkHttp callback thread and read by the notify block, the adapter and
     * onInfoWindowClick. Null means the current tap has no pop-up data.
     */
    private var popUpItem: GeoMapIIPopUpSingleItemEntity? = null
    /**
     * A non-null value lets onInfoWindowClick open the details screen instead of requesting the
     * details again.
     */
    private var popUpItemDetails: GeoMapIIItemsEntity? = null
    @Volatile
    private var popUpRequestId = 0
    /**
     * False makes getInfoWindow return the loading layout. Only a parsed pop-up response for the
     * current tap sets it to true.
     */
    private var refreshInfoWindowFlag: Boolean = false
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * The interceptor uses header(), which replaces any existing value. The addHeader calls on
     * individual requests therefore still end up sending a single X-App-Version. Connect and write
     * time out after 10 s, reads after 30 s, and connection failures are retried.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).addInterceptor { chain: Interceptor.Chain ->
        val request: Request.Builder = chain.request().newBuilder()

        request.header("X-App-Version", MainConfig().appFrameVersion)

        chain.proceed(request.build())

    }.build()
    /**
     * One enter per marker tap and one leave per pop-up response; its notify block finishes the
     * pop-up.
     */
    private val dispatchGroup: DispatchGroup = DispatchGroup()
    /**
     * Paired around the details request; onClusterClick registers a notify block on it.
     */
    private val dispatchGroupItemSingle: DispatchGroup = DispatchGroup()
    /**
     * Starts true. Only the block that onClusterClick registers on dispatchGroupItemSingle sets it
     * false, and cluster zooming is skipped while it is true.
     */
    private var loadingInfoWindowViewFlag: Boolean = true
    /**
     * assignViews runs first and needs clusterManager and googleMap. The two lines after it then
     * replace clusterIconGenerator and layoutInflater with ones built on the application context,
     * so the info window adapter later inflates with the application context.
     */
    init {
        this.assignViews()
        clusterIconGenerator = IconGenerator(context.applicationContext)
        layoutInflater = LayoutInflater.from(context.applicationContext)
    }
    /**
     * The map's info window adapter is the cluster manager's MarkerManager, which forwards to the
     * adapter of the collection that holds the marker. Single item markers live in
     * markerCollection, so they get GeoMapIICustomClusterItemInfoView. The view inflated here is
     * used later only for its context in onInfoWindowClick.
     */
    private fun assignViews() {
        if (this.dashboardItem != null ){
            Timber.logMessage("I am dashboardItem not nutrr", "efdcfv ")
        } else {
            Timber.logMessage("I am dashboardItem nutrr", "efdwcfv ")
        }
        googleMapIn = googleMap
        layoutInflater = LayoutInflater.from(this.context)
        clusterItemView = layoutInflater.inflate(
            R.layout.single_cluster_marker_view_circle,
            null
        )
        clusterIconGenerator = IconGenerator(this.context)
        val colorDrawable: Drawable? = ContextCompat.getDrawable(this.context, android.R.color.transparent)
        clusterIconGenerator.setBackground(colorDrawable)
        clusterIconGenerator.setContentView(this.clusterItemView)
        clusterManager.setOnClusterClickListener(this)
        clusterManager.setOnClusterItemClickListener(this)
        googleMapIn!!.setInfoWindowAdapter(this.clusterManager.markerManager)
        googleMapIn!!.setOnInfoWindowClickListener(this)
        this.clusterManager.markerCollection.setInfoWindowAdapter(GeoMapIICustomClusterItemInfoView())
    }
    /**
     * Trims, splits on the two-character separator and drops empty pieces. For example, "  aÄÜÄÜb
     * " gives ["a", "b"], and a blank string gives an empty list.
     */
    private fun String.stringToWords() = trim().splitToSequence("ÄÜ").filter{it.isNotEmpty()}.toList()
    /**
     * On each tap it bumps the request id, clears the previous pop-up state, shows the loading
     * window, requests the pop-up JSON and registers the block that completes the pop-up.
     * Returning false lets the default marker-click handling run too.
     */
    override fun onClusterItemClick(cluster: GeoMapIIClusterItem): Boolean {
            this.refreshInfoWindowFlag = false
            val requestId = ++popUpRequestId
            // Clearing before the new request keeps a window shown now from displaying the
            // previous tap's data.
            popUpItem = null
            popUpItemDetails = null
            detailsUrl = ""
            val marker = getMarker(cluster)
            (context as Activity).runOnUiThread { getMarker(cluster).showInfoWindow() }
            Timber.logMessage("TimberOut","onClusterItemClick")
            // Paired with exactly one leave(): either in onFailure or in the finally of
            // onResponse, which covers every path through parsing, including exceptions the inner
            // catches do not handle.
            dispatchGroup.enter()
            Timber.logMessage("TimberOut","enter ")
            val getSnippetItemString = getMarker(cluster).snippet
            // The first non-empty snippet piece is taken as the URL of the pop-up JSON, so the
            // marker snippet must hold at least one piece.
            val listUrls = getSnippetItemString!!.stringToWords() as MutableList<String>
            Timber.logMessage("beforeClusterlistUrls",listUrls.toString())
            var clickUrl = ""
            clickUrl = listUrls[0] // selected url
            val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(clickUrl).build()
            client.newCall(request).enqueue(object: okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut","failed")
                    // The marker is passed so that either dialog button can close its info window.
                    showInternetErrorDialog(marker)
                    dispatchGroup.leave()
                } // onFailure( end
                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    try {
                    val body = response.body
                    if (body != null) {
                        val jsonString = body.string()
                        if(jsonString != null){
                            val gsonInstance = GsonBuilder().create()
                            if (gsonInstance != null) {
                                try {
                                    // A body starting with "<" is treated as an HTML error page
                                    // rather than JSON. The server error dialog is shown and no
                                    // shared field changes, so the window keeps the loading
                                    // layout.
                                    if(jsonString.startsWith("<")){
                                        config.showCustomDialogForServerError(context as Activity)
                                    } else {
                                        val popUpEntity = gsonInstance.fromJson(jsonString, GeoMapIIMarkerItemPopUpModel::class.java)
                                        if(popUpEntity != null){
                                            Timber.logMessage("TimberOut","ejniu    " + popUpEntity.singleItem.bezeichnung)
                                            Timber.logMessage("TimberOut","items in    " + popUpEntity.singleItem.bild)
                                            // Only the response for the latest tap is kept.
                                            if (requestId == popUpRequestId) {
                                            popUpItem = null
                                            popUpItem = popUpEntity.singleItem
                                            // These three fields are written before leave(),
                                            // because the notify block reads popUpItem and
                                            // onInfoWindowClick uses detailsUrl.
                                            refreshInfoWindowFlag = true
                                            detailsUrl = popUpEntity.singleItem.urlDetails
                                            }
                                            Timber.logMessage("TimberOut","leave ")
                                        }
                                    }
                                } catch (exception: JSONException) {
                                    exception.printStackTrace()
                                } catch (exception: java.lang.IllegalStateException) {
                                    exception.printStackTrace()
                                    // IllegalStateException and JsonSyntaxException are Gson's
                                    // errors for mismatched or malformed JSON; both also show the
                                    // connection error dialog. A JSONException is only logged.
                                    showInternetErrorDialog(marker)
                                } catch (exception: JsonSyntaxException) {
                                    exception.printStackTrace()
                                    showInternetErrorDialog(marker)
                                }
                            }
                        }
                    }
                    } finally {
                        dispatchGroup.leave()
                    }
                } // onResponse( end
            })
            // Completes the pop-up: it downloads the picture, starts the details request for the
            // item's urlDetails, then re-shows the window on the UI thread. Maps draws an info
            // window once as a snapshot, so showInfoWindow must be called again for the adapter to
            // see refreshInfoWindowFlag. When this runs after a failed request, popUpItem is still
            // null and the flag still false, so the download and details request are skipped and
            // the loading layout is drawn again.
            dispatchGroup.notify {
                Timber.logMessage("TimberOut","notify ")
                // A null image object means no picture; an empty URL also skips the download,
                // matching getInfoWindow's imageExists test.
                if(popUpItem?.bild != null){
                    val imageUrl = popUpItem!!.bild.url
                    Timber.logMessage("click on the Urls", clickUrl)
                    Timber.logMessage("mapdispatchGroup", imageUrl)
                    if(imageUrl.isNotEmpty()){
                        // A failed download or undecodable bytes leave a blank 1x1 picture, so
                        // the details request and the info window refresh below still run.
                        val bitmap = try {
                            // MalformedURLException is an IOException, so an unparseable picture
                            // URL also takes the 1x1 fallback.
                            val bitmapUrl = URL(imageUrl)
                            val connection = bitmapUrl.openConnection() as HttpURLConnection
                            try {
                                connection.readTimeout = readTimeout
                                connection.connectTimeout = connectTimeout
                                connection.requestMethod = "GET"
                                connection.doInput = true
                                connection.connect()
                                val input: InputStream = connection.inputStream
                                // use closes the stream; decodeStream returns null for bytes it
                                // cannot decode, which the elvis below turns into the blank
                                // bitmap.
                                input.use { BitmapFactory.decodeStream(it) }
                            } finally {
                                // Runs even when decoding throws, so the connection is released on
                                // every path.
                                connection.disconnect()
                            }
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                            null
                        }
                        this.profileImageBitmap = bitmap ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    }
                }
                // additional Item Details
                // popUpItem stays null if the pop-up request failed.
                this.popUpItem?.let { fetchJsonItemDetails(marker ,it.urlDetails) }
                (context as Activity).runOnUiThread { getMarker(cluster).showInfoWindow() }
            }
            // false keeps the library's default marker-click behaviour in addition to the pop-up
            // work above.
            return false
        }
    fun isURL(text: String): Boolean {

        if(!text.startsWith("http")){
            // this is done because otherwise URL would throw an error
            val s = "https://$text"
            try {
                val url: URL = URL(s)
                // The result is unused; the call is there for its URISyntaxException, which makes
                // the method return false.
                val uri: URI = url.toURI()
                val m: Matcher = Patterns.WEB_URL.matcher(s)
                return m.matches()
            } catch (e: MalformedURLException) {
                e.printStackTrace()

            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        } else {
            try {
                val url: URL = URL(text)
                val uri: URI = url.toURI()
                val m: Matcher = Patterns.WEB_URL.matcher(text)
                return m.matches()
            } catch (e: MalformedURLException) {
                e.printStackTrace()

            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        }
        return false
    }
    /**
     * Loads the details JSON into popUpItemDetails and does not redraw the window. It is called
     * from the tap's notify block and from onInfoWindowClick when details are missing. A URL that
     * fails isURL shows the server error dialog without sending a request.
     */
    private fun fetchJsonItemDetails(marker: Marker, url: String){
        if(isURL(url)){
            // The current id is captured without incrementing it, so a newer tap makes this
            // response be discarded.
            val requestId = popUpRequestId
            val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion).url(url).build()
            // Paired with one leave(), in onFailure or in the finally of onResponse.
            dispatchGroupItemSingle.enter()
            client.newCall(request).enqueue(object: okhttp3.Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut","failed")
                    showInternetErrorDialog(marker)
                    dispatchGroupItemSingle.leave()
                } // onFailure( end
                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    try {
                    val body = response.body
                    if (body != null) {
                        val jsonString = body.string()
                        if(jsonString != null){
                            val gsonInstance = GsonBuilder().create()

                            if (gsonInstance != null) {
                                try {
                                    // Same HTML check as the pop-up request: the server error
                                    // dialog is shown and popUpItemDetails is left unchanged.
                                    if(jsonString.startsWith("<")){
                                        config.showCustomDialogForServerError(context as Activity)
                                    } else {
                                        val popUpEntityDetails = gsonInstance.fromJson(jsonString, GeoMapIIMarkerItemPopUpDetailsModel::class.java)

                                        if(popUpEntityDetails != null){
                                            Timber.logMessage("TimberOut", "popUpFeedDetails    " + popUpEntityDetails.singleItem.bezeichnung)
                                            // A details response arriving after a newer tap is
                                            // parsed but not stored.
                                            if (requestId == popUpRequestId) {
                                            popUpItemDetails = null
                                            popUpItemDetails = popUpEntityDetails.singleItem
                                            }
                                        }
                                    }
                                } catch (exception: JSONException) {
                                    exception.printStackTrace()
                                } catch (exception: java.lang.IllegalStateException) {
                                    exception.printStackTrace()
                                    showInternetErrorDialog(marker)
                                } catch (exception: JsonSyntaxException) {
                                    exception.printStackTrace()
                                    showInternetErrorDialog(marker)
                                }
                            }
                        }
                    }
                    } finally {
                        dispatchGroupItemSingle.leave()
                    }
                } // onResponse( end
            })
        } else {
            config.showCustomDialogForServerError(context as Activity)
        }
    }
    /**
     * Groups of ten or more become one cluster icon; a group of nine is drawn as nine separate
     * markers.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<GeoMapIIClusterItem>): Boolean {
        return cluster.size >= 10
    }
    /**
     * Builds each single item's marker icon from its snippet before the marker is created. Pieces
     * are title, icon id and tint, and an empty icon id falls back to the default azure marker.
     */
    override fun onBeforeClusterItemRendered(item: GeoMapIIClusterItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        val getSnippetString = item.snippet
        // The snippet is split on "ÄÜ" with empty pieces dropped. For "TitleÄÜcarÄÜ#FF0000" this
        // gives ["Title", "car", "#FF0000"]: title, icon id, tint. A snippet whose tint is empty
        // splits into fewer pieces, and its tint is then empty.
        val listItems = getSnippetString!!.stringToWords() as MutableList<String>
        Timber.logMessage("beforeClusterlistUrls",listItems.toString())
        var beforeClusterIconId = ""
        var beforeClusterIconTint = ""
        // With only one piece the icon id stays empty, so the azure default marker is used.
        if(listItems.size > 1){
            val beforeClusterBezeichnung = listItems[0]
            beforeClusterIconId = listItems[1]
            beforeClusterIconTint = listItems.getOrElse(2) { "" }
            Timber.logMessage("beforeCluster",
                "$beforeClusterBezeichnung\n$beforeClusterIconId\n$beforeClusterIconTint")
        }
        // Runs even when the branch above was skipped, so the tint is always taken from the third
        // piece, or is empty when there is none.
        beforeClusterIconTint = listItems.getOrElse(2) { "" }
        if (beforeClusterIconId.isNotEmpty()) {
            try {
                val iconId = beforeClusterIconId
                Timber.logMessage("cgzezfg", iconId)
                // A fresh view is inflated per item because each marker gets its own bitmap with
                // its own glyph and colours.
                val iconView = LayoutInflater.from(context).inflate(
                    R.layout.gep_map_ii_custom_color_marker,
                    null
                )
                val iconName =
                    iconView.findViewById(R.id.geo_map_ii_marker_font_awesome) as TextView
                val iconWithShadow =
                    iconView.findViewById(R.id.geo_map_ii_marker_top_font_awesome) as TextView
                // the icon glyph is looked up by name among the string resources
                try {
                    val stringVal: String?
                    if (iconId!!.startsWith("fa_")) {
                        // Glyphs are looked up by reflection on R.string field names, so icon ids
                        // from the snippet must match resource names. Ids not starting with "fa_"
                        // get an "fa_" prefix, and every first attempt adds "_solid". For id
                        // "car_alt" the three attempts are
                        // fa_car_alt_solid, then fa_car_alt, then fa_car_solid.
                        val myField = R.string::class.java.getDeclaredField("${iconId}_solid")
                        // getInt ignores its argument for a static field and returns the resource
                        // id. A missing name makes getDeclaredField throw NoSuchFieldException,
                        // which moves on to the next attempt.
                        val icon = myField.getInt(myField)
                        stringVal = context.getString(icon)
                    } else {
                        val myField = R.string::class.java.getDeclaredField("fa_${iconId}_solid")
                        val icon = myField.getInt(myField)
                        stringVal = context.getString(icon)
                    }
                    // With tint "#FF0000" the base glyph is red and the top glyph white; an empty
                    // tint or "#FFFFFF" gives a green base and a black top. A tint
                    // Color.parseColor rejects throws IllegalArgumentException, which counts as a
                    // failed attempt just like a missing resource.
                    if (beforeClusterIconTint!!.isNotEmpty() && beforeClusterIconTint != "#FFFFFF") {
                        iconName.setTextColor(Color.parseColor(beforeClusterIconTint))
                        iconWithShadow.setTextColor(Color.parseColor("#FFFFFF"))
                    } else {
                        iconName.setTextColor(Color.parseColor("#008000"))
                        iconWithShadow.setTextColor(Color.parseColor("#000000"))
                    }

                    // Only the top text view gets the glyph string; iconName only receives a
                    // colour.
                    iconWithShadow.text = stringVal
                    iconWithShadow.includeFontPadding = false
                    iconWithShadow.requestLayout()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Timber.logMessage("icon", "nor found error")
                    // Second attempt: the same lookup without the "_solid" suffix.
                    try {
                        val stringVal: String?
                        if (iconId!!.startsWith("fa_")) {
                            val myField = R.string::class.java.getDeclaredField("${iconId}")
                            val icon = myField.getInt(myField)
                            stringVal = context.getString(icon)
                        } else {
                            val myField = R.string::class.java.getDeclaredField("fa_${iconId}")
                            val icon = myField.getInt(myField)
                            stringVal = context.getString(icon)
                        }

                        if (beforeClusterIconTint!!.isNotEmpty() && beforeClusterIconTint != "#FFFFFF") {
                            iconName.setTextColor(Color.parseColor(beforeClusterIconTint))
                            iconWithShadow.setTextColor(Color.parseColor("#FFFFFF"))
                        } else {
                            iconName.setTextColor(Color.parseColor("#008000"))
                            iconWithShadow.setTextColor(Color.parseColor("#000000"))
                        }

                        iconWithShadow.text = stringVal
                        iconWithShadow.includeFontPadding = false
                        iconWithShadow.requestLayout()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Timber.logMessage("iconAgain", "againNotFound error")
                        try {
                            // Third attempt: every "_alt" is removed and "_solid" is added again.
                            var shortenedIcon = iconId

                            if (iconId.contains("_alt")) {
                                Timber.logMessage("TimberOut", "alt.contains")
                                shortenedIcon = iconId.replace("_alt", "")
                            }
                            val stringVal: String?
                            if (shortenedIcon!!.startsWith("fa_")) {
                                val myField = R.string::class.java.getDeclaredField("${shortenedIcon}_solid")
                                val icon = myField.getInt(myField)
                                stringVal = context.getString(icon)
                            } else {
                                val myField = R.string::class.java.getDeclaredField("fa_${shortenedIcon}_solid")
                                val icon = myField.getInt(myField)
                                stringVal = context.getString(icon)
                            }

                            if (beforeClusterIconTint!!.isNotEmpty() && beforeClusterIconTint != "#FFFFFF") {
                                iconName.setTextColor(Color.parseColor(beforeClusterIconTint))
                                iconWithShadow.setTextColor(Color.parseColor("#FFFFFF"))
                            } else {
                                iconName.setTextColor(Color.parseColor("#008000"))
                                iconWithShadow.setTextColor(Color.parseColor("#000000"))
                            }

                            iconWithShadow.text = stringVal
                            iconWithShadow.includeFontPadding = false
                            iconWithShadow.requestLayout()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            // When all three attempts fail, this code has set no glyph text, and
                            // the icon is still drawn from the view below.
                            Timber.logMessage("iconFin", "nor found error")
                        }
                    }
                }
                // An exception while inflating or rendering is caught by the outer handler and
                // leaves markerOptions without a custom icon.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, iconView)))
            } catch (ex: Exception) {
                Timber.logMessage("map", "$ex")
            }
        } else {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        }
    }

    /**
     * The tag lets the info window adapter and onInfoWindowClick cast the marker back to its item.
     */
    override fun onClusterItemRendered(clusterItem: GeoMapIIClusterItem, marker: Marker) {
        Timber.logMessage("TimberOut", "onClusterItemRendered")
        marker.tag = clusterItem
    }
    /**
     * The raw pixel counts are passed as measure specs; with no mode bits set they read as
     * UNSPECIFIED, so the view takes its wrap-content size. The bitmap matches that measured size,
     * and the context must be an Activity for the display metrics.
     */
    private fun createDrawableFromView(context: Context, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        view.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }
    /**
     * Returns false only for a null cluster. Otherwise it returns true, consuming the click, and
     * zooms to the cluster only once loadingInfoWindowViewFlag is false.
     */
    override fun onClusterClick(cluster: Cluster<GeoMapIIClusterItem>?): Boolean {
        dispatchGroupItemSingle.notify {
            this.loadingInfoWindowViewFlag = false
        }
        if(!loadingInfoWindowViewFlag) {
            cluster?.let {
                    // The bounds enclose every item position, and the camera adds
                    // BOUNDS_PADDING_PX on each side when fitting them.
                    val builder: LatLngBounds.Builder = LatLngBounds.Builder()
                    for (item: GeoMapIIClusterItem in cluster.items) {
                        val position = item.position
                        builder.include(position)
                    }
                    val bounds = builder.build()
                try {
                    // newLatLngBounds with padding throws if the map has not been laid out yet,
                    // hence the catch.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BOUNDS_PADDING_PX))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                } ?: return false
        }

        // true stops the library's default cluster-click handling from also running.
        return true
    }
    /**
     * Opens the details screen when the current tap's data allows it, otherwise requests the
     * details. Since that request only stores popUpItemDetails, a further tap is needed to open
     * the screen.
     */
    override fun onInfoWindowClick(marker: Marker) {
        // This is the constructor's context, from the view inflated in assignViews.
        val context = this.clusterItemView!!.context
        val alphaMarker: ClusterItem = marker.tag as GeoMapIIClusterItem
        // Does nothing until the tapped item's pop-up data has loaded.
        if(context != null && popUpItem != null) {
            val title = popUpItem!!.bezeichnung
            val description = popUpItem!!.beschreibung
            // Here a non-null image object is enough. getInfoWindow additionally requires a
            // non-empty URL, so an item with an empty picture URL takes this branch and needs only
            // a title.
            val imageExists = popUpItem!!.bild != null
            if(imageExists){
                if(title.isNotEmpty()) {
                    // Every extra is cast to Serializable; a failing cast or activity start is
                    // caught and logged. The dashboard extras are added only when non-null.
                    if(popUpItemDetails != null){
                        try {
                            // The first category's icon is logged when there is one.
                            Timber.logMessage("titleIn.isNotEmpty",popUpItemDetails!!.kategorienEntity.firstOrNull()?.icon.toString())
                            val i = Intent(this.context, GeoMapIISingleItemDetailsActivity::class.java)
                            i.putExtra("GEOMAPII_ITEM", popUpItemDetails as Serializable)
                            dashboardSubSingleItem?.let { i.putExtra("DASHBOARD_SUB_SINGLE_ITEM", it as Serializable) }
                            dashboardItem?.let { i.putExtra("DASHBOARD_ITEM", it as Serializable) } ?: Timber.logMessage("dashboardItem is null RED", " ${this.javaClass.name}")
                            dashboardMicrositeItem?.let { i.putExtra("DASHBOARD_MICROSITE_ITEM", it as Serializable) } ?: Timber.logMessage("microsite is null", " ${this.javaClass.name}")
                            this.context.startActivity(i)
                            Timber.logMessage("toast reform", popUpItemDetails!!.bezeichnung.toString())
                        } catch (ex: Exception){
                            ex.printStackTrace()
                            Timber.logMessage("error", Unit.toString())
                        }
                    } else {
                        try {
                            // detailsUrl comes from the accepted pop-up response; an empty or
                            // invalid value leads to the server error dialog.
                            fetchJsonItemDetails(marker ,this.detailsUrl)
                        } catch (ex: Exception){
                            ex.printStackTrace()
                        }
                    }
                }
            } else {
                // Without an image, both title and description must be non-empty; otherwise the
                // tap does nothing.
                if(title.isNotEmpty() && description.isNotEmpty()) {
                    if(popUpItemDetails != null){
                        try {
                            Timber.logMessage("Details != null",popUpItemDetails!!.kategorienEntity.firstOrNull()?.icon.toString())
                            val i = Intent(this.context, GeoMapIISingleItemDetailsActivity::class.java)
                            i.putExtra("GEOMAPII_ITEM", popUpItemDetails as Serializable)
                            dashboardSubSingleItem?.let { i.putExtra("DASHBOARD_SUB_SINGLE_ITEM", it as Serializable) }
                            dashboardItem?.let { i.putExtra("DASHBOARD_ITEM", it as Serializable) } ?: Timber.logMessage("dashboardItem is null RED", " ${this.javaClass.name}")
                            dashboardMicrositeItem?.let { i.putExtra("DASHBOARD_MICROSITE_ITEM", it as Serializable) } ?: Timber.logMessage("microsite is null", " ${this.javaClass.name}")
                            this.context.startActivity(i)
                            Timber.logMessage("toast reform", popUpItemDetails!!.bezeichnung.toString())
                        } catch (ex: Exception){
                            ex.printStackTrace()
                            Timber.logMessage("error", Unit.toString())
                        }
                    } else {
                        try {
                            fetchJsonItemDetails(marker ,this.detailsUrl)
                        } catch (ex: Exception){
                            ex.printStackTrace()
                        }
                    }
                }
            }
        }
    }
    /**
     * Reads the outer class's shared pop-up state. Because getInfoWindow always returns a view,
     * Maps uses it as the whole window and never asks getInfoContents.
     */
    private inner class GeoMapIICustomClusterItemInfoView: GoogleMap.InfoWindowAdapter {
        private var clusterItemView: View
        init {
            Timber.logMessage("TimberOut", "GeoMapIICustomClusterItemInfoView")
            // Placeholder inflation; getInfoWindow replaces this view on every call.
            clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
        }
        override fun getInfoWindow(marker: Marker): View? {
            val alphaMarker: ClusterItem = marker.tag as GeoMapIIClusterItem
            if(marker.title == alphaMarker.title){
                Timber.logMessage("TimberOut", "getInfoWindow 1")
            } else {
                Timber.logMessage("TimberOut", "getInfoWindow 3")
            }
            // False means no data for the current tap yet, so the loading layout at the end is
            // returned.
            if(this@GeoMapIIClusterRenderer.refreshInfoWindowFlag){
                Timber.logMessage("TimberOut", "return true")
                val title = popUpItem!!.bezeichnung
                val description = popUpItem!!.beschreibung
                // An image object with an empty URL was not downloaded, so it counts as no image.
                val imageExists = popUpItem!!.bild != null && popUpItem!!.bild.url.isNotEmpty()
                // Inflating anew on each call keeps sizes, texts and images set for an earlier
                // marker from carrying over.
                this.clusterItemView = layoutInflater.inflate(R.layout.marker_info_window_with_image, null)
                val infoWindowWithImageSemiTopRelativeLayout = this.clusterItemView.findViewById(R.id.info_window_pop_up_marker_with_image_semi_top_relativeLayout) as RelativeLayout
                val infoWindowWithImageShowImageRelativeLayout = this.clusterItemView.findViewById(R.id.info_window_pop_up_marker_with_image_top_linearLayout) as LinearLayout
                val infoWindowWithImageShowRightIconRelativeLayout =this.clusterItemView.findViewById(R.id.info_window_pop_up_marker_with_image_top_relativeLayout) as RelativeLayout
                val infoWindowWithImageTitleTextView = this.clusterItemView.findViewById(R.id.info_window_pop_up_marker_with_image_title_textView) as TextView
                val infoWindowWithImageStreetTextView = this.clusterItemView.findViewById(R.id.info_window_pop_up_marker_with_image_street_textView) as TextView
                // Sizes are converted from dp: the panel is 310 dp wide and the picture row 100 dp
                // high.
                infoWindowWithImageSemiTopRelativeLayout.layoutParams.width = (helper.dpsToPixels(context as AppCompatActivity, 310))
                infoWindowWithImageSemiTopRelativeLayout.requestLayout()
                infoWindowWithImageShowImageRelativeLayout.layoutParams.height = (helper.dpsToPixels(context as AppCompatActivity, 100))
                infoWindowWithImageShowImageRelativeLayout.requestLayout()
                val infoWindowWithImageShowImageImageView = this.clusterItemView.findViewById(R.id.info_window_pop_up_marker_with_image_imageView) as CornerRadiusImageView
                val infoWindowWithImageShowRightImageView = this.clusterItemView.findViewById(R.id.info_window_pop_up_marker_with_image_right_imageView) as ImageView
                // With the limit of 28: a 40-character title and 10-character description give 3
                // and 2 lines, and 40 and 40 give 2 and 2. A 10-character title with a
                // 40-character description gives 2 and 3. Equal lengths hit the first matching
                // branch, so 28 and 28 give 3 and 2.
                if (title.length >= textStringLimit && description.length <= textStringLimit) {
                    infoWindowWithImageTitleTextView.maxLines = 3
                    infoWindowWithImageStreetTextView.maxLines = 2
                } else if (title.length >= textStringLimit && description.length >= textStringLimit){
                    infoWindowWithImageTitleTextView.maxLines = 2
                    infoWindowWithImageStreetTextView.maxLines = 2
                } else if (title.length <= textStringLimit && description.length >= textStringLimit){
                    infoWindowWithImageTitleTextView.maxLines = 2
                    infoWindowWithImageStreetTextView.maxLines = 3
                } else {
                    infoWindowWithImageTitleTextView.maxLines = 2
                    infoWindowWithImageStreetTextView.maxLines = 2
                }
                infoWindowWithImageTitleTextView.ellipsize = TextUtils.TruncateAt.END
                infoWindowWithImageStreetTextView.ellipsize = TextUtils.TruncateAt.END
                infoWindowWithImageShowRightImageView.setImageResource(R.drawable.ic_chevron_right_24dp)
                infoWindowWithImageShowRightImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor))
                infoWindowWithImageShowRightImageView.layoutParams.height = HelperDate().dpsToPixels(context as AppCompatActivity, 33)
                infoWindowWithImageShowRightImageView.layoutParams.width = HelperDate().dpsToPixels(context as Activity, 33)
                // The negative top padding of 10 dp shifts the chevron upward inside its 33 dp
                // box.
                infoWindowWithImageShowRightImageView.setPadding( 0, helper.dpsToPixels(context as Activity,-10),0,0)
                infoWindowWithImageShowRightImageView.requestLayout()
                if (imageExists){
                   Timber.logMessage("mapClusimageUrl", popUpItem!!.bild.url )
                    // With a picture the text columns are 155 dp wide to leave room for the 110 dp
                    // image; without one they get 265 dp.
                    infoWindowWithImageTitleTextView.layoutParams.width = helper.dpsToPixels(context as Activity, 155)
                    infoWindowWithImageTitleTextView.requestLayout()
                    infoWindowWithImageStreetTextView.layoutParams.width = helper.dpsToPixels(context as Activity, 155)
                    infoWindowWithImageStreetTextView.requestLayout()
                    if(popUpItem != null){
                        Timber.logMessage("TimberOut","popUpItem != null")
                        infoWindowWithImageTitleTextView.text = title
                        infoWindowWithImageStreetTextView.text =description
                        infoWindowWithImageShowImageImageView.layoutParams.height = helper.dpsToPixels(context as Activity, 110)
                        infoWindowWithImageShowImageImageView.layoutParams.width = helper.dpsToPixels(context as Activity, 110)
                        infoWindowWithImageShowImageImageView.setPadding( 11,2,0,2)
                        infoWindowWithImageShowImageImageView.requestLayout()
                        infoWindowWithImageShowRightIconRelativeLayout.setBackgroundResource (R.drawable.bg_map_info)
                        infoWindowWithImageShowImageImageView.clipToOutline = true
                        infoWindowWithImageShowImageImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        // This is the downloaded picture, or the 1x1 blank bitmap when the
                        // download or decoding failed.
                        infoWindowWithImageShowImageImageView.setImageBitmap(profileImageBitmap)
                    }
                } else {
                    // A title with no description switches to the loading layout, showing only the
                    // title.
                    if (title.isNotEmpty() && description.isEmpty()) {
                        this.clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                        val infoWindowPopUpLoadingTitleTextView = this.clusterItemView.findViewById(R.id.info_window_pop_up_loading_title_textView) as TextView
                        infoWindowPopUpLoadingTitleTextView.text = title
                    } else {
                        infoWindowWithImageTitleTextView.layoutParams.width = helper.dpsToPixels(context as Activity, 265)
                        infoWindowWithImageTitleTextView.requestLayout()
                        infoWindowWithImageStreetTextView.layoutParams.width = helper.dpsToPixels(context as Activity, 265)
                        infoWindowWithImageStreetTextView.requestLayout()
                        // The image view is emptied and collapsed to 0x0 so the text columns take
                        // the freed width.
                        infoWindowWithImageShowImageImageView.setImageResource(0)
                        infoWindowWithImageShowImageImageView.setImageResource(android.R.color.transparent)
                        infoWindowWithImageShowImageImageView.layoutParams.height = 0
                        infoWindowWithImageShowImageImageView.layoutParams.width = 0
                        infoWindowWithImageShowImageImageView.setPadding( 0,0,0,0)
                        infoWindowWithImageShowImageImageView.requestLayout()
                        if(popUpItem != null){
                            Timber.logMessage("TimberOut","popUpItem != null")
                            infoWindowWithImageTitleTextView.text = title
                            infoWindowWithImageStreetTextView.text  = description
                        }
                    }
                }
            } else {
                // Shown between a tap and its parsed response, and when a response was rejected.
                this.clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                Timber.logMessage("TimberOut","return ")
            }
            return clusterItemView
        }
        override fun getInfoContents(marker: Marker): View? {
            return null
        }
    }
    /**
     * Shows a connection error dialog, and either button hides the marker's info window, so marker
     * must be non-null by then. A failure to show the dialog is only logged, and the button
     * listener is still attached.
     */
    private fun showInternetErrorDialog(marker: Marker?) {
        val yesNoDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertInternetBrokenServicesTitle, mainConfig.alertInternetBrokenServicesMessage, "", mainConfig.internetBrokenServicesActionTitleTwo,1)
        try {
            yesNoDialog.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoDialog.setOnYesNoClick(object: CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")
                marker!!.hideInfoWindow()
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
                marker!!.hideInfoWindow()
            }
        })
    } // showInternetErrorDialog( end
}
