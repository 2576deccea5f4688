package com.melnorex.shehryarkhan.hwkommunallibrary

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.AppStoreDataEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.DashboardContentModel
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {
    /**
     * Kept index-aligned with GlobalApplication.getDashboardModulesModel(): jsonContentFetch
     * removes and inserts at the same positions in both lists.
     */
    private var dashboardBlockObjectModel: MutableList<DashboardCollapseBlockObjectModel?> =
        ArrayList<DashboardCollapseBlockObjectModel?>()
    /**
     * A value of -1 makes jsonContentFetch skip every removal and insertion, yet it still reports
     * success.
     */
    private var contentItemIndex = 0
    private val mainConfig: MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    private var singleContentRawItem: DashboardEntity? = null


    // Reports the view's size once layout has given it one, then unregisters itself
    private class DimensionsListener(
        private val view: View,
        private val layoutListener: Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener>,
        private val onDimensionsReady: (Int, Int) -> Unit
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val width = view.getWidth()
            val height = view.getHeight()

            if (width > 0 && height > 0) {
                // layoutListener.element is this same listener, so it unregisters itself before
                // the callback; a callback that triggers another layout will not fire it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener.element)
                onDimensionsReady(width, height)
            }
        }
    }

    fun View.getDimensions(onDimensionsReady: (Int, Int) -> Unit) {
        // The holder lets the listener get a reference to itself for removal, because it must
        // exist before it can be stored.
        val layoutListener = Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener>()
        // element is set before registering, so the first onGlobalLayout already finds the
        // listener to remove.
        layoutListener.element = DimensionsListener(this, layoutListener, onDimensionsReady)
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener.element)
    }

    private fun launchApp(pack: String, storeLink: String) {
        try {
            Timber.logMessage("launchIntent", "AppFound")
            val intent = Intent("android.intent.action.VIEW")
            intent.setData(Uri.parse("android-app://$pack"))
            startActivity(intent)
        } catch (_e: PackageManager.NameNotFoundException) {
            Timber.logMessage("AppNotFound", "NameNotFoundException")
            try {
                val intent =
                    Intent("android.intent.action.VIEW", Uri.parse(storeLink))
                startActivityForResult(intent, 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun isNotificationsEnabled(): Boolean {
        Timber.logMessage("isNotificationsEnabled", javaClass.getName())
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // An app-wide block wins before any channel is looked at.
        if (!notificationManager.areNotificationsEnabled()) {
            System.out.print("checkIam not covered")
            return false
        }
        val channels: MutableList<NotificationChannel> =
            notificationManager.getNotificationChannels()
        // A single channel at IMPORTANCE_NONE makes the whole check false; with no channels at all
        // the result is true.
        for (channel in channels) {
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        return true
    }

    private var mNotificationPermissionsGranted = false

    private fun requestForPushNotification() {
        // Logs only; the permission decision below does not depend on this check.
        if ((Build.VERSION.SDK_INT > 32) && (!shouldShowRequestPermissionRationale("112"))) {
            Timber.logMessage("NOTIFICATION_ASKrt", "Build.VERSION.SDK_INT > 32")
        }

        // When granted, the current system notification state is stored and the push server is
        // contacted right away.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            Timber.logMessage("NOTIFICATION_ASK", "PERMISSION_GRANTED")
            GlobalApplication.setNotificationStateFlag(
                NotificationManagerCompat.from(
                    this
                )
                    .areNotificationsEnabled()
            )

            mNotificationPermissionsGranted = true
            firstLaunchPushServer()

        } else if (shouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            Timber.logMessage("NOTIFICATION_ASK", "showInContextUI")
        } else {
            // You can directly ask for the permission.
            Timber.logMessage("NOTIFICATION_ASK", "Now")
            // The request code 112 must match the code checked when the permission result comes
            // back.
            requestPermissions(arrayOf<String>(Manifest.permission.POST_NOTIFICATIONS), 112)
        }
    }

    private fun jsonContentFetch(
        detailsUrl: String,
        handler: DatabaseService.ResultHandler<String>
    ) {
        Timber.logMessage("jsonContentFetch", "called: $detailsUrl")

        val request = Request.Builder()
            .addHeader("X-App-Version", mainConfig.getAppFrameVersion())
            .url(detailsUrl)
            .build()
        // The callback methods below run on an OkHttp worker thread, not the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
                handler.onFailure("failed", "doubleFailed43")
            }

            override fun onResponse(call: Call, response: Response) {
                // string() consumes the body, so the JSON can be read only once.
                val json = response.body?.string()

                if (json != null) {
                    val builder: GsonBuilder = GsonBuilder()
                    val gson: Gson? = builder.create()
                    try {
                        // A body starting with "<" is taken as an HTML error page rather than
                        // JSON, so it fails with a server error dialog instead of a parse
                        // exception.
                        if (json.startsWith("<")) {
                            config.showCustomDialogForServerError(this@MainActivityLibrary)
                            handler.onFailure("failed", "doubleFailed")
                            return
                        }
                        val data: DashboardContentModel? =
                            gson?.fromJson<DashboardContentModel?>(
                                json,
                                DashboardContentModel::class.java
                            )
                        if (data != null) {
                            Timber.logMessage("contentfeedss", " " + data)
                            if (data.getItems().isNotEmpty()) {
                                // Only the first item's tiles are used; any further items are
                                // ignored.
                                val tiles =
                                    data.getItems().get(0).getTiles()

                                val topImageUrl = ""
                                val submoduleContentList: MutableList<SubmodulesEntity> = ArrayList()
                                val appStoreDataModel: AppStoreDataEntity =
                                    AppStoreDataEntity("", "", "", "")
                                val submoduleEntityData: MutableList<SubmodulesEntity?> =
                                    ArrayList<SubmodulesEntity?>(submoduleContentList)
                                submoduleEntityData.add(
                                    SubmodulesEntity(
                                        "",
                                        "",
                                        "",
                                        topImageUrl,
                                        "",
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                    )
                                )
                                // The entry at contentItemIndex is replaced by the tiles. For
                                // example, with index 3 and two tiles, entry 3 is removed from
                                // both lists, the tiles go to 3 and 4, and every later entry moves
                                // down by one.
                                if (contentItemIndex != -1) {
                                    GlobalApplication.getDashboardModulesModel()
                                        .removeAt(contentItemIndex)
                                    dashboardBlockObjectModel.removeAt(contentItemIndex)
                                    Timber.logMessage(
                                        "contentIteremoveAt",
                                        contentItemIndex.toString() + ""
                                    )
                                }
                                for (k in tiles.indices) {
                                    // Each tile gets a fresh ID as its key, so the same tile
                                    // loaded twice gets two different keys.
                                    val contentItemUuniqueID: Int =
                                        generateUniqueID()


                                    Timber.logMessage(
                                        "contentItemUuniqueID " + (contentItemIndex + k),
                                        contentItemUuniqueID.toString() + ""
                                    )

                                    Timber.logMessage(
                                        "contentTitekdzz " + (contentItemIndex + k),
                                        tiles.get(k).getBezeichnung() + ""
                                    )
                                    // Inserting at contentItemIndex + k keeps the tiles in server
                                    // order. The !! calls throw if getSingleContentRawItem()
                                    // returns null, so that item must be set before this runs.
                                    if (contentItemIndex != -1) {
                                        GlobalApplication.getDashboardModulesModel().add(
                                            contentItemIndex + k,
                                            DashboardEntity(
                                                tiles.get(k).getBezeichnung(),
                                                tiles.get(k).getBezeichnung(),
                                                DashboardBlockCode.RECTANGLECONTENT.getBlockCode(),
                                                getSingleContentRawItem()!!.tintcolor,
                                                false,
                                                getSingleContentRawItem()!!.pushInternalKey,
                                                0, getSingleContentRawItem()!!.tintcolor,
                                                getSingleContentRawItem()!!.tintcolor,
                                                getSingleContentRawItem()!!.tintcolor,
                                                getSingleContentRawItem()!!.tintcolor,
                                                "",
                                                contentItemUuniqueID.toString() + "",
                                                tiles.get(k).getImage(),
                                                false,
                                                appStoreDataModel,
                                                submoduleContentList
                                            )
                                        )
                                        dashboardBlockObjectModel.add(
                                            contentItemIndex + k,
                                            DashboardCollapseBlockObjectModel(
                                                tiles.get(k).getBezeichnung(),
                                                DashboardBlockCode.RECTANGLECONTENT.getBlockCode(),
                                                0
                                            )
                                                .apply {
                                                    // The tile's links are copied one by one into a new
                                                    // list of children, and each block starts collapsed.
                                                    val children: MutableList<Any?> =
                                                        ArrayList<Any?>()
                                                    for (m in tiles.get(k)
                                                        .getLinks().indices
                                                    ) {
                                                        children.add(tiles.get(k).getLinks()[m])
                                                    }
                                                    childItems = children
                                                    setExpanded(false)
                                                    val getImagecontent =
                                                        tiles.get(k).getImage()
                                                    setTopImageUrl(getImagecontent)
                                                    setTintColorContent(getSingleContentRawItem()!!.tintcolor.toString())
                                                }
                                        )
                                    }
                                }
                                handler.onSuccess("ContentTilesSuccess")
                            } else {
                                Timber.logMessage("NoContentItems", " Empty")
                                handler.onFailure("failed", "NoContentItems12")
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showInternetErrorDialog()
                        handler.onFailure("failed", "doubleFailed35")
                    } catch (e: IllegalStateException) {
                        handler.onFailure("failed", "doubleFailed32")
                        showInternetErrorDialog()
                        e.printStackTrace()
                    } catch (e: JsonSyntaxException) {
                        showInternetErrorDialog()
                        e.printStackTrace()
                        handler.onFailure("failed", "doubleFailed38")
                    }
                }
            }
        })
    }

    companion object
}
