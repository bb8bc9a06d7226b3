/*
 * Declares how the app fetches the list of OVPN files and downloads one of them, each as a
 * single-result Rx stream.
 */
package com.gartavia.alrepository

import android.content.Context
import com.gartavia.alwebservice.response.OVPNFileResponse
import com.gartavia.alwebservice.response.OVPNFilesResponse
import io.reactivex.Single
import okhttp3.ResponseBody

interface FileRepository {

    fun getOVPNFiles(baseUrl: String?): Single<OVPNFilesResponse>

    fun downloadFile(baseUrl: String?,fileResponse:OVPNFileResponse,context: Context): Single<ResponseBody>

}
