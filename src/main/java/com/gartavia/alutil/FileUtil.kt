/*
 * Stores a downloaded OVPN file's bytes in the cache, under the name that getServerList looks for.
 */
package com.gartavia.alutil

import android.content.Context
import com.gartavia.alwebservice.response.OVPNFileResponse
import okhttp3.ResponseBody
import java.io.File

object FileUtil {

    /** Writes the body to cacheDir/resources/<name>.ovpn, creating the resources directory. */
    fun writeResponseBodyToDisk(body: ResponseBody, fileResponse: OVPNFileResponse, context: Context) {
        val directory = File(context.cacheDir, "resources")
        // When the directory already exists, mkdirs just returns false.
        directory.mkdirs()
        // Both streams close even if the copy throws, and an existing file of the same name is
        // overwritten.
        body.byteStream().use { input ->
            File(directory, fileResponse.name + ".ovpn").outputStream().use { input.copyTo(it) }
        }
    }
}
