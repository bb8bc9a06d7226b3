package com.gartavia.uae

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gartavia.alui.alhome.AlHomeViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app's start, with Robolectric as its host (not a test: it asserts nothing, and the default test
 * run leaves it out). It points the base-URL setting at -Dbase.url, starts the launcher activity as
 * Android would, lets the looper and the network settle, and prints the screen and what opened next.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        // The URL is saved before launch so the first requests go to it. Without -Dbase.url,
        // getProperty gives null.
        AlHomeViewModel().saveBaseUrl(app, System.getProperty("base.url"))
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class comes from the manifest's launcher intent. asSubclass throws if it is not an
        // AppCompatActivity.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(AppCompatActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Sixty rounds of 50 ms give about 3 s of real time for network threads and 3 s of looper
        // time for delayed posts.
        repeat(60) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        println("== ${activityClass.simpleName}: \"${activity.supportActionBar?.title}\"${if (activity.isFinishing) ", finishing" else ""}")
        printTexts(activity.window.decorView)
        println("== latest toast: ${ShadowToast.getTextOfLatestToast()}")
        println("== opened next: ${shadowOf(activity).nextStartedActivity?.component?.className}")
    }

    private fun printTexts(view: View) {
        // Views without an id are skipped because getResourceEntryName cannot name NO_ID.
        if (view is TextView && view.id != View.NO_ID) println("  ${app.resources.getResourceEntryName(view.id)}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
