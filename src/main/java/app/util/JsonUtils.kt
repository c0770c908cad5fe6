/*
 * Wraps one shared Gson instance for turning objects into JSON text and back.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * JSON 读写（Gson）。读不出时 fromJson 返回 null。
 */
object JsonUtils {

    private val gson = Gson()

    @JvmStatic
    fun getParser(): Gson = gson

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? = try {
        if (json.isNullOrEmpty()) null else gson.fromJson<T>(json, type)
    } catch (e: Exception) {
        null
    }

    /** List<cls> 的类型 */
    @JvmStatic
    fun listType(cls: Class<*>): Type = TypeToken.getParameterized(List::class.java, cls).type

    /**
     * Same as listType; for example, listType(String::class.java) gives List<String> for fromJson.
     */
    @JvmStatic
    fun listTypeOf(cls: Class<*>): Type = listType(cls)
}
