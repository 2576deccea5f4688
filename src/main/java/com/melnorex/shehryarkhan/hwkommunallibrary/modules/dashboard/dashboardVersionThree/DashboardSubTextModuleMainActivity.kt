package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

// Activity that shows a dashboard sub-module with text content.
class DashboardSubTextModuleMainActivity : BaseActivityOrientation(), IDashSubModuleContentItemClickListen
{

    //all the widget variables with its type
    private var mainTopRelativeLayout : RelativeLayout?= null
    private var backBtnImageView : ImageButton ?= null
    private var detailsTextRelativeLayout : RelativeLayout ?= null
    private var detailsTopTextView : TextView ?= null
    private var detailsShortTopTextView : TextView ?= null
    private var dashboardSubViewBackgroundImageView : ImageView ?= null
    private var dummyTopNavView : ImageView ?= null
    private var hud: KProgressHUD ?= null

    //dashboard block objects
    private var  dashboardBlockObjectModel: MutableList<DashboardCollapseBlockObjectModel> = arrayListOf()

    private val mainConfig = MainConfig()


    //save the global data variables here
    private var dashboardItem : DashboardEntity ?= null
    private var dashboardMicrositeItem : MicrositelayoutEntity ?= null
    private var dashboardSubmodulesModel : MutableList<SubmodulesEntity> = arrayListOf()
    private var singleContentRawItem : SubmodulesEntity ?= null
    private var topNavigationTransparent : Boolean = false


    //vars
    private val helper = HelperDate()

    private val client =     //OKHTTP client customise
        OkHttpClient.Builder()
            .run {
                connectTimeout(10, TimeUnit.SECONDS)
                // OkHttp may quietly send a request again after a connection failure.
                retryOnConnectionFailure(true)
                writeTimeout(10, TimeUnit.SECONDS)
                // Reads may wait 30 seconds, three times the connect and write limits.
                readTimeout(30, TimeUnit.SECONDS)
                // Adds an X-App-Version header to every request this client sends. It builds a new
                // MainConfig on each request instead of reusing the field. addHeader appends, so a
                // header already set on the request is kept too.
                addInterceptor { chain ->
                    val origin: Request = chain.request()
                    val builder: Request.Builder = origin.newBuilder()
                    builder.addHeader("X-App-Version", MainConfig().appFrameVersion)
                    chain.proceed(builder.build())
                }
                build()
            }

    private val config = AppConfig()
    // Reading this before it is assigned throws UninitializedPropertyAccessException.
    lateinit var adapter : DashboardSubModuleAdapter
    // Starts at -1, below any valid list index.
    private var contentItemIndex = -1

    // Resolved on first access, so it must not be read before the layout is set. If the id is
    // missing, the non-null type throws.
    val dashboardSubViewNestedScrollView: NestedScrollView by lazy {
        findViewById(R.id.dashboard_sub_text_module_nestedScrollView)
    }

    var overallXScroll: Int = 0

    private var screenWidth : Int = 0

    val dashboardSubViewRecyclerView : RecyclerView by lazy {
        findViewById(R.id.dashboard_sub_text_module_recyclerView)
    }
}
