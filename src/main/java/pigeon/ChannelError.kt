package pigeon

class ChannelError(
  @JvmField val errorCode: String,
  @JvmField val errorMessage: String?,
  @JvmField val errorDetails: Any?
) : Throwable(errorMessage)
