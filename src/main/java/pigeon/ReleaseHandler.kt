package pigeon

class ReleaseHandler(@JvmField val registrar: ProxyApiRegistrar)
