/*
 * Answers a CompressCall with an error code and message and no details.
 */
package compress

object ResultHelper {
  @JvmStatic
  fun replyError(call: CompressCall, code: String, message: String) = call.result.error(code, message, null)
}
