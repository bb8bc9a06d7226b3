// Stand-in for the OpenVPN engine's tunnel thread (not served here).
package de.blinkt.openvpn.core

object OpenVPNThread {

    /** A connected tunnel goes down; nothing happens when none is up. */
    @JvmStatic
    fun stop() {
        if (OpenVPNService.getStatus() == "CONNECTED") {
            OpenVPNService.updateStatus(null, "DISCONNECTED")
        }
    }
}
