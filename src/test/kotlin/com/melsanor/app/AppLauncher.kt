/*
 * Drives the whole start-up inside one Robolectric test: it follows, in order, each activity the
 * previous one starts until none is left, and captures every screen the same way through show.
 */
package com.melsanor.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melsanor.app.business.R
import com.melsanor.app.business.login.view.LaunchActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start (README): the host's part only. Starts the API server stand-in, launches LaunchActivity as the
 * launcher would, accepts the privacy dialog and follows the app to the home page, printing what each
 * screen shows and saving a screenshot of it under app/target/screens/.
 * Not one of the tests: run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun start() {
        // Resets the server and, given null, skips login, so the app starts as a guest.
        TestApi.fresh(null)
        println("API server stand-in: ${TestApi.server.baseUrl()}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup runs create, start and resume, so the first screen is visible before show reads
        // it.
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup().get()
        show(launch)
        println("-> tap 同意")
        launch.findViewById<View>(R.id.rl_splash_privacy_verify).performClick()
        // Advances the main looper's clock by one second so that posts delayed after the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Each read takes the next recorded start intent off the application's queue, so the loop
        // ends once a screen starts no other.
        var next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        while (next != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            val screen = Robolectric.buildActivity(cls, next).setup().get()
            // Waits three seconds of wall time, at most 60 rounds since each sleeps 50 ms, so
            // answers from other threads can arrive while the looper clock moves 100 ms per round.
            val end = System.currentTimeMillis() + 3000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            show(screen)
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        }
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        texts(root).forEach { println("   $it") }
        try {
            // 720 by 1280 pixels matches the configured 360 by 640 dp at xhdpi, where one dp is
            // two pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 720, 1280)
            val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The relative path resolves against the run's working directory; a screen class met
            // twice overwrites its earlier file.
            val file = File("target/screens/${activity.javaClass.simpleName}.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (screenshot: ${file.absolutePath})")
        } catch (e: Throwable) {
            println("   (no screenshot: $e)")
        }
    }

    /**
     * Walks depth-first in child order; a hidden view drops its whole subtree, and blank texts are
     * left out.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
