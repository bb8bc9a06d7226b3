/*
 * Tests of the server list against AppTest's mock backend: the first download, version checks,
 * refresh, and retries.
 */
package com.gartavia.alui.alhome

import com.gartavia.uae.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class ServerListTest : AppTest() {

    @Test
    fun firstOpenDownloadsAndListsServers() {
        val activity = launch()
        assertEquals("VPN", activity.supportActionBar!!.title)
        assertEquals(listOf("Germany", "France"), activity.rows().map { it.text.toString() })
        // Both files were written under cacheDir/resources with their listed names.
        assertEquals(setOf("Germany.ovpn", "France.ovpn"), File(app.cacheDir, "resources").list()!!.toSet())
        assertEquals("not connected to any server", activity.text(R.id.connectionStateTextView))
        assertEquals("--", activity.text(R.id.sessionTimeTextView))
        assertEquals("--", activity.text(R.id.downloadSpeedTextView))
        assertEquals("--", activity.text(R.id.uploadSpeedTextView))
        assertEquals("2027-01-31", activity.text(R.id.expiryDateTextView))
    }

    @Test
    fun versionCheckDownloadsOnlyANewVersionAndSavedExpiryIsShown() {
        launch()
        // The second launch sees the same version, so it downloads nothing and shows the saved
        // expiry date without a second pin-expiry request.
        val second = launch()
        assertEquals(2, requestCount("/download/"))
        assertEquals(1, requestCount("/pin-expiry"))
        assertEquals("2027-01-31", second.text(R.id.expiryDateTextView))
        files["Spain"] = "remote 10.0.0.3 1194\n"
        version = "2"
        assertEquals(listOf("Germany", "France", "Spain"), launch().rows().map { it.text.toString() })
        // Version 2 makes the third launch download all three files again, not only Spain: 2 + 3 =
        // 5.
        assertEquals(5, requestCount("/download/"))
    }

    @Test
    fun refreshStopsTheVpnAndReloads() {
        val activity = launch()
        // Connects to the first server first, so the refresh has a VPN to stop.
        activity.tapRow(0)
        files["Spain"] = "remote 10.0.0.3 1194\n"
        activity.click(R.id.refreshButton)
        assertEquals("not connected to any server", activity.text(R.id.connectionStateTextView))
        // After the reload there are three rows, Spain included, and none is marked connected.
        assertEquals(listOf(false, false, false), activity.marks())
    }

    @Test
    fun failedRequestIsRetriedThenReported() {
        failing = true
        launch()
        // Three requests are made: the first attempt and two retries, matching MAX_ATTEMPTS.
        assertEquals(3, requestCount("/files"))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("unexpected end of stream"))
    }

    @Test
    fun errorStatusIsRetriedThenReported() {
        broken = "/files"
        launch()
        assertEquals(3, requestCount(broken))
        broken = "/download/France"
        launch()
        // The failed France download fails the whole fetch, so each attempt lists again and
        // downloads Germany again before France fails.
        assertEquals(3, requestCount(broken))
        assertEquals("HTTP 500 Server Error", ShadowToast.getTextOfLatestToast())
    }
}
