package si.telmetra.fan360

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import si.telmetra.fan360.ui.MainActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as a launcher would, in Robolectric, against the API server at the base_url
 * setting (start it first, see the README). Not part of the test suite. With -Dlogin=EMAIL:PASSWORD
 * it logs that user in first. It follows the activities the launcher starts, saves a screenshot to
 * target/screenshot.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {

    @Test
    fun launch() {
        // Logging in and clearing FIRST_LAUNCH skips the intro, so the tabs open.
        System.getProperty("login")?.takeIf { it.isNotEmpty() }?.split(":")?.let { (email, password) ->
            val token = TestSupport.fanService().userLogin(email, password).blockingGet().token
            TestSupport.prefs.edit().putString("USER_TOKEN", token).putBoolean("FIRST_LAUNCH", false).commit()
        }
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity finishes on a first launch after starting the intro. The loop follows
        // started activities until one stays open.
        while (activity.isFinishing) {
            // If an activity finishes without starting another, the last one is kept.
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
        // Answers of the API arrive on other threads: the main looper runs for three seconds.
        runCatching { TestSupport.waitUntil(3000) { false } }
        val root = activity.window.decorView
        // The size comes from the w411dp-h891dp configuration.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/screenshot.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName} (screenshot: target/screenshot.png)")
        printTexts(root)
    }

    private fun printTexts(view: View) {
        // Hidden views and everything inside them are left out.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
