package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentTiles
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.DashboardContentModel
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

class DashboardSubTextModuleMainActivity : BaseActivityOrientation(),
    IDashSubModuleContentItemClickListen {
    private lateinit var dashboardSubmodulesModel: MutableList<SubmodulesEntity>
    private lateinit var dashboardBlockObjectModel: MutableList<DashboardCollapseBlockObjectModel>
    private var singleContentRawItem: SubmodulesEntity? = null
    private var dashboardItem: DashboardEntity? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private var hud: KProgressHUD? = null
    /**
     * -1 means there is no entry to replace; otherwise it is the index shared by
     * dashboardSubmodulesModel and dashboardBlockObjectModel.
     */
    private var contentItemIndex = -1


    private fun launchApp(pack: String, storeLink: String) {
        try {
            Timber.logMessage("launchIntent", "AppFound")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("android-app://$pack")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If the app is not installed, open its store page instead
            Timber.logMessage("AppNotFound", "NameNotFoundException")
            // Falls back to the store link with request code 1; if that also fails the error is
            // only printed.
            try {
                startActivityForResult(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(storeLink)
                    ), 1
                )
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    // Loads the content tiles from detailsUrl and puts them in place of the entry at contentItemIndex
    private fun jsonContentFetch(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {

        Timber.logMessage("jsonContentFetch", "SubTextModuleCalled: $detailsUrl")
        // Every content request carries the app frame version in the X-App-Version header.
        val request = Request.Builder().addHeader(
            "X-App-Version",
            mainConfig.appFrameVersion
        ).url(detailsUrl).build()
        // The callback runs on an OkHttp worker thread, so the list changes and both handler calls
        // below happen off the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // When the response has no body, neither handler.onSuccess nor handler.onFailure
                // is called.
                response.body?.string()?.let { responseRaw ->
                    GsonBuilder().create()?.let { jsonObject ->
                        try {
                            // A body starting with "<" is taken as an HTML error page, not JSON,
                            // and is reported as a server error without parsing.
                            if (responseRaw.startsWith("<")) {
                                config.showCustomDialogForServerError(this@DashboardSubTextModuleMainActivity)
                                handler.onFailure("failed", "doubleFailed")
                                return@let
                            } else {
                                jsonObject.fromJson(
                                    responseRaw,
                                    DashboardContentModel::class.java
                                )?.let {
                                    Timber.logMessage("contentfeedss", " $it")

                                    // Only the first entry of items is read; any further entries
                                    // are ignored.
                                    if (it.items.isNotEmpty()) {
                                        val contentArray =
                                            (it.items[0] as ContentItems).tiles as List<ContentTiles>
                                        // The entry at contentItemIndex is replaced by all of the
                                        // fetched tiles. Both lists lose the same index so they
                                        // stay parallel. Example: index 3 with 2 tiles removes
                                        // entry 3 and inserts tiles at 3 and 4, shifting later
                                        // entries up by one.
                                        if (contentItemIndex != -1) {
                                            dashboardSubmodulesModel.removeAt(contentItemIndex)
                                            dashboardBlockObjectModel.removeAt(contentItemIndex)
                                            Timber.logMessage(
                                                "contentIteremoveAt",
                                                contentItemIndex.toString(),
                                            )
                                        }
                                        for (contentItem in contentArray.indices) {
                                            Timber.logMessage(
                                                "contentItemUuniqueID ${contentItemIndex + contentItem}",
                                                "uniqueID"
                                            )
                                            Timber.logMessage(
                                                "contentTitekdzz ${contentItemIndex + contentItem}",
                                                "${(contentArray[contentItem]).bezeichnung}"
                                            )

                                            // With contentItemIndex at -1 nothing is removed or
                                            // inserted, yet onSuccess is still reported.
                                            if (contentItemIndex != -1) {
                                                // singleContentRawItem must be set before this
                                                // point; a null value throws NullPointerException,
                                                // which none of the catch blocks below handle.
                                                dashboardSubmodulesModel.add(
                                                    contentItemIndex + contentItem,
                                                    SubmodulesEntity(
                                                        DashboardBlockCode.RECTANGLECONTENT.blockCode,
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        0,
                                                        (contentArray[contentItem] as ContentTiles).image,
                                                        "",
                                                        "",
                                                        "",
                                                        "urlDumm",
                                                        singleContentRawItem!!.pushInternalKey
                                                    )
                                                )

                                                val createdCollapseContentBlock =
                                                    DashboardCollapseBlockObjectModel(
                                                        (contentArray[contentItem] as ContentTiles).bezeichnung,
                                                        DashboardBlockCode.RECTANGLECONTENT.blockCode,
                                                        0
                                                    )
                                                // The tile's links are copied into a list of Any to
                                                // serve as the collapsible block's children.
                                                val newList: MutableList<Any> = ArrayList()
                                                for (i in (contentArray[contentItem] as ContentTiles).links.indices) {
                                                    newList.add((contentArray[contentItem] as ContentTiles).links[i])
                                                }
                                                createdCollapseContentBlock.setChildItems(newList)
                                                createdCollapseContentBlock.setExpanded(false)
                                                createdCollapseContentBlock.setTopImageUrl((contentArray[contentItem] as ContentTiles).image)

                                                // dashboardItem must be non-null here, for the same
                                                // reason as singleContentRawItem above.
                                                createdCollapseContentBlock.setTintColorContent(
                                                    "${dashboardItem!!.tintcolor}"
                                                )

                                                // Inserted at the same index as the submodule entry,
                                                // keeping both lists aligned.
                                                dashboardBlockObjectModel.add(
                                                    contentItemIndex + contentItem,
                                                    createdCollapseContentBlock
                                                )
                                            }
                                        }
                                        handler.onSuccess("ContentTilesSuccess")
                                    } else {
                                        Timber.logMessage("NoContentItems", " Empty")
                                        handler.onFailure("failed", "NoContentItems124")
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            showInternetErrorDialog()
                            handler.onFailure("failed", "doubleFailed141")
                        } catch (e: IllegalStateException) {
                            handler.onFailure("failed", "doubleFailed0193")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog()
                            e.printStackTrace()
                            handler.onFailure("failed", "doubleFailed14564")
                        }
                    }
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()

                Timber.logMessage("TimberOut", "failed")

                showInternetErrorDialog()
                handler.onFailure("failed", "doubleFailed7221")

            }
        })
    }

    private fun progressLoadingView() {
        // The HUD can be cancelled by the user and dims the screen behind it by half.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f).show()
    }

    /**
     * Any earlier "yesNoAlert" dialog is scheduled for dismissal before the new one is shown under
     * the same tag.
     */
    private fun showInternetErrorDialog() {
        dismissAlert()

        // Create the yes/no alert dialog
        val firstFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo, 2
        )

        try {
            // show() can throw, for example after the activity's state is saved; the error is
            // logged and the listener is still attached.
            firstFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        firstFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")

                // Choosing "no" also closes the progress HUD. It is dismissed on the UI thread,
                // and nothing happens if progressLoadingView never ran.
                runOnUiThread {
                    if (hud != null) {
                        hud!!.dismiss()
                    }
                }
            }
        })
    }

    private fun dismissAlert() {
        val mainHandler = Handler(Looper.getMainLooper())
        // Posting to the main looper lets this be called from any thread. The inner Handler()
        // therefore binds to the main looper and waits 50 ms before looking up the tag; if no
        // fragment has the tag, nothing is done.
        mainHandler.post {
            Handler().postDelayed({
                val fragmentManager: FragmentManager = supportFragmentManager
                when (val prev: Fragment? = fragmentManager.findFragmentByTag("yesNoAlert")) {
                    null -> {}
                    else -> {
                        (prev as CustomAlertDialogFragment?)!!.dismiss()
                    }
                }
            }, 50)
        }
    }

    /**
     * All three checks must accept the string; a MalformedURLException from the URL constructor
     * yields false.
     */
    fun IsValidUrl(url: String?): Boolean {
        return try {
            URL(url)
            URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
        } catch (e: MalformedURLException) {
            false
        }
    }

    private fun getIdFromRes(defType: String?, context: Context, name: String): Int {
        return try {
            val identifier =
                context.resources.getIdentifier(name, defType, context.packageName)
            // getIdentifier returns 0 when no resource matches, and R.drawable.dummy_empty is
            // returned in that case whatever defType was asked for.
            if (identifier != 0) {
                Timber.logMessage("found", "getIdFromRes")
                identifier
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }

        } catch (e: RuntimeException) {
            Timber.logMessage("eefrfrfrf", e.printStackTrace().toString())
            R.drawable.dummy_empty
        }
    }

}
