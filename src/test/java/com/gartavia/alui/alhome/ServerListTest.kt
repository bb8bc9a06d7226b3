package com.gartavia.alui.alhome

import com.gartavia.uae.R
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class ServerListTest : AppTest() {

    @Test
    fun firstOpenDownloadsAndListsServers() {
        val activity = launch()
        assertEquals("VPN", activity.supportActionBar!!.title)
        assertEquals(listOf("Germany", "France"), activity.rows().map { it.text.toString() })
        assertEquals(setOf("Germany.ovpn", "France.ovpn"), File(app.cacheDir, "resources").list()!!.toSet())
        assertEquals("not connected to any server", activity.text(R.id.connectionStateTextView))
        assertEquals("--", activity.text(R.id.sessionTimeTextView))
        assertEquals("--", activity.text(R.id.downloadSpeedTextView))
        assertEquals("--", activity.text(R.id.uploadSpeedTextView))
        assertEquals("2027-01-31", activity.text(R.id.expiryDateTextView))
    }
}
