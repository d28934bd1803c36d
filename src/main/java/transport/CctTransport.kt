package transport

import encoders.EncodeFailure
import json.JsonEncoderSettings
import json.ObjectEncoder
import json.ValueEncoder
import model.LogBatch
import java.util.Base64

class CctTransport(@JvmField val readTimeout: Int) {
    @JvmField val encoder = BatchEncoder()
}

/** Encodes a LogBatch as {"logEvents": [...]}, byte arrays as base64. */
class BatchEncoder {
    @JvmField val settings = JsonEncoderSettings(
        mapOf(LogBatch::class.java to ObjectEncoder { batch, context -> context.add("logEvents", (batch as LogBatch).events) }),
        mapOf(ByteArray::class.java to ValueEncoder { bytes, writer -> writer.value(Base64.getEncoder().encodeToString(bytes as ByteArray)) }),
        ObjectEncoder { value, _ -> throw EncodeFailure("Couldn't find encoder for type " + value.javaClass.name) },
        true
    )
}
