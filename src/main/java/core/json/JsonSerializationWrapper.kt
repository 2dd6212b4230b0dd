/*
 * Holds the single Gson and the null-tolerant entry points that JsonUtils and BaseModel.toString
 * go through.
 */
package core.json

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * The one Gson instance that turns models into JSON and back. Field names in JSON are the models'
 * own field names; null fields and transient fields are left out.
 */
object JsonSerializationWrapper {
    @JvmField
    val gson: Gson = Gson()

    /**
     * Null when the text is not JSON of the given shape.
     */
    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T? = try {
        gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        null
    }

    /**
     * A null value gives null rather than the text "null" that gson.toJson would print.
     */
    @JvmStatic
    fun toJson(value: Any?): String? = if (value == null) null else gson.toJson(value)
}

fun toJson(value: Any?): String? = JsonSerializationWrapper.toJson(value)
