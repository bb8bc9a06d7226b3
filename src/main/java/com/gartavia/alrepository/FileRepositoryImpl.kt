/*
 * Wraps asynchronous Retrofit calls in RxJava Singles. Each method gets an ApiClient service for
 * the given base URL, builds a call, enqueues it and turns the callback into one success or one
 * error. A response with no body becomes an HttpException error. For downloads, the body is
 * written to disk on an IO thread before the Single succeeds.
 */
package com.gartavia.alrepository

import android.content.Context
import com.gartavia.alutil.FileUtil
import com.gartavia.alwebservice.ApiClient
import com.gartavia.alwebservice.response.OVPNFileResponse
import com.gartavia.alwebservice.response.OVPNFilesResponse
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class FileRepositoryImpl:FileRepository{

    override fun getOVPNFiles(baseUrl: String?): Single<OVPNFilesResponse> = Single.create { emitter ->
        val call: Call<OVPNFilesResponse>? = ApiClient.getApiService(baseUrl)?.getFiles()
        call?.enqueue(object : Callback<OVPNFilesResponse> {
            override fun onFailure(call: Call<OVPNFilesResponse>?, t: Throwable) = emitter.onError(t)

            override fun onResponse(call: Call<OVPNFilesResponse>?, response: Response<OVPNFilesResponse>?) {
                // A response without a body, such as one with an error status, is reported as an
                // HttpException built from that same response.
                response?.body()?.let {
                    emitter.onSuccess(it)
                } ?: emitter.onError(HttpException(response!!))
            }
        })
    }

    override fun downloadFile(baseUrl: String?, fileResponse:OVPNFileResponse, context: Context): Single<ResponseBody>
            = Single.create { emitter->
        val call: Call<ResponseBody>? = ApiClient.getApiService(baseUrl)?.downloadFile(fileResponse.downloadUrl)
        call?.enqueue(object :Callback<ResponseBody>{
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = emitter.onError(t)

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                response.body()?.let {
                    // The write is moved onto an IO scheduler thread. The Single succeeds only
                    // after writeResponseBodyToDisk returns, and it emits the same body that was
                    // written.
                    Schedulers.io().scheduleDirect {
                        FileUtil.writeResponseBodyToDisk(it,fileResponse,context)
                        emitter.onSuccess(it)
                    }
                } ?: emitter.onError(HttpException(response))
            }

        })

    }

}
