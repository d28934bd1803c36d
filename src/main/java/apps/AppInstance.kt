package apps

/** A named app instance, registered when created; delete() unregisters it and tells its delete listeners. */
class AppInstance(val name: String, private val deleteListeners: List<(String) -> Unit>) {
    init {
        // A new instance with the same name replaces the registered one.
        synchronized(instances) { instances[name] = this }
    }

    fun delete() {
        synchronized(instances) { instances.remove(name) }
        // Listeners run outside the lock and after removal, so getInstance already throws for this
        // name.
        deleteListeners.forEach { it(name) }
    }

    companion object {
        private val instances = HashMap<String, AppInstance>()

        fun getInstance(name: String): AppInstance =
            synchronized(instances) { instances[name] } ?: throw IllegalStateException("AppInstance $name doesn't exist")
    }
}
