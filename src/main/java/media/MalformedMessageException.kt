package media

import java.io.IOException

class MalformedMessageException(message: String?, cause: Throwable?) : IOException(message, cause) {
  companion object {
    @JvmStatic
    fun create(message: String?, cause: Throwable?) = MalformedMessageException(message, cause)
  }
}
