// Stand-in for the OpenVPN engine's log (not served here): the stand-in writes no log to cache.
package de.blinkt.openvpn.core

import java.io.File

object VpnStatus {

    @JvmStatic
    fun initLogCache(cacheDir: File?) {
    }
}
