/*
 * Lazily builds one shared Valley365API whose base URL is the apiPath resource with a slash
 * appended. createValley365API must run before getValley365API, which throws while the field is
 * null. buildRetrofit also accepts an optional header interceptor, but the cached instance is
 * built without one.
 */
package com.torvotor.valley365.connectors.ValleyAPI

import java.util.concurrent.TimeUnit

import net.renraren.agsense.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object Valley365APIBuilder {

    private var valley365API: Valley365API? = null

    fun createValley365API(app: RenraRenApplication) {

        if (valley365API == null) {
            // Retrofit rejects a base URL that does not end in '/', so one is appended.
            var baseURL = app.getString(R.string.apiPath) + "/"

            valley365API = buildRetrofit(baseURL, null).create(Valley365API::class.java)
        }
    }

    fun getValley365API(): Valley365API {
        return valley365API as Valley365API
    }

    fun buildRetrofit(url: String, apiInterceptor: Valley365APIIncterceptor?): Retrofit {
        val builder = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())

        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // When an interceptor is given, it runs after the logging interceptor, so each request
        // carries the three auth headers. Otherwise the two branches build the same client.
        if (apiInterceptor != null) {
            val client = OkHttpClient.Builder()
                .callTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(apiInterceptor)
                .build()

            return builder
                .client(client)
                .build()
        }
        else {
            val client = OkHttpClient.Builder()
                .callTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build()

            return builder
                .client(client)
                .build()
        }

    }
}
