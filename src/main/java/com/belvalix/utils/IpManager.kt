/*
 * Fetches the public IP and caches it, storing "Unavailable" when the lookup returns null.
 */
package com.belvalix.utils

import android.content.Context

object IpManager {
    var cachedPublicIp: String? = null

    suspend fun fetchAndCachePublicIp(context: Context) {
        val ip = IpUtils.getPublicIp()
        cachedPublicIp = ip ?: "Unavailable" // fallback if null
    }
}
