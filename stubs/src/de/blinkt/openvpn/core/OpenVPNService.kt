// Stand-in for the OpenVPN engine's service (not served here): it moves no traffic; it keeps the
// status and broadcasts each change as the engine does ("connectionState", extra "state").
package de.blinkt.openvpn.core

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object OpenVPNService {

    private var status = ""
    private var context: Context? = null

    @JvmStatic
    fun getStatus(): String = status

    @JvmStatic
    fun setDefaultStatus() {
        status = ""
    }

    internal fun updateStatus(context: Context?, state: String) {
        this.context = context?.applicationContext ?: this.context
        status = state
        this.context?.let {
            LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("connectionState").putExtra("state", state))
        }
    }
}
