/*
 * Lazily builds one shared TrackerPollingAPI from the trackerBaseURL resource and hands it out.
 * createTrackerPollingAPI must run before getTrackerPollingAPI, because the getter casts the
 * nullable field and throws while it is still null. Later create calls keep the first instance.
 */
package com.torvotor.valley365.connectors.ValleyAPI

import java.util.concurrent.TimeUnit

import net.renraren.agsense.R
import net.renraren.wagnetmobile.dataobjects.RenraRenApplication

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object TrackerPollingAPIBuilder {

    private var trackerPollingAPI: TrackerPollingAPI? = null

    fun createTrackerPollingAPI(app: RenraRenApplication) {

        if (trackerPollingAPI == null) {
            val baseURL = app.getString(R.string.trackerBaseURL)

            trackerPollingAPI = buildRetrofit(baseURL).create(TrackerPollingAPI::class.java)
        }
    }

    fun getTrackerPollingAPI(): TrackerPollingAPI {
        return trackerPollingAPI as TrackerPollingAPI
    }

    fun buildRetrofit(url: String): Retrofit {
        val builder = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())

        val loggingInterceptor = HttpLoggingInterceptor()
        // The logging interceptor is attached but set to NONE, so no traffic is logged.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        val client = OkHttpClient.Builder()
            .callTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()

        return builder
            .client(client)
            .build()

    }
}
