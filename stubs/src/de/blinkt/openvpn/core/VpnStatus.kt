// Stand-in for the OpenVPN engine's status log (de.blinkt.openvpn), which no registry here serves. The
// engine keeps its log in a file of that folder; the stand-in writes no log, so it has nothing to keep.
package de.blinkt.openvpn.core

import java.io.File

object VpnStatus {

    @JvmStatic
    fun initLogCache(cacheDir: File?) {
    }
}
