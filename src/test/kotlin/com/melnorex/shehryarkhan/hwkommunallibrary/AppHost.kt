package com.melnorex.shehryarkhan.hwkommunallibrary

import java.io.File
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/**
 * The start command's runner (build/start): runs the app from its launcher with the stand-in
 * server, prints each screen's texts and writes its PNG (target/screens), then does the taps
 * given in -Dtaps (separated by '|'); leading `here:` taps are done before the launch. Skipped in ordinary test runs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AppHost {
    @Test
    fun run() {
        val taps = System.getProperty("taps")
        assumeTrue(taps != null)
        StandInServer.start()
        val dir = File(System.getProperty("screens", "target/screens")).apply { deleteRecursively(); mkdirs() }
        val all = taps!!.split("|").filter { it.isNotBlank() }
        // A position given first is the device's before the app starts (the dashboard reads it at its start).
        val before = all.takeWhile { it.startsWith("here:") }
        val app = AppDriver().apply { before.forEach { tap(it) } }.launch()
        fun show(step: Int, what: String) {
            val png = File(dir, "%02d-%s.png".format(step, app.current.javaClass.simpleName))
            app.shoot(png)
            println("\n== $what -> ${app.current.javaClass.simpleName}   ($png)")
            app.screenTexts().forEach { println("  $it") }
        }
        show(0, "start")
        all.drop(before.size).forEachIndexed { i, tap ->
            try {
                app.tap(tap)
                show(i + 1, "tap \"$tap\"")
            } catch (e: IllegalStateException) {
                println("\n== tap \"$tap\": ${e.message}")
                return
            }
        }
    }
}
