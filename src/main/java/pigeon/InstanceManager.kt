package pigeon

import java.util.IdentityHashMap
import webview.InstanceRegistry

/** Pairs host instances with the identifiers Dart knows them by. */
class InstanceManager : InstanceRegistry {
  private val instances = HashMap<Long, Any>()
  private val identifiers = IdentityHashMap<Any, Long>()

  fun add(instance: Any, identifier: Long) {
    instances[identifier] = instance
    identifiers[instance] = identifier
  }

  fun getIdentifier(instance: Any): Long? = identifiers[instance]

  override fun contains(instance: Any): Boolean = identifiers.containsKey(instance)

  /** Drops the instance and tells [callback]; an unknown identifier throws IllegalStateException. */
  fun release(identifier: Long, callback: ReleaseCallback) {
    identifiers.remove(checkNotNull(instances.remove(identifier)) { "No instance with identifier $identifier" })
    callback.released(identifier)
  }
}
