/*
 * Returns true only when a context is given and its active network is connected, and false
 * otherwise.
 */
package com.gartavia.uae

import android.content.Context
import android.net.ConnectivityManager

class CheckInternetConnection {

    fun netCheck(context: Context?): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
