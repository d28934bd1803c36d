package json

import android.util.JsonWriter
import java.io.Writer

/** Writes values as JSON: plain values, lists and maps directly, other objects through their encoders. */
class JsonWriterContext(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder>,
    private val valueEncoders: Map<Class<*>, ValueEncoder>,
    private val fallbackEncoder: ObjectEncoder,
    private val ignoreNulls: Boolean
) {
    val jsonWriter = JsonWriter(writer)

    fun add(value: Any?): JsonWriterContext {
        when (value) {
            null -> jsonWriter.nullValue()
            is String -> jsonWriter.value(value)
            is Boolean -> jsonWriter.value(value)
            is Number -> jsonWriter.value(value)
            is Collection<*> -> {
                jsonWriter.beginArray()
                value.forEach { add(it) }
                jsonWriter.endArray()
            }
            is Map<*, *> -> {
                jsonWriter.beginObject()
                value.forEach { (k, v) -> add(k.toString(), v) }
                jsonWriter.endObject()
            }
            else -> {
                val valueEncoder = valueEncoders[value.javaClass]
                if (valueEncoder != null) {
                    valueEncoder.encode(value, jsonWriter)
                } else {
                    jsonWriter.beginObject()
                    (objectEncoders[value.javaClass] ?: fallbackEncoder).encode(value, this)
                    jsonWriter.endObject()
                }
            }
        }
        return this
    }

    fun add(name: String, value: Any?): JsonWriterContext {
        if (value == null && ignoreNulls) return this
        jsonWriter.name(name)
        return add(value)
    }

    fun finish() {
        jsonWriter.flush()
    }
}
