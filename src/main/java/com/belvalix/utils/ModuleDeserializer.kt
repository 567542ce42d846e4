/*
 * Builds a Module from a JSON object for Gson. The name is read as a string, while data and error
 * are handed back to the context to deserialize as KYCData and ErrorData.
 */
package com.belvalix.utils

import com.belvalix.models.ErrorData
import com.belvalix.models.KYCData
import com.belvalix.models.Module
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ModuleDeserializer : JsonDeserializer<Module> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Module {
        val jsonObject = json.asJsonObject
        return Module().apply {
            name = jsonObject["name"]?.asString
            // A missing key, an array or a primitive leaves the field null instead of failing
            // deserialization.
            data = jsonObject["data"]?.takeIf { it.isJsonObject }?.let {
                context.deserialize<KYCData>(it, KYCData::class.java)
            }
            error = jsonObject["error"]?.takeIf { it.isJsonObject }?.let {
                context.deserialize<ErrorData>(it, ErrorData::class.java)
            }
        }
    }
}
