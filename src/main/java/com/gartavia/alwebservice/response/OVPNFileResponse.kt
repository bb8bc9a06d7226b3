/*
 * One file entry; its name also names the file on disk.
 */
package com.gartavia.alwebservice.response

data class OVPNFileResponse(
    val name: String?,
    val country: String?,
    val downloadUrl: String?,
    val userName: String?,
    val password: String?
)
