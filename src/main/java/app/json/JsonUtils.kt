/*
 * Parses and prints generic shapes with the shared Gson from JsonSerializationWrapper, so maps and
 * models follow the same settings. The TypeToken carries element types that erasure would drop
 * from a plain Class.
 */
package app.json

import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import core.json.JsonSerializationWrapper

/**
 * JSON for generic shapes (maps, lists), through the same Gson as the models.
 */
object JsonUtils {
    /**
     * Null when the text is not JSON of the given shape.
     */
    @JvmStatic
    fun <T> fromJson(json: String, type: TypeToken<T>): T? = try {
        JsonSerializationWrapper.gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        null
    }

    @JvmStatic
    fun toJson(value: Any?): String? = JsonSerializationWrapper.toJson(value)
}
