/*
 * Drives the home screen's server list through taps, connection-state broadcasts, a recreated
 * activity, a relaunch and a lost network. Each test checks the status text, the per-row marks or
 * the server the view model holds, using helpers inherited from AppTest.
 */
package com.gartavia.alui.alhome

import android.content.Intent
import android.net.ConnectivityManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.gartavia.uae.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class VpnConnectionTest : AppTest() {

    @Test
    fun tapConnectsAndTapAgainDisconnects() {
        val activity = launch()
        activity.tapRow(0)
        assertEquals("Connected", activity.text(R.id.connectionStateTextView))
        // marks() gives one flag per row, so after tapping row 0 the list is [true, false].
        assertEquals(listOf(true, false), activity.marks())
        assertEquals("Germany", activity.fragment().viewModel.getConnectedServer(app).country)
        activity.tapRow(0)
        assertEquals("not connected to any server", activity.text(R.id.connectionStateTextView))
        assertEquals(listOf(false, false), activity.marks())
        assertNull(activity.fragment().viewModel.getSavedServer(app))
    }

    @Test
    fun tappingAnotherRowMovesTheConnection() {
        val activity = launch()
        activity.tapRow(0)
        // Tapping row 1 while row 0 is connected moves the connection, so only row 1 stays marked.
        activity.tapRow(1)
        assertEquals("Connected", activity.text(R.id.connectionStateTextView))
        assertEquals(listOf(false, true), activity.marks())
        assertEquals("France", activity.fragment().viewModel.getSavedServer(app).country)
    }

    @Test
    fun statusBroadcastIsShown() {
        val activity = launch()
        // No upload extra is sent, so the upload view keeps its "--" placeholder, while the AUTH
        // state shows as Authenticating.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("connectionState")
            .putExtra("state", "AUTH").putExtra("duration", "00:01:05").putExtra("byteIn", "12 kB"))
        settle()
        assertEquals("Authenticating", activity.text(R.id.connectionStateTextView))
        assertEquals("00:01:05", activity.text(R.id.sessionTimeTextView))
        assertEquals("12 kB", activity.text(R.id.downloadSpeedTextView))
        assertEquals("--", activity.text(R.id.uploadSpeedTextView))
    }

    @Test
    fun recreatedScreenDropsTheOldReceiver() {
        val activity = launch()
        val old = activity.fragment()
        activity.recreate()
        settle()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("connectionState").putExtra("state", "CONNECTED"))
        settle()
        // The CONNECTED broadcast goes out after recreate(), so the fragment from before must not
        // react to it and its vpnStart has to stay false.
        assertFalse(old.vpnStart)
    }

    @Test
    fun reopenedWhileConnectedKeepsTheConnection() {
        launch().tapRow(1)
        // The second launch() opens a fresh activity, which must still show row 1's connection as
        // up.
        val activity = launch()
        assertEquals("Connected", activity.text(R.id.connectionStateTextView))
        assertEquals(listOf(false, true), activity.marks())
    }

    @Test
    fun noNetworkIsReported() {
        val activity = launch()
        // With no active network, the next tap shows the no-internet toast instead of connecting.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.tapRow(0)
        assertEquals("You have no internet connection !!", ShadowToast.getTextOfLatestToast())
    }
}
