package pigeon

import channel.Messenger

class ProxyApiRegistrar(@JvmField val messenger: Messenger, @JvmField val instanceManager: InstanceManager) {
  fun getCodec() = MessageCodec(instanceManager)
}
