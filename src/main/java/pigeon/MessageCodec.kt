package pigeon

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/** JSON message codec; instances known to the instance manager travel as their identifiers. */
class MessageCodec(private val instances: InstanceManager) {
  fun encode(message: Any?): ByteArray = JSONObject.wrap(replace(message)).toString().toByteArray()

  fun decode(bytes: ByteArray?): Any? = bytes?.let { unwrap(JSONTokener(String(it)).nextValue()) }

  private fun replace(value: Any?): Any? =
    if (value is List<*>) value.map(::replace) else value?.let(instances::getIdentifier) ?: value

  private fun unwrap(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONArray -> List(value.length()) { unwrap(value.get(it)) }
    else -> value
  }
}
