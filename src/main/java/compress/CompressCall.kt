/*
 * Pairs a MethodCall with its Result; reply answers with a success value.
 */
package compress

import channel.MethodCall
import channel.Result

class CompressCall(@JvmField val call: MethodCall, @JvmField val result: Result) {
  fun reply(value: Any?) = result.success(value)
}
