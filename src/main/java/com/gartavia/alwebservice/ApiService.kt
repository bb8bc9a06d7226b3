/*
 * Retrofit endpoints of the backend, resolved against the base URL that ApiClient is given.
 */
package com.gartavia.alwebservice

import com.gartavia.alwebservice.response.OVPNFilesResponse
import com.gartavia.alwebservice.response.PinExpiryResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    @GET("files")
    fun getFiles(): Call<OVPNFilesResponse>

    /**
     * With Streaming, the body is not buffered, so it can be copied to disk as it is read; Url
     * accepts a full or base-relative address.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String?): Call<ResponseBody>

    @GET("pin-expiry")
    fun checkPinExpiry(@Query("pin") pin: String?): Call<PinExpiryResponse>

    @POST("logout")
    fun logout(@Query("pin") pin: String?): Call<ResponseBody>
}
