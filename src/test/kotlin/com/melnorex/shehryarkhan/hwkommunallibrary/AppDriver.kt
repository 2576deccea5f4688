package com.melnorex.shehryarkhan.hwkommunallibrary

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.w3c.dom.Element
import standin.WebRoutes

/**
 * Runs the app as its host would under Robolectric: starts the manifest's launcher activity, follows
 * every activity the app starts (and finishes), and reads, shoots and taps the visible screen.
 */
class AppDriver {
    private val stack = ArrayList<ActivityController<out Activity>>()
    /** When false, started activities stay in Robolectric's queue for a test to read. */
    var following = true

    init {
        // Intents resolve as on a device: the manifest's activities, the permission dialog, a browser for web
        // links, a dialer, a calendar, contacts, a camera and a gallery (the last two answer, see answer()); other
        // apps (store, mail, the app-store tiles' apps) are not installed.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).checkActivities(true)
        // A device creates the manifest's content providers at start (Picasso's among them); Robolectric does not.
        // Each gets its manifest entry (authority, grantUriPermissions, meta-data), as FileProvider needs.
        manifest().getElementsByTagName("provider").let { list ->
            (0 until list.length).map { list.item(it) as Element }.forEach {
                Robolectric.setupContentProvider(Class.forName(it.getAttribute("android:name")).asSubclass(ContentProvider::class.java))
            }
        }
        // A device has its ANDROID_ID; Robolectric leaves it unset.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0c2ab7d94e36")
        val pm = shadowOf(app.packageManager)
        val permissions = ComponentName(app.packageManager.permissionControllerPackageName, "GrantPermissionsActivity")
        pm.addActivityIfNotPresent(permissions)
        pm.addIntentFilterForActivity(permissions, IntentFilter("android.content.pm.action.REQUEST_PERMISSIONS").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        pm.addActivityIfNotPresent(browser)
        pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http"); addDataScheme("https")
        })
        installApp("dialer", Intent.ACTION_DIAL, scheme = "tel")
        installApp("calendar", Intent.ACTION_INSERT, type = "vnd.android.cursor.item/event")
        installApp("calendar", Intent.ACTION_INSERT, scheme = "content")
        installApp("calendar", Intent.ACTION_VIEW, type = "text/calendar")
        installApp("contacts", ContactsContract.Intents.Insert.ACTION, type = ContactsContract.RawContacts.CONTENT_TYPE)
        installApp("camera", MediaStore.ACTION_IMAGE_CAPTURE)
        installApp("gallery", Intent.ACTION_GET_CONTENT, type = "image/*")
        Robolectric.setupContentProvider(Gallery::class.java, "org.example.gallery")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    }

    /** The gallery app's provider: a picked picture's _data is the file path in its URI. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(u.path)) }
        override fun getType(u: Uri) = "image/jpeg"
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
    /** Puts the Play Store on the device (its page for market: links). */
    fun withStore(): AppDriver {
        installApp("store", Intent.ACTION_VIEW, scheme = "market")
        return this
    }

    /** Intents for other apps (browser, store ...), in the order the app sent them. */
    val external = ArrayList<Intent>()
    val current: Activity get() = stack.last().get()

    /** Starts the launcher activity; [extras] are what the host adds, e.g. a push's data. */
    fun launch(vararg extras: Pair<String, String>): AppDriver {
        val app = RuntimeEnvironment.getApplication()
        open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, launcher())
            .apply { extras.forEach { putExtra(it.first, it.second) } })
        settle()
        return this
    }

    private fun manifest() = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File("src/main/AndroidManifest.xml"))

    /** The activity whose intent filter in the manifest has the LAUNCHER category. */
    private fun launcher(): String {
        val activities = manifest().getElementsByTagName("activity")
        return (0 until activities.length).map { activities.item(it) as Element }.first { a ->
            val categories = a.getElementsByTagName("category")
            (0 until categories.length).any { (categories.item(it) as Element).getAttribute("android:name") == Intent.CATEGORY_LAUNCHER }
        }.getAttribute("android:name")
    }

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.lastOrNull()?.pause()
        val next = Robolectric.buildActivity(cls, intent).setup()
        stack.lastOrNull()?.stop()
        stack.add(next)
    }

    /**
     * Lets the main looper, its timers and the network callbacks run for about [ms] of app time. App time stands
     * still while a call is out (OkHttp names its thread after the call while the call and its callback run): on a
     * device the town's server answers long before the app's timers (a page's loading row, say) run out.
     */
    fun settle(ms: Long = 3000) {
        repeat((ms / 50).toInt()) {
            val patience = System.nanoTime() + 5_000_000_000L
            while (Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") } && System.nanoTime() < patience) Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(15)
            follow()
        }
    }

    private fun follow() {
        if (!following) return
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val next = app.nextStartedActivity ?: break
            val cls = next.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (cls != null && Activity::class.java.isAssignableFrom(cls)) open(next)
            else {
                external.add(next)
                println("-> other app: ${next.action} ${next.dataString ?: next.type ?: ""}")
                answer(next)
            }
        }
        for (c in stack.filter { it.get().isFinishing }) {
            val top = c === stack.last()
            stack.remove(c)
            c.pause().stop().destroy()
            if (top && stack.isNotEmpty()) stack.last().start().resume()
        }
    }

    /**
     * The permission dialog grants what was asked (the user's "Allow"), the camera writes a 200x100 photo to the
     * file it was given, the gallery picks a 100x80 picture: each hands its result back to the activity.
     */
    private fun answer(request: Intent) {
        val app = RuntimeEnvironment.getApplication()
        fun jpeg(w: Int, h: Int) = ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val result = when (request.action) {
            "android.content.pm.action.REQUEST_PERMISSIONS" -> {
                val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
                shadowOf(app).grantPermissions(*names)
                println("   allowed: ${names.joinToString()}")
                Intent(request).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size))
            }
            MediaStore.ACTION_IMAGE_CAPTURE -> null.also {
                app.contentResolver.openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(jpeg(200, 100)) }
            }
            Intent.ACTION_GET_CONTENT -> if (request.type?.startsWith("image/") != true) return else {
                val picture = File(app.filesDir, "gallery.jpg").apply { writeBytes(jpeg(100, 80)) }
                Intent().setData(Uri.parse("content://org.example.gallery" + picture.path))
            }
            else -> return
        }
        shadowOf(current).receiveResult(request, Activity.RESULT_OK, result)
    }

    /** The screen's showing dialogs, newest first, then the activity's window. */
    private fun roots(): List<View> {
        fun Context.activity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.activity()
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && it.context.activity() === current }
            .asReversed().mapNotNull { it.window?.decorView }
        return dialogs + current.window.decorView
    }

    /** The outermost visible list of the screen. */
    private fun list(v: View = current.window.decorView): View? {
        if (!v.isShown) return null
        if (v is RecyclerView || v is AdapterView<*>) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) list(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun texts(v: View, out: MutableList<String>) {
        if (!v.isShown) return
        when {
            v is TextView && v.text.isNotBlank() -> out.add(v.text.toString())
            v is EditText && !v.hint.isNullOrBlank() -> out.add("[${v.hint}]")
            v is ImageView && v.isClickable && !v.contentDescription.isNullOrBlank() -> out.add("[${v.contentDescription}]")
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
    }

    /** The visible maps, by their views. */
    private fun maps(): Map<View, GoogleMap> {
        val out = LinkedHashMap<View, GoogleMap>()
        fun visit(fm: FragmentManager): Unit = fm.fragments.filter { it.isAdded }.forEach { f ->
            if (f is SupportMapFragment && f.view?.isShown == true) f.getMapAsync { out[f.view!!] = it }
            visit(f.childFragmentManager)
        }
        (current as? FragmentActivity)?.let { visit(it.supportFragmentManager) }
        shadowOf(Looper.getMainLooper()).idle()
        return out
    }

    /** A marker's title, or (a cluster's) its position. */
    private fun Marker.label() = title?.takeIf { it.isNotBlank() } ?: "%.4f,%.4f".format(Locale.ROOT, position.latitude, position.longitude)

    private fun marker(label: String): Pair<GoogleMap, Marker> {
        val all = maps().values.flatMap { m -> m.markers.map { m to it } }
        return all.firstOrNull { it.second.label() == label } ?: all.firstOrNull { it.second.label().contains(label, ignoreCase = true) }
            ?: error("no marker \"$label\" on ${current.javaClass.simpleName}")
    }

    /** The texts the screen shows, a list's rows as "row N: ..." (the position `row:N` taps), a map's markers as "marker: ...". */
    fun screenTexts(): List<String> {
        val out = ArrayList<String>()
        val list = list()
        val maps = maps()
        fun walk(v: View) {
            if (!v.isShown) return
            maps[v]?.markers?.forEach { out.add("marker: ${it.label()}") }
            if (v === list && v is ViewGroup) {
                for (i in 0 until v.childCount) {
                    val child = v.getChildAt(i)
                    val pos = if (v is RecyclerView) v.getChildAdapterPosition(child) else (v as AdapterView<*>).getPositionForView(child)
                    val row = ArrayList<String>().also { texts(child, it) }
                    out.add("row $pos: " + row.joinToString(" | "))
                }
                return
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) else texts(v, out)
        }
        roots().forEach { walk(it) }
        ShadowToast.getTextOfLatestToast()?.let { out.add("toast: $it") }
        return out
    }

    fun shoot(file: File) {
        val v = current.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * A tap on a view's id name, its text (or description), `row:N` of the visible list, or `back`; `end` scrolls the
     * visible list or scroll view to its end (the list once more if it is there); on a map, `marker:LABEL`, `info:LABEL` (its info window) and `map:LAT,LNG`;
     * `NAME=TEXT` types TEXT into the field NAME (its id name or hint). What the host does: `here:LAT,LNG` (the device's
     * position from then on), `push:MODULE,URL` (a tapped push), `offline`/`online`, `launch`, `store:N` (the store offers N).
     */
    fun tap(target: String) {
        when {
            target == "back" -> current.onBackPressed()
            target == "end" -> when (val v = roots().firstNotNullOfOrNull { r -> search(r) { it.canScrollVertically(1) } } ?: list()) {
                null -> error("nothing to scroll on ${current.javaClass.simpleName}")
                is RecyclerView -> v.scrollToPosition(v.adapter!!.itemCount - 1)
                is AdapterView<*> -> v.setSelection(v.count - 1)
                else -> v.scrollTo(v.scrollX, Int.MAX_VALUE / 2)
            }
            target.startsWith("marker:") -> marker(target.removePrefix("marker:")).let { (map, m) -> map.tapMarker(m) }
            target.startsWith("info:") -> marker(target.removePrefix("info:")).let { (map, m) ->
                if (!m.isInfoWindowShown) map.tapMarker(m).also { settle() }
                click(map.shownInfoWindow ?: error("no info window for \"${m.label()}\""))
            }
            target.startsWith("map:") -> target.coordinates("map:").let { (lat, lng) ->
                (maps().values.firstOrNull() ?: error("no map on ${current.javaClass.simpleName}")).tapMap(LatLng(lat, lng))
            }
            target.startsWith("here:") -> target.coordinates("here:").let { (lat, lng) ->
                val app = RuntimeEnvironment.getApplication()
                shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
                })
            }
            target.startsWith("push:") -> target.removePrefix("push:").split(",", limit = 2).let { (module, url) ->
                launch("module_name" to module, "item_url" to url)
            }
            target == "offline" || target == "online" -> {
                WebRoutes.internet(target == "online")
                @Suppress("DEPRECATION")
                RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, target == "offline"))
            }
            target == "launch" -> launch()
            target.startsWith("store:") -> {
                AppUpdateManagerFactory.setAvailableVersionCode(target.removePrefix("store:").toInt())
                withStore()
            }
            '=' in target -> target.split("=", limit = 2).let { (name, text) ->
                (find(name) as? EditText ?: error("no field \"$name\" on ${current.javaClass.simpleName}")).setText(text)
            }
            target.startsWith("row:") -> {
                val list = list() ?: error("no list on ${current.javaClass.simpleName}")
                val n = target.removePrefix("row:").toInt()
                if (list is RecyclerView) {
                    list.scrollToPosition(n)
                    shadowOf(Looper.getMainLooper()).idle()
                    touch(list, list.findViewHolderForAdapterPosition(n)?.itemView ?: error("no row $n"))
                } else {
                    val a = list as AdapterView<*>
                    a.performItemClick(a.getChildAt(n - a.firstVisiblePosition), n, a.getItemIdAtPosition(n))
                }
            }
            else -> click(find(target) ?: error("nothing named \"$target\" on ${current.javaClass.simpleName}"))
        }
        settle()
    }

    /** The user pulls [swipe] down: its spinner shows and its refresh listener runs. */
    fun pull(swipe: SwipeRefreshLayout) {
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Taps [row], sets the date picker it opens to [day] and confirms it. */
    fun pickDate(row: String, day: LocalDate) {
        tap(row)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(500)
    }

    /** The LAT,LNG after [prefix]. */
    private fun String.coordinates(prefix: String) = removePrefix(prefix).split(",").map { it.trim().toDouble() }

    private fun find(target: String): View? {
        val id = current.resources.getIdentifier(target, "id", current.packageName)
        for (exact in listOf(true, false)) for (root in roots()) {
            if (id != 0) root.findViewById<View>(id)?.takeIf { it.isShown }?.let { return it }
            search(root) { v ->
                val label = (v as? TextView)?.let { t -> t.text.ifEmpty { t.hint ?: "" }.toString() } ?: v.contentDescription?.toString() ?: ""
                if (exact) label == target else label.contains(target, ignoreCase = true)
            }?.let { return it }
        }
        return null
    }

    private fun search(v: View, match: (View) -> Boolean): View? {
        if (!v.isShown) return null
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) search(v.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun click(view: View) {
        var v: View? = view
        while (v != null) {
            if (v.isClickable && (v.hasOnClickListeners() || v is CompoundButton)) { v.performClick(); return }
            val parent = v.parent
            if (parent is RecyclerView) return touch(parent, v)
            if (parent is AdapterView<*>) {
                val pos = parent.getPositionForView(v)
                parent.performItemClick(v, pos, parent.getItemIdAtPosition(pos)); return
            }
            v = parent as? View
        }
        view.performClick()
    }

    /** A finger down and up on [child]'s middle, given to the list, so its touch listeners see the tap. */
    private fun touch(list: RecyclerView, child: View) {
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}

/** Installs another app that answers [action] (for a data scheme or a type), as a device has them. */
fun installApp(name: String, action: String, scheme: String? = null, type: String? = null) {
    val app = ComponentName("org.example.$name", "org.example.$name.Main")
    shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
        addActivityIfNotPresent(app)
        addIntentFilterForActivity(app, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT); scheme?.let { addDataScheme(it) }; type?.let { addDataType(it) }
        })
    }
}
