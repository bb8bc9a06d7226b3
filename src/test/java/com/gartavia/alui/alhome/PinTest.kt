/*
 * Tests how the PIN moves the user between the home and login screens, with the backend's
 * pin-expiry answer steered through AppTest's pinExpired.
 */
package com.gartavia.alui.alhome

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.gartavia.alui.allogin.LoginActivity
import com.gartavia.uae.R
import de.blinkt.openvpn.core.OpenVPNService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PinTest : AppTest() {

    @Test
    fun expiredPinSendsToLogin() {
        // The check made at launch finds the PIN expired, so the home screen starts LoginActivity
        // and finishes itself.
        pinExpired = true
        val activity = launch()
        assertEquals(LoginActivity::class.java.name, activity.opened())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pinExpiredOnServerTapStopsTheVpnAndSendsToLogin() {
        val activity = launch()
        // The launch succeeds first; expiry is switched on only before the tap, so the tap's own
        // check is the one that fails.
        pinExpired = true
        activity.tapRow(0)
        assertEquals(LoginActivity::class.java.name, activity.opened())
        assertEquals("", OpenVPNService.getStatus())
    }

    @Test
    fun logOutNoStaysAndYesSendsToLogin() {
        val activity = launch()
        activity.click(R.id.logOutImageView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button leaves the user on the home screen.
        assertNull(activity.opened())
        activity.click(R.id.logOutImageView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // An extra settle lets the logout request started by the positive button finish.
        settle()
        assertEquals(LoginActivity::class.java.name, activity.opened())
        // Logout removed the saved expiry date from the preferences.
        assertNull(activity.fragment().viewModel.getSavedExpiryDate(app))
    }

    @Test
    fun loginAsksForAPinAndRefusesAnExpiredOne() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With the field empty, the PIN is refused before any request is sent.
        login.click(R.id.loginButton)
        assertEquals("Please enter your PIN", ShadowToast.getTextOfLatestToast())
        pinExpired = true
        login.findViewById<EditText>(R.id.pinEditText)!!.setText("1234")
        login.click(R.id.loginButton)
        assertEquals("This PIN has expired", ShadowToast.getTextOfLatestToast())
        assertNull(login.opened())
    }

    @Test
    fun loginWithAValidPinOpensHome() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.pinEditText)!!.setText("1234")
        login.click(R.id.loginButton)
        assertEquals(AlHomeActivity::class.java.name, login.opened())
        // A fresh view model reads the same preferences file, where the check stored the backend's
        // date.
        assertEquals("2027-01-31", AlHomeViewModel().getSavedExpiryDate(app))
    }
}
