package crash

/** The process's crash reporter; creating one registers it for getInstance(). */
class CrashReporter(@JvmField val core: CrashCore) {
  init {
    // The last one created wins; @Volatile makes it visible to other threads.
    instance = this
  }

  companion object {
    @Volatile
    private var instance: CrashReporter? = null

    fun getInstance(): CrashReporter = instance ?: throw IllegalStateException("CrashReporter is not initialized in this process")
  }
}
