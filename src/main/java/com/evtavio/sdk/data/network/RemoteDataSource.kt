/*
 * Builds Retrofit API proxies: buildApi asks getRetrofitClient for an OkHttp client with the same
 * connect and read timeout in seconds and a header-adding interceptor, then pairs it with a Gson
 * converter that writes camelCase fields as snake_case JSON keys. Each call builds a new client
 * and a new Gson, so the returned APIs share neither.
 */
package com.evtavio.sdk.data.network

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

@Suppress("SameParameterValue")
internal class RemoteDataSource(private val baseUrl: String?) {

    private fun getRetrofitClient(timeout: Long, userAgent: String): OkHttpClient {
        val okHttpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
        okHttpClientBuilder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                val requestBuilder: Request.Builder = original.newBuilder()
                // addHeader appends rather than replaces, so a request that already has an Accept
                // header also gets this one.
                requestBuilder.addHeader("Accept", "application/json")
                if (userAgent.isNotEmpty()) requestBuilder.addHeader(
                    "User-Agent", userAgent
                )
                val request: Request = requestBuilder.build()
                // The headers are added before proceed, so later interceptors and the network see
                // them.
                return chain.proceed(request)
            }
        })
        return okHttpClientBuilder.build()
    }

    fun <Api> buildApi(
        api: Class<Api>, timeout: Long, userAgent: String
    ): Api {
        val okHttpClient = getRetrofitClient(timeout, userAgent)

        // Fields without @SerializedName are renamed, for example frequencyCap becomes
        // frequency_cap.
        val gson: Gson =
            GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()

        // Retrofit requires the base URL to end with a slash
        return (baseUrl?.let { base ->
            val safeBase = if (base.endsWith("/")) {
                base
            } else {
                "${base}/"
            }

            // Example: a base ending in /v1 becomes /v1/, so relative endpoint paths resolve under
            // v1 instead of replacing it.
            Retrofit.Builder()
                .baseUrl(safeBase)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        } ?: Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build())
            .create(api)
    }
}
