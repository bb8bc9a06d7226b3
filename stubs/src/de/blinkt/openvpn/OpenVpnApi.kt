// Stand-in for the OpenVPN engine's API (de.blinkt.openvpn), which no registry here serves. The real
// engine drives a tun device and a native binary; this one only keeps the connection status and
// broadcasts each change as the engine does (see core/OpenVPNService).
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
