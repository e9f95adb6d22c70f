/*
 * Builds the single Retrofit-backed MMService. An OkHttp builder gets retries, a 5-second connect
 * timeout, 10-second read and write timeouts, cleartext and modern TLS, and a logging interceptor.
 * The builder is passed through RetrofitUrlManager, then joined with the custom converter, the
 * RxJava 2 adapter and Constants.BASE_URL. mmService creates the proxy once, on first access.
 */
package com.bririvan.eshop.core.network

import com.bririvan.eshop.core.base.Constants
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.Arrays
import java.util.concurrent.TimeUnit

object MMClient {

    private val logInterceptor: Interceptor
        get() {
            return LogInterceptor()
        }

    private fun <T> createRetrofitService(clazz: Class<T>): T {
        var client = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .connectionSpecs(
                Arrays.asList(ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS)
            )
            .addInterceptor(logInterceptor)
        // with() adds the manager's interceptor to the builder, so it has to run before build()
        // for runtime base-URL switching to take effect.
        client = RetrofitUrlManager.getInstance().with(client)
        val retrofit = Retrofit.Builder()
            .client(client.build())
            .addConverterFactory(CustomizeGsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Constants.BASE_URL)
            .build()
        return retrofit.create(clazz)
    }

    val mmService: MMService by lazy { createRetrofitService(MMService::class.java) }

}
