/*
 * Looks up network addresses: the Wi-Fi IPv4 address from WifiManager, and the public address
 * through a Retrofit GET that returns JSON with an ip field.
 */
package com.belvalix.utils

import android.content.Context
import android.net.wifi.WifiManager
import java.net.InetAddress
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object IpUtils {

    interface IpApiService {
        @GET("?format=json")
        suspend fun getPublicIp(): IpResponse
    }

    data class IpResponse(val ip: String)

    /**
     * Returns the dotted form of the Wi-Fi address. The int is unpacked lowest byte first into the
     * first octet, so 0x0100A8C0 becomes 192.168.0.1.
     */
    fun getLocalIpAddress(context: Context): String? {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val ipInt = wifiInfo.ipAddress

        // Convert int IP to IP address string (IPv4 only)
        val bytes = byteArrayOf(
            (ipInt and 0xff).toByte(),
            (ipInt shr 8 and 0xff).toByte(),
            (ipInt shr 16 and 0xff).toByte(),
            (ipInt shr 24 and 0xff).toByte()
        )

        return InetAddress.getByAddress(bytes).hostAddress
    }

    /**
     * Runs on the IO dispatcher and builds a new Retrofit client on each call. The base URL comes
     * from the "belvalix.endpoint" system property with a fixed default, and any exception yields
     * null.
     */
    suspend fun getPublicIp(): String? = withContext(Dispatchers.IO) {
        return@withContext try {
            val api = Retrofit.Builder()
                .baseUrl(System.getProperty("belvalix.endpoint", "https://api.ipify.org/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IpApiService::class.java)

            val response = api.getPublicIp()
            response.ip
        } catch (e: Exception) {
            null // In case of network failure or API change
        }
            }
        }
