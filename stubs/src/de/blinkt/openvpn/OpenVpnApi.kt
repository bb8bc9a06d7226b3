// Stand-in for the OpenVPN engine (not served here): it drives no tunnel, it marks the status CONNECTED.
package de.blinkt.openvpn

import android.content.Context
import android.os.RemoteException
import de.blinkt.openvpn.core.OpenVPNService

object OpenVpnApi {

    /** Starts a tunnel with the .ovpn config; an empty config can't be started. */
    @JvmStatic
    @Throws(RemoteException::class)
    fun startVpn(context: Context?, config: String?, name: String?, userName: String?, password: String?) {
        if (context == null || config.isNullOrBlank()) {
            throw RemoteException("No OpenVPN configuration for $name")
        }
        OpenVPNService.updateStatus(context, "CONNECTED")
    }
}
