/*
 * Checks that picking the second entry in the settings dialog's list saves it as the base URL, and
 * that the app's files are then fetched from the server at that address.
 */
package com.gartavia.alui.alhome

import androidx.appcompat.app.AlertDialog
import com.gartavia.uae.R
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress

class UrlPickerTest : AppTest() {

    @Test
    fun pickedUrlIsKeptAndTheFilesReloadFromIt() {
        val second = MockWebServer()
        // Sharing the main server's dispatcher makes the port 8081 server answer every request the
        // same way.
        second.dispatcher = server.dispatcher
        second.start(InetAddress.getByName("localhost"), 8081)
        val activity = launch()
        activity.click(R.id.settingsImageView)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.getChildAt(1), 1, 1)
        settle()
        assertEquals("http://localhost:8081/", AlHomeViewModel().getBaseUrl(app))
        assertEquals(3, second.requestCount)
        second.shutdown()
    }
}
