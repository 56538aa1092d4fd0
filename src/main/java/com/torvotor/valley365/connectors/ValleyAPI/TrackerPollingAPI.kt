/*
 * Retrofit GET to a URL the caller supplies, returning the raw body as a String.
 */
package com.torvotor.valley365.connectors.ValleyAPI

import retrofit2.http.GET
import retrofit2.http.Url

interface TrackerPollingAPI {
    @GET
    suspend fun sendTrackerPollingRequest(@Url url: String): String
}
