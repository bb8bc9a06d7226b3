package com.gartavia.alwebservice

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /** The backend's service on that base URL; null when there is none. */
    @JvmStatic
    fun getApiService(baseUrl: String?): ApiService? = baseUrl?.let {
        // Built anew on each call so that a changed base URL takes effect. Retrofit requires the
        // URL to end in '/'.
        Retrofit.Builder()
            .baseUrl(it)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
