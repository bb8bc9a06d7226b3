package com.gartavia.uae.model

/** A server of the list: its country and the path of its .ovpn file on disk, with that file's credentials. */
data class Server(
    val country: String?,
    val ovpn: String?,
    val ovpnUserName: String?,
    val ovpnUserPassword: String?,
    var isConnected: Boolean = false
)
