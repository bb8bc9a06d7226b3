/*
 * Base class for the Robolectric tests. Before each test it starts a MockWebServer whose
 * dispatcher plays the backend from the mutable fields below and records each request path, then
 * saves the server's URL as the app's base URL. Tests change those fields to steer the answers,
 * launch the home activity, and read rows, texts and connection flags through the helpers. settle
 * follows each action, because answers arrive on the server's threads.
 */
package com.gartavia.alui.alhome

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartavia.uae.R
import de.blinkt.openvpn.core.OpenVPNService
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The app started from its launcher activity, with the test's own MockWebServer as the backend. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val server = MockWebServer()
    val app = RuntimeEnvironment.getApplication()
    /**
     * A linked map keeps insertion order, so the listing, the downloads and the rows all come out
     * Germany first, then France.
     */
    val files = linkedMapOf("Germany" to "remote 10.0.0.1 1194\n", "France" to "remote 10.0.0.2 1194\n")
    var version = "1"
    var pinExpired = false
    var failing = false
    /**
     * This path is answered with status 500; "none" matches no request, because every recorded
     * path starts with a slash.
     */
    var broken = "none"
    /**
     * Copy-on-write, because the dispatcher adds paths from the server's threads while the test
     * thread counts them.
     */
    val requests = CopyOnWriteArrayList<String>()

    @Before
    fun startBackend() {
        // Puts OpenVPNService's status back to its default before each test.
        OpenVPNService.setDefaultStatus()
        ShadowVpnService.setPrepareResult(null) // the user has already allowed the app's VPN
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                requests.add(path)
                // This is checked first: while failing is set, the connection of every request,
                // whatever its path, is cut after the request is read, so the client gets no
                // response.
                if (failing) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                if (path == broken) return MockResponse().setResponseCode(500)
                return when {
                    // Builds one JSON entry per file in map order, each with a download path that
                    // the branch below answers with that file's text.
                    path == "/files" -> MockResponse().setBody("""{"version":"$version","files":[""" +
                        files.keys.joinToString(",") { """{"name":"$it","country":"$it","downloadUrl":"download/$it"}""" } + "]}")
                    path.startsWith("/download/") -> MockResponse().setBody(files.getValue(path.removePrefix("/download/")))
                    path.startsWith("/pin-expiry") -> MockResponse().setBody(
                        if (pinExpired) """{"expired":true}""" else """{"expired":false,"expiryDate":"2027-01-31"}""")
                    else -> MockResponse()
                }
            }
        }
        server.start()
        // A fresh view model is enough, because the base URL is stored in the shared preferences
        // that the app reads.
        AlHomeViewModel().saveBaseUrl(app, server.url("/").toString())
    }

    @After
    fun stopBackend() = server.shutdown()

    fun requestCount(prefix: String) = requests.count { it.startsWith(prefix) }

    /** Lets the main looper and the backend's answers settle. */
    fun settle() = repeat(20) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Starts AlHomeActivity from the launcher, as Android does. */
    fun launch(): AlHomeActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // setup() takes the activity through create, start, resume and visible before settle runs.
        val activity = Robolectric.buildActivity(AlHomeActivity::class.java, intent).setup().get()
        settle()
        return activity
    }

    fun AlHomeActivity.fragment() = supportFragmentManager.findFragmentByTag(AlHomeFragment.TAG) as AlHomeFragment

    fun AlHomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun AlHomeActivity.rows(): List<TextView> {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) as TextView }
    }

    /**
     * The adapter items' connection flags, in list order.
     */
    fun AlHomeActivity.marks() = fragment().serverAdapter!!.getItems().map { it.isConnected }

    fun Activity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        settle()
    }

    /**
     * nextStartedActivity removes what it returns, so a later call sees only activities started
     * after that; it is null when there are none.
     */
    fun Activity.opened() = shadowOf(this).nextStartedActivity?.component?.className

    fun AlHomeActivity.tapRow(position: Int) {
        rows()[position].performClick()
        settle()
    }
}
