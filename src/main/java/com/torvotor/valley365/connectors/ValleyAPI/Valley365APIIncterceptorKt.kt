/*
 * Header names that the interceptor sets on each request.
 */
@file:JvmName("Valley365APIIncterceptorKt")

package com.torvotor.valley365.connectors.ValleyAPI

internal const val HEADER_TOKEN = "token"
internal const val HEADER_USERID = "userid"
internal const val HEADER_USERNAME = "username"
