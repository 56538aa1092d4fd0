/*
 * OkHttp interceptor that copies each outgoing request and adds username, token and userid headers
 * with the values given to its constructor, then passes the request down the chain.
 */
package com.torvotor.valley365.connectors.ValleyAPI

import okhttp3.Interceptor
import okhttp3.Response

class Valley365APIIncterceptor(private val username: String, private val token: String, private val userId: String): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
            .addHeader(HEADER_USERNAME, username)
            .addHeader(HEADER_TOKEN, token)
            .addHeader(HEADER_USERID, userId)
        // addHeader appends, so any header of the same name already on the request stays
        // alongside.
        val request = requestBuilder.build()
        return chain.proceed(request)
    }

}
