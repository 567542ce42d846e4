/*
 * Exposes a natively computed pinned hash, loading its library when the object is first used.
 */
package com.belvalix.utils

object SslPinning {

    init {
        System.loadLibrary("native-lib")
    }

    // Declare native function
    external fun getPinnedHash(): String
}
