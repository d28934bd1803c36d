package json

import android.util.JsonWriter

fun interface ObjectEncoder {
    fun encode(value: Any, context: JsonWriterContext)
}

fun interface ValueEncoder {
    fun encode(value: Any, writer: JsonWriter)
}

class JsonEncoderSettings(
    @JvmField val objectEncoders: Map<Class<*>, ObjectEncoder>,
    @JvmField val valueEncoders: Map<Class<*>, ValueEncoder>,
    @JvmField val fallbackEncoder: ObjectEncoder,
    @JvmField val ignoreNulls: Boolean
)
