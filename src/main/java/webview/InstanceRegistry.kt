package webview

interface InstanceRegistry {
  fun contains(instance: Any): Boolean
}
