/*
 * Checks that Gson, with ModuleDeserializer registered, keeps a module's name, data and error when
 * the customer state is waiting for error recovery.
 */
package com.belvalix.utils

import com.belvalix.models.CustomerStateResponse
import com.belvalix.models.Module
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

class ModuleDeserializerTest {
    private val gson = GsonBuilder().registerTypeAdapter(Module::class.java, ModuleDeserializer()).create()

    @Test
    fun keepsTheErrorOfAModuleWaitingForRecovery() {
        val reply = """{"response":{"data":{"state":"WAITING_FOR_ERROR_RECOVERY",
            "module":{"name":"init-okyc","data":{"captcha":{"image":"aW1n"}},
            "error":{"message":"Captcha did not match"}}}}}"""

        // Each level is read with safe calls, so a dropped field shows up as a failed null
        // comparison rather than a crash.
        val module = gson.fromJson(reply, CustomerStateResponse::class.java).response?.data?.module

        assertEquals("init-okyc", module?.name)
        assertEquals("aW1n", module?.data?.captcha?.image)
        assertEquals("Captcha did not match", module?.error?.message)
    }
}
